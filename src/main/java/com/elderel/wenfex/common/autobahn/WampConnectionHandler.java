/*
 * No-op Wamp.ConnectionHandler: its open and close callbacks do nothing.
 */
package com.elderel.wenfex.common.autobahn;

public class WampConnectionHandler implements Wamp.ConnectionHandler {

	public void onOpen() {		
	}

	public void onClose(int code, String reason) {		
	}
}
