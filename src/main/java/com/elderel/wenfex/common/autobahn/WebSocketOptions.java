package com.elderel.wenfex.common.autobahn;

/**
 * WebSocket connection options (none are used yet).
 */
public class WebSocketOptions {
}
