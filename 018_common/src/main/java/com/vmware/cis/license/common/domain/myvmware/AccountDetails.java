/*
 * Mutable record exposing an account's number and name as public fields.
 */
package com.vmware.cis.license.common.domain.myvmware;

public class AccountDetails {

   public String accountNumber;
   public String accountName;

   public AccountDetails() {
   }
}
