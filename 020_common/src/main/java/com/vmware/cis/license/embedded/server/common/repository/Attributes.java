/*
 * Mutable attribute set keyed by id; put takes either a ready attribute or an id and value to
 * build one.
 */
package com.vmware.cis.license.embedded.server.common.repository;

import java.util.Collection;

public interface Attributes {

   Attribute get(String id);
   Collection<Attribute> getAll();
   
   void put(Attribute attr);
   void put(String attrId, String value);
   
   void remove(String attrId);
}
