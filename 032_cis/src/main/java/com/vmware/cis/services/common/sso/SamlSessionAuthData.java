/*
 * Snapshot of a SAML token's subject, group list, solution flag and expiry, taken once at
 * construction and exposed as session auth data; LoginHelper stores it on the session after a
 * successful token login.
 */
package com.vmware.cis.services.common.sso;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import java.util.Date;
import java.util.List;

public class SamlSessionAuthData implements SessionAuthData {

   private PrincipalId[] _tokenGroupList;
   private boolean _isSolution;
   private PrincipalId _principal;
   private Date _tokenExpirationTime;

   public SamlSessionAuthData(SamlToken token)  {
      // Names and domains are copied as new strings into new PrincipalId objects, so no
      // PrincipalId in the array comes from the token's own list.
      _tokenGroupList = new PrincipalId[token.getGroupList().size()];
      List<PrincipalId> groupList = token.getGroupList();
      for (int i = 0; i < groupList.size(); i++) {
         PrincipalId pid = groupList.get(i);
         _tokenGroupList[i] = new PrincipalId(new String(pid.getName()),
               new String(pid.getDomain()));
      }
      _isSolution = token.isSolution();
      _principal = new PrincipalId(new String(token.getSubject().getName()),
            new String(token.getSubject().getDomain()));
      _tokenExpirationTime = token.getExpirationTime();
   }

   public PrincipalId getPrincipal() {
      return _principal;
   }

   public PrincipalId[] getGroups() {
      return _tokenGroupList;
   }

   public boolean isSolution()  {
      return _isSolution;
   }

   public Date getTokenExpirationTime()  {
      return _tokenExpirationTime;
   }
   
   @Override
   public String getUser() {
      return String.format("%s@%s", _principal.getName(), _principal.getDomain());
   }
   
   public void sessionClosed() {
      //Nothing to do
   }
}
