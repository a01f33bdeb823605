package com.vmware.cis.data.internal.adapters.lookup;

import com.vmware.cis.data.internal.adapters.federation.VersionAnalyzer;

/**
 * The http version for the envoy listener.
 *
 */
public enum EnvoyHttpVersion {

   /* ------------------------------------------------------------------------------------------
    *                                E N U M   E N T R I E S
    * ------------------------------------------------------------------------------------------ */

   /**
    * The HTTP 1.x version.
    */
   HTTP_v1("http1"),

   /**
    * The HTTP 2 version.
    */
   HTTP_v2("http2");

   /* ------------------------------------------------------------------------------------------
    *                                      I N S T   F I E L D S
    * ------------------------------------------------------------------------------------------ */

   /**
    * Human readable version.
    */
   private final String httpVersion;

   /* ------------------------------------------------------------------------------------------
    *                          C O N S T R U C T O R   &   I N I T
    * ------------------------------------------------------------------------------------------ */

   /**
    * Creates a new enum value. Note private scope.
    *
    * @param httpVersion
    *           human readable version
    */
   private EnvoyHttpVersion(String httpVersion) {
      this.httpVersion = httpVersion;
   }

   /* ------------------------------------------------------------------------------------------
    *                                P U B L I C   M E T H O D S
    * ------------------------------------------------------------------------------------------ */

   /**
    * Get HTTP version for vc by vc version.
    *
    * @param vcVersion
    *           the version of the vCenter; cannot be {@code null}
    * @return httpVersion
    */
   public static EnvoyHttpVersion httpVersionForVcByVcVersion(String vcVersion) {
      // Only an assertion; with assertions disabled a null version reaches VersionAnalyzer
      // unchecked.
      assert vcVersion != null;
      // Versions that VersionAnalyzer reports as earlier than 7.0 get HTTP 1.x; every other
      // version, including unrecognised ones, gets HTTP 2.
      EnvoyHttpVersion httpVersion =
            VersionAnalyzer.isVersionBefore70(vcVersion) ? EnvoyHttpVersion.HTTP_v1
                                                         : EnvoyHttpVersion.HTTP_v2;
      return httpVersion;
   }

   /* ------------------------------------------------------------------------------------------
    *                            O V E R R I D E   M E T H O D S
    * ------------------------------------------------------------------------------------------ */

   @Override
   public String toString() {
      // Returns the lowercase token ("http1" or "http2"), not the constant name, so callers that
      // format this value depend on these exact strings.
      return this.httpVersion;
   }
}
