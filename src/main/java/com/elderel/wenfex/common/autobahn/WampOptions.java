package com.elderel.wenfex.common.autobahn;

/**
 * WebSocket connection configuration options for Wamp client.
 */
public class WampOptions extends WebSocketOptions {
}
