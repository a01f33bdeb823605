// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.CustomFieldsManager (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;

/** The custom field definitions of the management server. */
public interface CustomFieldsManager extends ManagedObject {
   /** The property "field": all custom field definitions. */
   FieldDef[] getField();

   /** A custom field: its key, name and the managed object type it applies to (null: all). */
   class FieldDef implements DynamicData {
      private static final long serialVersionUID = 1L;
      public int key;
      public String name;
      public String managedObjectType;

      public int getKey() {
         return key;
      }

      public void setKey(int key) {
         this.key = key;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public String getManagedObjectType() {
         return managedObjectType;
      }

      public void setManagedObjectType(String managedObjectType) {
         this.managedObjectType = managedObjectType;
      }
   }

   /** The value of a custom field on an entity (the entity property "customValue"). */
   class StringValue implements DynamicData {
      private static final long serialVersionUID = 1L;
      public int key;
      public String value;

      public int getKey() {
         return key;
      }

      public void setKey(int key) {
         this.key = key;
      }

      public String getValue() {
         return value;
      }

      public void setValue(String value) {
         this.value = value;
      }
   }
}
