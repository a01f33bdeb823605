/*
 * Loads and saves key stores: loadVecsStore opens a named store through the VKS provider with a
 * VecsLoadStoreParameter, while load and store read and write password-protected JKS files.
 * Streams are closed quietly in finally blocks, so a close error never replaces the result or the
 * original exception.
 */
package com.vmware.cis.mbcs.util;

import com.vmware.provider.VecsLoadStoreParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class KeyStoreManager {
	private final static Logger _logger = Logger.getLogger(KeyStoreManager.class);

	public static KeyStore loadVecsStore(String storeName)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		KeyStore ks = KeyStore.getInstance("VKS");
		ks.load(new VecsLoadStoreParameter(storeName));
		return ks;
	}

	/**
	 * The password must be non-null because its characters are passed to KeyStore.load; a missing
	 * file raises FileNotFoundException before anything is logged.
	 */
	public static KeyStore load(String filename, String password)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		KeyStore trustStore = KeyStore.getInstance("JKS");
		InputStream is = null;
		try {
			is = new FileInputStream(filename);
			String message = String.format("Using %s as keystore", filename);
			_logger.info(message);
			trustStore.load(is, password.toCharArray());
		} finally {
			if (null != is) {
				IOUtils.closeQuietly(is);
			}
		}
		return trustStore;
	}

	public static void store(KeyStore keystore, String filename, String password)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {

		File userKeysPath = new File(filename);
		OutputStream os = null;
		try {
			// Opening the stream overwrites any existing file at that path before the key store is
			// written.
			os = new FileOutputStream(userKeysPath);

			keystore.store(os, password.toCharArray());
		} finally {
			if (null != os) {
				IOUtils.closeQuietly(os);
			}
		}
	}
}
