package com.vmware.cis.data.internal.adapters.federation;

/**
 * Version gates of vCenter features.
 */
public final class VersionAnalyzer {

   /** The oldest vCenter version the data service works with ("Rise"). */
   private static final MajorMinorVersion RISE = new MajorMinorVersion(6, 5);
   private static final MajorMinorVersion V70 = new MajorMinorVersion(7, 0);
   private static final MajorMinorVersion V80 = new MajorMinorVersion(8, 0);

   private VersionAnalyzer() {
   }

   public static boolean isVersionBeforeRise(MajorMinorVersion version) {
      return version.compareTo(RISE) < 0;
   }

   /** Whether the dotted version is before 7.0. */
   public static boolean isVersionBefore70(String version) {
      return MajorMinorVersion.parseVersion(version).compareTo(V70) < 0;
   }

   /** Whether the dotted version is before 8.0. */
   public static boolean isVersionBefore80(String version) {
      return MajorMinorVersion.parseVersion(version).compareTo(V80) < 0;
   }
}
