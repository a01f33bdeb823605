// Stand-in for the vmodl binding type com.vmware.vim.binding.vmodl.ManagedObjectReference (outside code).
package com.vmware.vim.binding.vmodl;

import java.io.Serializable;
import java.util.Objects;

/** Reference to a managed object: its vmodl type, its id and the server it lives on. */
public class ManagedObjectReference implements Serializable {
   private static final long serialVersionUID = 1L;

   private String _type;
   private String _value;
   private String _serverGuid;

   public ManagedObjectReference() {
   }

   public ManagedObjectReference(String type, String value) {
      this(type, value, null);
   }

   public ManagedObjectReference(String type, String value, String serverGuid) {
      _type = type;
      _value = value;
      _serverGuid = serverGuid;
   }

   public String getType() {
      return _type;
   }

   public void setType(String type) {
      _type = type;
   }

   public String getValue() {
      return _value;
   }

   public void setValue(String value) {
      _value = value;
   }

   public String getServerGuid() {
      return _serverGuid;
   }

   public void setServerGuid(String serverGuid) {
      _serverGuid = serverGuid;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof ManagedObjectReference)) {
         return false;
      }
      ManagedObjectReference other = (ManagedObjectReference) o;
      return Objects.equals(_type, other._type) && Objects.equals(_value, other._value)
            && Objects.equals(_serverGuid, other._serverGuid);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_type, _value, _serverGuid);
   }

   @Override
   public String toString() {
      return _serverGuid == null ? _type + ":" + _value : _type + ":" + _value + ":" + _serverGuid;
   }
}
