package com.vmware.cis.license.server.common.ldap;

/**
 * Factory for creating {@link LdapClientStub} instances.
 */
public interface LdapClientStubFactory {

   /**
    * Establishes a new simple LDAP connection and binds it to the server.
    * 
    * @param endpoint
    *           not null. The endpoint of the LDAP to which the connection
    *           and bindings will be established.
    * @param dn
    *           not null or empty. DN used to bind to the LDAP.
    * @param password
    *           not null or empty. The password will be used for validation
    *           during binding process.
    * 
    * @return {@link LdapClientStub} instance, encapsulating the connection and
    *         binding result.
    * 
    * @throws LdapUnableToConnectException
    *            if an error occurs during connecting/binding to the LDAP
    *            server.
    */
   public LdapClientStub bindSimple(LdapEndpoint endpoint, String dn,
         String password) throws LdapUnableToConnectException;

   /**
    * Establishes a new SRP LDAP connection and binds it to the server.
    * 
    * @param endpoint
    *           not null. The endpoint of the LDAP server to which the
    *           connection and bindings will be established.
    * @param userName
    *           not null or empty. Username used to bind to the LDAP.
    * @param password
    *           not null or empty. The password will be used for validation
    *           during binding process.
    * 
    * @return {@link LdapClientStub} instance, encapsulating the connection and
    *         binding result.
    * 
    * @throws LdapUnableToConnectException
    *            if an error occurs during connecting/binding to the LDAP
    *            server.
    */
   public LdapClientStub bindSaslSrp(LdapEndpoint endpoint, String userName,
         String password) throws LdapUnableToConnectException;
}
