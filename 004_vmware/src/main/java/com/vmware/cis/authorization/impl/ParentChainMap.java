package com.vmware.cis.authorization.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parent chains of objects: the main chain and the alternate (virtual parent) chain of each.
 */
public class ParentChainMap {
   private final Map<String, List<String>> _parents = new HashMap<String, List<String>>();
   private final Map<String, List<String>> _altParents = new HashMap<String, List<String>>();

   /**
    * @param primary true for the main chain, false for the alternate one
    */
   public void setParentList(String objectId, List<String> parents, boolean primary) {
      (primary ? _parents : _altParents).put(objectId, parents);
   }

   /**
    * @return the chain stored for the object, null if none
    */
   public List<String> getParentList(String objectId, boolean primary) {
      return (primary ? _parents : _altParents).get(objectId);
   }
}
