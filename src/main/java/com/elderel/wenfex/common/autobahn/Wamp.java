package com.elderel.wenfex.common.autobahn;

/**
 * WAMP session.
 */
public interface Wamp {

	/**
	 * Session open and close callbacks.
	 */
	public interface ConnectionHandler {

		public void onOpen();

		public void onClose(int code, String reason);
	}
}
