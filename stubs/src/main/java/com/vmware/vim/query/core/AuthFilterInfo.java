// Stand-in for the query service authorization data object com.vmware.vim.query.core.AuthFilterInfo (outside code).
package com.vmware.vim.query.core;

import com.vmware.cis.core.Principal;

/**
 * Authorization facts of one inventory object. The code built so far only names the type (004's
 * UserSessionManager); members are added with the callers that use them.
 */
public class AuthFilterInfo {
   private final boolean _isDeleted;
   private final String _product;
   private final String _rootElemNamespace;
   private final String _rootElemLocalName;
   private final Principal _owner;
   private final String _providerUuid;
   private final String _parentId;
   private final String _altParentId;

   public AuthFilterInfo(boolean isDeleted, String product, String rootElemNamespace,
         String rootElemLocalName, Principal owner, String providerUuid, String parentId,
         String altParentId) {
      _isDeleted = isDeleted;
      _product = product;
      _rootElemNamespace = rootElemNamespace;
      _rootElemLocalName = rootElemLocalName;
      _owner = owner;
      _providerUuid = providerUuid;
      _parentId = parentId;
      _altParentId = altParentId;
   }

   public boolean isDeleted() {
      return _isDeleted;
   }

   public String getProduct() {
      return _product;
   }

   public String getRootElemNamespace() {
      return _rootElemNamespace;
   }

   public String getRootElemLocalName() {
      return _rootElemLocalName;
   }

   public Principal getOwner() {
      return _owner;
   }

   public String getProviderUuid() {
      return _providerUuid;
   }

   public String getParentId() {
      return _parentId;
   }

   public String getAltParentId() {
      return _altParentId;
   }
}
