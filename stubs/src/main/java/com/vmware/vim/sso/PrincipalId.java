// Stand-in for the sign-in service principal identifier com.vmware.vim.sso.PrincipalId (outside code).
package com.vmware.vim.sso;

import java.io.Serializable;
import java.util.Objects;

/**
 * A user, solution user or group: a name within a domain.
 */
public class PrincipalId implements Serializable {
   private static final long serialVersionUID = 1L;

   private final String _name;
   private final String _domain;

   public PrincipalId(String name, String domain) {
      _name = Objects.requireNonNull(name, "name");
      _domain = Objects.requireNonNull(domain, "domain");
   }

   public String getName() {
      return _name;
   }

   public String getDomain() {
      return _domain;
   }

   /** Parses the "name@domain" form written by {@link #toString()}. */
   public static PrincipalId parse(String upn) {
      int at = upn.lastIndexOf('@');
      if (at <= 0 || at == upn.length() - 1) {
         throw new IllegalArgumentException("Not a name@domain principal: " + upn);
      }
      return new PrincipalId(upn.substring(0, at), upn.substring(at + 1));
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof PrincipalId)) {
         return false;
      }
      PrincipalId other = (PrincipalId) o;
      return _name.equalsIgnoreCase(other._name) && _domain.equalsIgnoreCase(other._domain);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_name.toLowerCase(), _domain.toLowerCase());
   }

   @Override
   public String toString() {
      return _name + "@" + _domain;
   }
}
