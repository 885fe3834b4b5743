package com.elderel.wenfex.common.autobahn;

/**
 * A WebSocket connection reduced to its state: nothing in the app opens one yet.
 */
public class WebSocketConnection {
	private boolean connected;

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}
}
