/*
 * Holds the first two numeric parts of a dotted version and orders versions by major, then minor,
 * for version gates.
 */
package com.vmware.cis.data.internal.adapters.federation;

/**
 * The major and minor parts of a dotted version, e.g. 7 and 0 of "7.0.3".
 */
public final class MajorMinorVersion implements Comparable<MajorMinorVersion> {

   private final int _major;
   private final int _minor;

   public MajorMinorVersion(int major, int minor) {
      _major = major;
      _minor = minor;
   }

   /**
    * @throws IllegalArgumentException if the version does not start with "major[.minor]"
    */
   public static MajorMinorVersion parseVersion(String version) {
      if (version == null) {
         throw new IllegalArgumentException("No version");
      }
      // Whitespace is trimmed before splitting on dots: "7.0.3" gives 7 and 0 and later parts are
      // ignored, while "8" gives minor 0.
      String[] parts = version.trim().split("\\.");
      try {
         int major = Integer.parseInt(parts[0]);
         int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
         return new MajorMinorVersion(major, minor);
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException("Invalid version: " + version, e);
      }
   }

   public int getMajor() {
      return _major;
   }

   public int getMinor() {
      return _minor;
   }

   @Override
   public int compareTo(MajorMinorVersion other) {
      int result = Integer.compare(_major, other._major);
      return result != 0 ? result : Integer.compare(_minor, other._minor);
   }

   @Override
   public boolean equals(Object obj) {
      // Equality follows compareTo, so versions parsed from "7.0.3" and "7" are equal; hashCode
      // uses the same two fields, keeping it consistent with equals.
      return obj instanceof MajorMinorVersion && compareTo((MajorMinorVersion) obj) == 0;
   }

   @Override
   public int hashCode() {
      return 31 * _major + _minor;
   }

   @Override
   public String toString() {
      return _major + "." + _minor;
   }
}
