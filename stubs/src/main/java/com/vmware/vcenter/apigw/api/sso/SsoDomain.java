// Stand-in for the API gateway SSO type com.vmware.vcenter.apigw.api.sso.SsoDomain (outside code).
package com.vmware.vcenter.apigw.api.sso;

import java.util.Objects;

/** An SSO domain: its id, name and type; equal when all three are. */
public final class SsoDomain {
   private final String _id;
   private final String _name;
   private final String _type;

   public SsoDomain(String id, String name, String type) {
      _id = id;
      _name = name;
      _type = type;
   }

   public String getId() {
      return _id;
   }

   public String getName() {
      return _name;
   }

   public String getType() {
      return _type;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof SsoDomain)) {
         return false;
      }
      SsoDomain other = (SsoDomain) o;
      return Objects.equals(_id, other._id) && Objects.equals(_name, other._name)
            && Objects.equals(_type, other._type);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_id, _name, _type);
   }

   @Override
   public String toString() {
      return "SsoDomain(id=" + _id + ", name=" + _name + ", type=" + _type + ")";
   }
}
