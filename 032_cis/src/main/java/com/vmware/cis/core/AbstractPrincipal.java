package com.vmware.cis.core;

/**
 * A principal known by name and kind; subclasses tell which groups it belongs to. Two principals
 * of the same class are equal when their names and kinds are.
 */
public abstract class AbstractPrincipal implements Principal {
   private final String _name;
   private final boolean _isGroup;

   protected AbstractPrincipal(String name, boolean isGroup) {
      _name = name;
      _isGroup = isGroup;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public boolean isGroup() {
      return _isGroup;
   }

   /**
    * @return true when this principal belongs to the given group
    */
   protected abstract boolean isMemberOfGroup(Principal group);

   @Override
   public boolean matches(Principal principal) {
      if (principal.isGroup() == _isGroup && principal.getName().equals(_name)) {
         return true;
      }
      return principal.isGroup() && isMemberOfGroup(principal);
   }

   @Override
   public boolean equals(Object o) {
      if (o == null || o.getClass() != getClass()) {
         return false;
      }
      AbstractPrincipal other = (AbstractPrincipal) o;
      return _isGroup == other._isGroup && _name.equals(other._name);
   }

   @Override
   public int hashCode() {
      return _name.hashCode() * 31 + (_isGroup ? 1 : 0);
   }

   @Override
   public String toString() {
      return (_isGroup ? "group " : "user ") + _name;
   }
}
