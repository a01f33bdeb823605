// Stand-in for the licence checker interface com.vmware.licensecheck.InputStreamProvider (outside code).
package com.vmware.licensecheck;

import java.io.IOException;
import java.io.InputStream;

/** A source of licence description file content. */
public interface InputStreamProvider {

   InputStream getInputStream() throws IOException;
}
