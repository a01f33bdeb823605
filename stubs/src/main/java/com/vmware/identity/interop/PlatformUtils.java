// Stand-in for the directory interop helper class com.vmware.identity.interop.PlatformUtils (outside code).
package com.vmware.identity.interop;

import java.net.URI;
import java.net.URISyntaxException;

public final class PlatformUtils {

   private PlatformUtils() {
   }

   /** Builds "scheme://host:port" as a URI; an unusable host or scheme throws IllegalArgumentException. */
   public static URI getConnectionUri(String scheme, String host, int port) {
      try {
         return new URI(scheme, null, host, port, null, null, null);
      } catch (URISyntaxException e) {
         throw new IllegalArgumentException(e);
      }
   }
}
