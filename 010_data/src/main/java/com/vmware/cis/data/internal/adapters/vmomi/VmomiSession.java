package com.vmware.cis.data.internal.adapters.vmomi;

/**
 * Represents a Vmomi session.
 */
public interface VmomiSession {
   /**
    * Returns a serialized form of the session cookie, which represents a
    * logged-in user session. May return {@code null} for the sessionless logins.
    *
    * @return Cookie string representing the user session or {@code null}.
    */
   String getSessionCookie();

   /**
    * Renews the session with the server. Only applicable for logged-in users.
    *
    * @param sessionCookie Former session cookie returned
    * by method {@link VmomiSession#getSessionCookie}
    *
    * @return String representing the new session cookie.
    */
   String renewSessionCookie(String sessionCookie);

   /**
    * Sends a logout request to the server. After this method returns
    * this object cannot be used further.
    */
   void logout();
}
