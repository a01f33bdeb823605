/*
 * Identifies an entry by an object class and an object id, both strings, with value equality and a
 * matching hash code.
 */
package com.vmware.cis.license.embedded.server.common.repository.impl;

import com.vmware.cis.license.embedded.server.common.repository.Name;

public class NameImpl implements Name {

   private final String _objClass;
   private final String _objId;

   public NameImpl(String objClass, String objId) {
      _objClass = objClass;
      _objId = objId;
   }

   @Override
   public String getObjClass() {
      return _objClass;
   }

   @Override
   public String getObjId() {
      return _objId;
   }

   @Override
   public boolean equals(Object obj) {
      // Only NameImpl instances compare equal, so another Name implementation with the same class
      // and id is unequal. Both fields must be non-null here and in hashCode.
      if (!(obj instanceof NameImpl)) {
         return false;
      }
      NameImpl other = (NameImpl) obj;
      return getObjClass().equals(other.getObjClass())
            && getObjId().equals(other.getObjId());
   }

   @Override
   public int hashCode() {
      // Kept consistent with equals: the class hash times 31, plus the id hash.
      return (getObjClass().hashCode() * 31) + getObjId().hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // Example: class "license" and id "42" give "ObjectClass:license, ObjectId: 42".
      builder.append("ObjectClass:").append(_objClass);
      builder.append(", ObjectId: ").append(_objId);
      return builder.toString();
   }
}
