// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.site.FolderImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.site;

import com.vmware.vim.binding.cis.cm.site.Folder;

public class FolderImpl implements Folder {
   private static final long serialVersionUID = 1L;

   private String _id;
   private String _displayName;
   private String _parentId;

   public FolderImpl() {
   }

   public FolderImpl(String id, String displayName, String parentId) {
      _id = id;
      _displayName = displayName;
      _parentId = parentId;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }

   @Override
   public String getDisplayName() {
      return _displayName;
   }

   @Override
   public void setDisplayName(String displayName) {
      _displayName = displayName;
   }

   @Override
   public String getParentId() {
      return _parentId;
   }

   @Override
   public void setParentId(String parentId) {
      _parentId = parentId;
   }
}
