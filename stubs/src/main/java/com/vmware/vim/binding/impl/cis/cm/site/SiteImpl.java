// Stand-in for the component manager binding data object class com.vmware.vim.binding.impl.cis.cm.site.SiteImpl (outside code).
package com.vmware.vim.binding.impl.cis.cm.site;

import com.vmware.vim.binding.cis.cm.site.Group;
import com.vmware.vim.binding.cis.cm.site.Site;

public class SiteImpl implements Site {
   private static final long serialVersionUID = 1L;

   private String _id;
   private String _displayName;
   private String _parentId;
   private Group[] _groups;

   public SiteImpl() {
   }

   public SiteImpl(String id, String displayName, String parentId, Group[] groups) {
      _id = id;
      _displayName = displayName;
      _parentId = parentId;
      _groups = groups;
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

   @Override
   public Group[] getGroups() {
      return _groups;
   }

   @Override
   public void setGroups(Group[] groups) {
      _groups = groups;
   }
}
