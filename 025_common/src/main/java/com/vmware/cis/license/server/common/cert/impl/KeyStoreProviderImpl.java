package com.vmware.cis.license.server.common.cert.impl;

import com.vmware.cis.license.common.cert.CertUtil;
import com.vmware.cis.license.common.cert.CertificateLoadException;
import com.vmware.cis.license.server.common.cert.KeyStoreProvider;
import com.vmware.provider.VecsLoadStoreParameter;

import java.io.File;
import java.net.MalformedURLException;
import java.security.KeyStore;

/**
 * Implements KeyStoreProvider.
 * The supported keystore types are pem and vks.
 */
public class KeyStoreProviderImpl
      implements
         KeyStoreProvider {

   private final File _keystoreLocation;
   private final String _keystorePassword;
   private final String _keystoreType;
   private final String _keystoreName;

   /**
    * Constructor. Passes null as keystore name.
    * 
    * @param keystoreLocation
    *       the Location of the keystore file.
    * @param keystorePassword
    *       the keystore password
    * @param keystoreType
    *       the keystore type
    */
   public KeyStoreProviderImpl(File keystoreLocation, String keystorePassword, String keystoreType) {
      this(keystoreLocation, keystorePassword, keystoreType, null);
   }
   
   /**
    * Constructor. Passes null as location and password to other constructor.
    * Does not support "pem" keystore type.
    * 
    * @param keystoreType
    *       the keystore type
    * @param keystoreName
    *       the keystore name
    */
   public KeyStoreProviderImpl(String keystoreType, String keystoreName) {
      this(null, null, keystoreType, keystoreName);
   }
   
   /**
    * Constructor.
    * 
    * @param keystoreLocation
    *       the location of the keystore
    * @param keystorePassword
    *       the keystore password
    * @param keystoreType
    *       the type of the keystore: pem or vks
    * @param keystoreName
    *       the name of the keystore
    */
   public KeyStoreProviderImpl(File keystoreLocation, String keystorePassword, String keystoreType, String keystoreName) {
      _keystoreLocation = keystoreLocation;
      _keystorePassword = keystorePassword;
      _keystoreType = keystoreType;
      _keystoreName = keystoreName;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public KeyStore loadKeyStore() throws CertificateLoadException {
      try {
         KeyStore keystore;
         // The type match ignores case, so "vks" and "VKS" both open the named store; location and
         // password are not used on this path.
         if ("VKS".equalsIgnoreCase(_keystoreType)) {
            KeyStore.LoadStoreParameter loadStoreParameter = new VecsLoadStoreParameter(_keystoreName);
            keystore = CertUtil.loadKeyStore(_keystoreType, loadStoreParameter);
         } else {
            // Every other type is read from the file, so _keystoreLocation must be non-null here;
            // the two-argument constructor leaves it null.
            keystore = CertUtil.loadKeyStore(_keystoreLocation.toURI().toURL(), _keystorePassword, _keystoreType);
         }
         return keystore;
      } catch (MalformedURLException e) {
         throw new CertificateLoadException(e);
      }
   }

}
