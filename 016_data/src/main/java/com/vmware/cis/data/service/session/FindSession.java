package com.vmware.cis.data.service.session;

import com.vmware.cis.data.service.impl.ErrorUtil;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.SessionSecurityContext;

/**
 * Finds the session a call belongs to from the session id in its security context.
 */
public final class FindSession {

   private FindSession() {
   }

   /**
    * @throws com.vmware.vapi.std.errors.Unauthenticated
    *            if the call carries no session id or one of no open session
    */
   public static Session fromInvocationContext(SessionPoolManager sessionPool,
                                               InvocationContext invocationContext) {
      Session session = sessionPool.getSession(getSessionId(invocationContext));
      if (session == null) {
         throw ErrorUtil.unauthenticated(ErrorUtil.KEY_INVALID_SESSIONID,
                                         ErrorUtil.DEFMSG_INVALID_SESSIONID);
      }
      return session;
   }

   /**
    * @return the session id of the call, or {@code null}
    */
   public static String getSessionId(InvocationContext invocationContext) {
      ExecutionContext.SecurityContext security =
            invocationContext.getExecutionContext().retrieveSecurityContext();
      Object id = security == null ? null : security.getProperty(SessionSecurityContext.SESSION_ID_KEY);
      if (id instanceof char[]) {
         return new String((char[]) id);
      }
      return id == null ? null : id.toString();
   }
}
