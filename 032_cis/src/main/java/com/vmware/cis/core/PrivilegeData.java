/*
 * Holds one privilege's name, description, group id, parent flag and version in final fields that
 * the constructor sets once, so an instance never changes after it is built.
 */
package com.vmware.cis.core;

/**
 * A privilege as the authorization engine reads it.
 */
public class PrivilegeData {
   private final String _name;
   private final String _description;
   private final String _groupId;
   private final boolean _onParent;
   private final long _version;

   /**
    * The values are stored exactly as given, and no argument is checked for null.
    */
   public PrivilegeData(String name, String description, String groupId, boolean onParent,
         long version) {
      _name = name;
      _description = description;
      _groupId = groupId;
      _onParent = onParent;
      _version = version;
   }

   public String getName() {
      return _name;
   }

   public String getDesciption() {
      return _description;
   }

   public String getGroupId() {
      return _groupId;
   }

   public boolean isOnParent() {
      return _onParent;
   }

   public long getVersion() {
      return _version;
   }
}
