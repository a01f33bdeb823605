// Stand-in for the UI platform utility com.vmware.vise.data.uri.resolve.VapiUriSchemeUtil (outside code).
package com.vmware.vise.data.uri.resolve;

import java.net.URI;

/** Object references of vAPI resources as URIs: "urn:vapi:&lt;type&gt;:&lt;id&gt;[:&lt;server guid&gt;]". */
public final class VapiUriSchemeUtil {
   private static final String PREFIX = "urn:vapi:";

   private VapiUriSchemeUtil() {
   }

   public static URI createUri(String type, String id, String serverGuid) {
      return URI.create(PREFIX + type + ":" + id + (serverGuid != null ? ":" + serverGuid : ""));
   }

   /** The id part of a resource reference. */
   public static String getId(URI uri) {
      return part(uri, 1);
   }


   private static String part(URI uri, int index) {
      String s = uri.toString();
      if (!s.startsWith(PREFIX)) {
         throw new IllegalArgumentException("Not a vAPI resource reference: " + uri);
      }
      String[] parts = s.substring(PREFIX.length()).split(":", 3);
      if (parts.length < 2) {
         throw new IllegalArgumentException("Not a vAPI resource reference: " + uri);
      }
      return parts[index];
   }
}
