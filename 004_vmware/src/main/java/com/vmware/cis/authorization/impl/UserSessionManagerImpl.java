/*
 * Binds server sessions to principals and forwards privilege checks to the authorization manager.
 * addConnection stores a SessionAuthDataImpl holding the principal on the session and notifies the
 * lifecycle manager. Each session-based check later reads that auth data back, casts it and asks
 * the VcAuthorizationManager about its principal. Every such check returns false, logging at info
 * level, when the session carries no auth data, so a session that never passed through
 * addConnection is denied without an exception. Both setters need to run before these methods are
 * used.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.authorization.PrincipalLifecycleManager;
import com.vmware.cis.authorization.UserSessionManager;
import com.vmware.cis.authorization.VcAuthorizationManager;
import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.vim.vmomi.server.session.Session;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserSessionManagerImpl implements UserSessionManager 
{
    private static final Log _log = LogFactory.getLog(UserSessionManagerImpl.class);    
    private VcAuthorizationManager _authMgr;
    private PrincipalLifecycleManager _plMgr;
    
    public UserSessionManagerImpl()
    {    
    }
    
    public void setAuthorizationManager(VcAuthorizationManager authMgr) {
        _authMgr = authMgr;
    }  
    
    public void setPrincipalLifecycleManager(PrincipalLifecycleManager plMgr) {
        _plMgr = plMgr;
    }
    
    @Override
    public void addConnection(Session session, Principal principal, boolean isSuperuser,
        LoginContext loginContext) throws AuthorizationException 
    {    
        if (session != null) {
            // The auth data also keeps a reference back to this manager. Session and principal are
            // handled independently: a null session skips attaching auth data but a non-null
            // principal is still reported, and a null principal skips the notification.
            SessionAuthDataImpl authData = new SessionAuthDataImpl(principal, this);
            session.setAuthData(authData);
        }
        if (principal != null) {
            // The superuser flag goes only to the lifecycle manager; the session data holds just
            // the principal, so isSuperuser asks the authorization manager again.
            _plMgr.notifyAdd(principal, isSuperuser);
        }
        return;
    }   
   
    @Override
    public void removeConnection(Principal principal) 
    {                       
        if (principal != null) {
            // Only the lifecycle manager is told; auth data already attached to a session is left
            // in place.
            _plMgr.notifyRemove(principal);
        }
        return;
    }  
    
    @Override
    public boolean isSuperuser(Session userSession) throws AuthorizationException 
    {
        // The session must be non-null, and its auth data is assumed to be the SessionAuthDataImpl
        // set by addConnection; auth data of another type would fail the cast.
        SessionAuthDataImpl authData = (SessionAuthDataImpl) userSession.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            return false;
        }
        return _authMgr.isSuperuser(authData.getPrincipal());
    }
    
    @Override
    public boolean isAllowed(Session session, String objectId, String privilegeId) 
        throws AuthorizationException 
    {
        SessionAuthDataImpl authData = (SessionAuthDataImpl) session.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            return false;
        }
        // Returns true only if the authorization manager grants this single privilege on the
        // object to the session's principal.
        return _authMgr.isAllowed(authData.getPrincipal(), objectId, privilegeId);
    }
       
    @Override
    public boolean isAllowed(Session session, String objectId, Collection<String> privileges)
        throws AuthorizationException
    {
        SessionAuthDataImpl authData = (SessionAuthDataImpl) session.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            return false;
        }
        // Multi-privilege form; how the collection is combined is decided by the authorization
        // manager.
        return _authMgr.isAllowed(authData.getPrincipal(), objectId, privileges);
    }
        
    @Override
    public boolean isAllowedOnVcRoot(Session session, String privilegeId) throws AuthorizationException {
        SessionAuthDataImpl authData = (SessionAuthDataImpl) session.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            return false;
        }
        // Same pattern as above, but the check runs against the VC root object rather than a given
        // object id.
        return _authMgr.isAllowedOnVcRoot(authData.getPrincipal(), privilegeId);
    }
    
    @Override
    public boolean isAllowedOnVcRoot(Session session, Collection<String> privileges) throws AuthorizationException
    {
        SessionAuthDataImpl authData = (SessionAuthDataImpl) session.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            return false;
        }
        return _authMgr.isAllowedOnVcRoot(authData.getPrincipal(), privileges);
    }
        
    @Override
    public boolean isDescendantOf(String objectId, Set<String> parentIds)
    {
        // No session is involved, so this needs no auth data and simply forwards to the
        // authorization manager.
        return _authMgr.isDescendantOf(objectId, parentIds);  
    }
    
    @Override
    public AuthFilterInfo getAuthInfo(String objectId)
    {
        return _authMgr.getAuthInfo(objectId);
    }
    
    @Override
    public boolean isAllowedOnRoot(Session session, Collection<String> privileges) throws AuthorizationException 
    {
        // Same null-auth-data rule as the other session checks, so an unbound session gets false
        // here too.
        SessionAuthDataImpl authData = (SessionAuthDataImpl) session.getAuthData();
        if (authData == null) {
            if (_log.isInfoEnabled()) {
                _log.info("Auth data null in session. Returning false");
            }
            return false;
        }
        return _authMgr.isAllowedOnRoot(authData.getPrincipal(), privileges);
    }
}
