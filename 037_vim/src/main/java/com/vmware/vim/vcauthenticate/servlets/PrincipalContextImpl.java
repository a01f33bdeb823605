/*
 * A single-user principal that also carries the object its login produced, read back with
 * getContext. Identity is the name alone: equals, hashCode and matches ignore the context, and
 * matches accepts only a non-group principal with the same name.
 */
package com.vmware.vim.vcauthenticate.servlets;

import com.vmware.cis.core.Principal;

/**
 * A user principal with the login context it was authenticated by (SSPI or superuser context).
 */
class PrincipalContextImpl implements Principal {
   private final String _name;
   private final Object _context;

   PrincipalContextImpl(String name, Object context) {
      _name = name;
      _context = context;
   }

   Object getContext() {
      return _context;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public boolean isGroup() {
      return false;
   }

   @Override
   public boolean matches(Principal principal) {
      return principal != null && !principal.isGroup() && _name.equals(principal.getName());
   }

   /**
    * refresh always reports success and close does nothing.
    */
   @Override
   public boolean refresh() {
      return true;
   }

   @Override
   public void close() {
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof PrincipalContextImpl && _name.equals(((PrincipalContextImpl) o)._name);
   }

   @Override
   public int hashCode() {
      return _name.hashCode();
   }
}
