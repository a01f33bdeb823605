/*
 * Holds the set of object ids a selector picks, returned as the very set passed in.
 */
package com.vmware.cis.notif.client.impl;

import com.vmware.cis.notif.client.ObjectSelector;

import java.net.URI;
import java.util.Set;

public class ObjectSelectorImpl implements ObjectSelector {
   private final Set<URI> _objectIds;

   public ObjectSelectorImpl(Set<URI> objectIds) {
      _objectIds = objectIds;
   }

   public Set<URI> getObjectIds() {
      return _objectIds;
   }
}
