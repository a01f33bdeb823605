/*
 * Immutable pairing of a user name with its password, set once in the constructor and only read
 * afterwards; nulls are stored as given.
 */
package com.vmware.cis.license.common.misc;

/**
 * A user name with its password.
 */
public class Credentials {
   private final String _userName;
   private final String _password;

   public Credentials(String userName, String password) {
      _userName = userName;
      _password = password;
   }

   public String getUserName() {
      return _userName;
   }

   public String getPassword() {
      return _password;
   }
}
