// Stand-in for the sign-in service's identity store: users, solution users, groups and roles (outside code).
package com.vmware.vim.sso.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * In-memory principals of the system domain, shared by the STS and the admin side. Names are
 * matched without regard to case. Group membership is direct (groups do not nest).
 */
public class SsoDirectory {
   public static final String ADMINISTRATORS = "Administrators";
   public static final String ADMINISTRATOR_ROLE = "Administrator";

   /** A user (with a password) or a solution user (with a certificate). */
   public static final class Principal {
      public final String name;
      public final String password;
      public final X509Certificate certificate;
      public final String description;
      String role;
      final Set<String> wsTrustRoles = new LinkedHashSet<String>();

      Principal(String name, String password, X509Certificate certificate, String description) {
         this.name = name;
         this.password = password;
         this.certificate = certificate;
         this.description = description;
      }

      public boolean isSolution() {
         return certificate != null;
      }
   }

   public static final class Group {
      public final String name;
      public final String description;
      final Set<String> members = new LinkedHashSet<String>();

      Group(String name, String description) {
         this.name = name;
         this.description = description;
      }
   }

   private final String _domain;
   /**
    * Principals and groups live only in these in-memory maps and are lost when the process ends,
    * while the real identity store keeps them persistently.
    */
   private final Map<String, Principal> _principals = new LinkedHashMap<String, Principal>();
   private final Map<String, Group> _groups = new LinkedHashMap<String, Group>();

   public SsoDirectory(String domain) {
      _domain = domain;
      _groups.put(key(ADMINISTRATORS), new Group(ADMINISTRATORS, "Administrators of the domain"));
   }

   public String getDomain() {
      return _domain;
   }

   public synchronized Principal addUser(String name, String password) {
      return add(new Principal(name, password, null, null));
   }

   public synchronized Principal addSolutionUser(String name, X509Certificate certificate,
         String description) {
      if (certificate == null) {
         throw new IllegalArgumentException("A solution user needs a certificate");
      }
      for (Principal p : _principals.values()) {
         if (certificate.equals(p.certificate)) {
            throw new IllegalArgumentException(
                  "Certificate already belongs to solution user " + p.name);
         }
      }
      return add(new Principal(name, null, certificate, description));
   }

   private Principal add(Principal p) {
      checkName(p.name);
      if (_principals.containsKey(key(p.name)) || _groups.containsKey(key(p.name))) {
         throw new IllegalArgumentException("Principal already exists: " + p.name);
      }
      _principals.put(key(p.name), p);
      return p;
   }

   public synchronized Group addGroup(String name, String description) {
      checkName(name);
      if (_principals.containsKey(key(name)) || _groups.containsKey(key(name))) {
         throw new IllegalArgumentException("Principal already exists: " + name);
      }
      Group g = new Group(name, description);
      _groups.put(key(name), g);
      return g;
   }

   /** Removes a user, solution user or group, and its memberships. False if there is none. */
   public synchronized boolean delete(String name) {
      String k = key(name);
      boolean removed = _principals.remove(k) != null || _groups.remove(k) != null;
      if (removed) {
         for (Group g : _groups.values()) {
            g.members.remove(k);
         }
      }
      return removed;
   }

   /** @return true if added, false if already a member */
   public synchronized boolean addToGroup(String principal, String group) {
      Group g = _groups.get(key(group));
      if (g == null) {
         throw new IllegalArgumentException("No such group: " + group);
      }
      if (!_principals.containsKey(key(principal)) && !_groups.containsKey(key(principal))) {
         throw new IllegalArgumentException("No such principal: " + principal);
      }
      return g.members.add(key(principal));
   }

   /** The user with this name and password, or null. */
   public synchronized Principal authenticate(String name, String password) {
      Principal p = _principals.get(key(name));
      if (p == null || p.password == null || password == null) {
         return null;
      }
      boolean same = MessageDigest.isEqual(p.password.getBytes(StandardCharsets.UTF_8),
            password.getBytes(StandardCharsets.UTF_8));
      return same ? p : null;
   }

   public synchronized Principal findSolutionUser(X509Certificate certificate) {
      for (Principal p : _principals.values()) {
         if (certificate.equals(p.certificate)) {
            return p;
         }
      }
      return null;
   }

   public synchronized Principal getPrincipal(String name) {
      return _principals.get(key(name));
   }

   public synchronized Group getGroup(String name) {
      return _groups.get(key(name));
   }

   public synchronized List<String> groupsOf(String principal) {
      List<String> result = new ArrayList<String>();
      for (Group g : _groups.values()) {
         if (g.members.contains(key(principal))) {
            result.add(g.name);
         }
      }
      return result;
   }

   /** Administrators: members of the Administrators group, or holders of the Administrator role. */
   public synchronized boolean isAdministrator(String principal) {
      Principal p = _principals.get(key(principal));
      return _groups.get(key(ADMINISTRATORS)).members.contains(key(principal))
            || (p != null && ADMINISTRATOR_ROLE.equals(p.role));
   }

   public synchronized boolean setRole(String principal, String role) {
      Principal p = _principals.get(key(principal));
      if (p == null) {
         return false;
      }
      p.role = role;
      return true;
   }

   public synchronized boolean grantWsTrustRole(String principal, String role) {
      Principal p = _principals.get(key(principal));
      return p != null && p.wsTrustRoles.add(role);
   }

   public synchronized Collection<Principal> searchPrincipals(String text) {
      List<Principal> result = new ArrayList<Principal>();
      for (Principal p : _principals.values()) {
         if (matches(p.name, text)) {
            result.add(p);
         }
      }
      return result;
   }

   public synchronized Collection<Group> searchGroups(String text) {
      List<Group> result = new ArrayList<Group>();
      for (Group g : _groups.values()) {
         if (matches(g.name, text)) {
            result.add(g);
         }
      }
      return result;
   }

   private static boolean matches(String name, String text) {
      return text == null || name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
   }

   private static void checkName(String name) {
      if (name == null || name.trim().isEmpty() || name.contains("@") || name.contains(",")) {
         throw new IllegalArgumentException("Invalid principal name: " + name);
      }
   }

   private static String key(String name) {
      return name == null ? "" : name.toLowerCase(Locale.ROOT);
   }
}
