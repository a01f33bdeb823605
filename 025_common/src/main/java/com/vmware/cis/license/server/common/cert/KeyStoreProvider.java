/*
 * Loads and returns a KeyStore, reporting load failures as a checked CertificateLoadException.
 */
package com.vmware.cis.license.server.common.cert;

import com.vmware.cis.license.common.cert.CertificateLoadException;

import java.security.KeyStore;

public interface KeyStoreProvider {

   public KeyStore loadKeyStore() throws CertificateLoadException;
}
