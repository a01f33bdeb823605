/*
 * Represents a principal with a fixed set of group names, normalized once in the constructor and
 * held read-only; refresh always reports success and close does nothing.
 */
package com.vmware.cis.authorization.impl;

import com.vmware.cis.core.AbstractPrincipal;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.util.NormalizedPrincipalHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class implements the Principal interface
 * to represent a principal within the system
 * 
 */
public class PrincipalImpl extends AbstractPrincipal{
   private final Set<String> _groups;
   
   
   public PrincipalImpl(String name, Set<String> groups){
      super(name, false);
      Set<String> copy = new HashSet<String>();
      for (String group: groups) {
        copy.add(NormalizedPrincipalHelper.getNormalizedPrincipal(group));
      }
      _groups = Collections.unmodifiableSet(copy);

   }
   
   public boolean refresh() {
      return true;
   }

   public void close() {
   }

   /**
    * Matches only when the group's name equals a stored normalized entry exactly, since the
    * argument's name is not normalized here.
    */
   protected boolean isMemberOfGroup(Principal group) {
      return _groups.contains(group.getName());
   }
}
