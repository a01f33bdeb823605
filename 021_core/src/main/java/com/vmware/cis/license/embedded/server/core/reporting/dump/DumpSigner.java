package com.vmware.cis.license.embedded.server.core.reporting.dump;

/**
 * Receives every byte written to the dump until finish. Bytes written later are not signed.
 */
public interface DumpSigner {
   // Adds data to the signed content
   void update(byte[] b, int off, int len);

   // Signs the data and returns the signature
   String finish();
}
