// Stand-in for the inventory service binding class com.vmware.vim.binding.impl.dataservice.accesscontrol.AuthorizationService_Impl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;

import java.net.URI;

/** The data objects nested in {@link AuthorizationService}. */
public class AuthorizationService_Impl {
   public static class PrivilegeCheckRequestImpl implements AuthorizationService.PrivilegeCheckRequest {
      private static final long serialVersionUID = 1L;

      private URI _docUri;
      private String[] _privileges;

      @Override
      public URI getDocUri() {
         return _docUri;
      }

      @Override
      public void setDocUri(URI docUri) {
         _docUri = docUri;
      }

      @Override
      public String[] getPrivileges() {
         return _privileges;
      }

      @Override
      public void setPrivileges(String[] privileges) {
         _privileges = privileges;
      }
   }

   public static class PrivilegeCheckResultImpl implements AuthorizationService.PrivilegeCheckResult {
      private static final long serialVersionUID = 1L;

      private URI _docUri;
      private boolean _docResult;

      @Override
      public URI getDocUri() {
         return _docUri;
      }

      @Override
      public void setDocUri(URI docUri) {
         _docUri = docUri;
      }

      @Override
      public boolean isDocResult() {
         return _docResult;
      }

      @Override
      public void setDocResult(boolean docResult) {
         _docResult = docResult;
      }
   }
}
