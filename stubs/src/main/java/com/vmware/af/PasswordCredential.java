// Stand-in for the authentication framework data object com.vmware.af.PasswordCredential (outside code).
package com.vmware.af;

/** A user name and its password. */
public class PasswordCredential {

   private final String _userName;
   private final String _password;

   public PasswordCredential(String userName, String password) {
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
