package com.elderel.wenfex.common.autobahn;

/**
 * Implements client-side part of WAMP Challenge-Response authentication.
 */
public interface WampCra extends Wamp {

   /**
    * Handler to process WAMP Challenge-Response Authentication results.
    */
   public interface AuthHandler {

      /**
       * Fired when WAMP-CRA authentication succeeded and R/W is allowed to begin.
       * 
       * @param permissions Permissions the client has been granted.
       */
      void onAuthSuccess(Object permissions);

      /**
       * Fired when WAMP Authentication failed.
       * 
       * @param errorUri RPC call URI for authentication.
       * @param errorDesc Error information.
       */
      void onAuthError(String errorUri, String errorDesc);
   }

   /**
    * Authenticate WAMP session. This will trigger exchange of authentication
    * information of WAMP session underlying the transport channel
    * and will eventually grant subscriptions/publications or disallow
    * these actions.
    * 
    * @param authHandler Handler to fire when authentication complete.
    * @param key The authentication key.
    * @param secret The authentication secret.
    */
   public void authenticate(WampCra.AuthHandler authHandler, String key, String secret);

   /**
    * Authenticate WAMP session. This will trigger exchange of authentication
    * information of WAMP session underlying the transport channel
    * and will eventually grant subscriptions/publications or disallow
    * these actions.
    * 
    * @param authHandler Handler to fire when authentication complete.
    * @param key The authentication key.
    * @param secret The authentication secret.
    * @param extra Extra information to send to authentication handler.
    */
   public void authenticate(WampCra.AuthHandler authHandler, String key, String secret, Object extra);
}
