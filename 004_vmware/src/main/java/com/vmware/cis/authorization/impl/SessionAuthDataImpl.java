/*
 * Ties a session to the principal that opened it. The user name, refresh and principal all come
 * from that principal, and the solution flag is set separately after construction. When the
 * session closes, the principal's connection is removed from the user session manager.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.authorization.UserSessionManager;
import com.vmware.cis.core.Principal;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the implementation of the SessionAuthData interface. It keeps the
 * principal of a session and removes its connection when the session closes.
 */
public class SessionAuthDataImpl implements SessionAuthData {

   private final static Log _log = LogFactory.getLog(SessionAuthDataImpl.class);

   private UserSessionManager _userSessionManager;

   private Principal _principal;
   private boolean _isSolution;
   
   
   public SessionAuthDataImpl(Principal principal, UserSessionManager userSessionManager){
      _principal = principal;
      _userSessionManager = userSessionManager;
   }

   @Override
   public String getUser() {
      return _principal.getName();
   }
   
   public Principal getPrincipal() {
      return _principal;
   }

   /**
    * Delegates to the principal; PrincipalImpl, for one, always returns true.
    */
   public boolean refresh() {
      return _principal.refresh();
   }

   /**
    * Reports false until setSolution is called, because the constructor never sets the flag.
    */
   @Override
   public boolean isSolution() {
      return _isSolution;
   }
   
   public void setSolution(boolean isSolution){
      _isSolution = isSolution;
   }

   @Override
   public void sessionClosed() {
      if ( _log.isInfoEnabled() ) {
         _log.info( "Session closed for principal: " + getUser() );
      }
      
      // Removes the connection by the principal object rather than by the user name.
      _userSessionManager.removeConnection(_principal);
   }

}
