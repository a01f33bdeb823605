// Stand-in for the UI platform session helper com.vmware.vise.util.session.SessionUtil (outside code).
package com.vmware.vise.util.session;

import javax.servlet.http.HttpSession;

/** Per-session data kept by the platform in the HTTP session, by key. */
public final class SessionUtil {

   private SessionUtil() {
   }

   /** The value stored under the key in the session, or null. */
   public static Object getData(String key, HttpSession session) {
      return session.getAttribute(key);
   }
}
