// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl (outside code).
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.security.KeyStore;
import java.security.cert.CertStore;

public class HttpConfigurationImpl implements HttpConfiguration {
   private KeyStore _trustStore;
   private ThumbprintVerifier _thumbprintVerifier;
   private CertStore _crlCertStore;
   private int _timeoutMs;
   private boolean _checkStaleConnection;
   private long _keepAlivePeriod;
   private int _maxConnections = 20;

   @Override
   public KeyStore getTrustStore() {
      return _trustStore;
   }

   @Override
   public void setTrustStore(KeyStore trustStore) {
      _trustStore = trustStore;
   }

   @Override
   public ThumbprintVerifier getThumbprintVerifier() {
      return _thumbprintVerifier;
   }

   @Override
   public void setThumbprintVerifier(ThumbprintVerifier thumbprintVerifier) {
      _thumbprintVerifier = thumbprintVerifier;
   }

   @Override
   public CertStore getCrlCertStore() {
      return _crlCertStore;
   }

   @Override
   public void setCrlCertStore(CertStore crlCertStore) {
      _crlCertStore = crlCertStore;
   }

   @Override
   public int getTimeoutMs() {
      return _timeoutMs;
   }

   @Override
   public void setTimeoutMs(int timeoutMs) {
      _timeoutMs = timeoutMs;
   }

   @Override
   public boolean isCheckStaleConnection() {
      return _checkStaleConnection;
   }

   @Override
   public void setCheckStaleConnection(boolean checkStaleConnection) {
      _checkStaleConnection = checkStaleConnection;
   }

   @Override
   public long getKeepAlivePeriod() {
      return _keepAlivePeriod;
   }

   @Override
   public void setKeepAlivePeriod(long keepAlivePeriod) {
      _keepAlivePeriod = keepAlivePeriod;
   }

   @Override
   public int getMaxConnections() {
      return _maxConnections;
   }

   @Override
   public void setMaxConnections(int maxConnections) {
      _maxConnections = maxConnections;
   }
}
