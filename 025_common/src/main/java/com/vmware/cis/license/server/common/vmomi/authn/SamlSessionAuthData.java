package com.vmware.cis.license.server.common.vmomi.authn;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import java.util.Date;
import java.util.List;

/**
 * SAML-based session authentication data.
 *
 */
public class SamlSessionAuthData implements SessionAuthData {
   private PrincipalId _principal;
   private PrincipalId[] _tokenGroupList;
   private boolean _isSolution;
   private Date _tokenExpirationTime;

   public SamlSessionAuthData(SamlToken token) {
      setToken(token);
   }

   public void setToken(SamlToken token) {
      _tokenGroupList = new PrincipalId[token.getGroupList().size()];
         List<PrincipalId> groupList = token.getGroupList();
         for (int i=0; i<groupList.size(); i++ ) {
         PrincipalId pid = groupList.get(i);
         _tokenGroupList[i] = new PrincipalId(new String(pid.getName()), new String(pid.getDomain()));
      }
      _isSolution = token.isSolution();
      _principal = new PrincipalId(new String(token.getSubject().getName()),
                                   new String(token.getSubject().getDomain()) );
      // Also, cache the token's expiration to be used by consumers.
      _tokenExpirationTime =  token.getExpirationTime();
   }

   /**
    * @return a CIS PrincipalId. This method does not require the IDM client
    * bindings.
    */
   public PrincipalId getPrincipal() {
      return _principal;
   }

   /**
    * @return the groups of the token's subject. This method does not
    * require the IDM client bindings.
    */
   public PrincipalId[] getGroups() {
      return _tokenGroupList;
   }

   /**
    * @return true if the request is from a solution. This method does not
    * require the IDM client bindings.
    */
   public boolean isSolution() {
      return _isSolution;
   }

   /**
    * @return the expiration time of the user's SAML token.  This method does
    * not require the IDM client bindings.
    */
   public Date getTokenExpirationTime() {
      return _tokenExpirationTime;
   }

   @Override
   public String getUser() {
      // Create a unique username
      return String.format("%s@%s", _principal.getName(), _principal.getDomain());
   }

   public void sessionClosed() {
   }
}
