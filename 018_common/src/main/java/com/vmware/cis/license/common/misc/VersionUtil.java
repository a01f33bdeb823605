package com.vmware.cis.license.common.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtil {

   /**
    * @return
    *  a negative value, if version1 < version2
    *  0, if version1 == version2
    *  a positive value, if version1 > version2
    */
   public static int compareVersions(String version1, String version2) {
      // Both versions must be valid, since unpackVersion throws IllegalArgumentException for null,
      // empty or malformed input.
      List<?> unpackV1 = unpackVersion(version1);
      List<?> unpackV2 = unpackVersion(version2);

      int unpackV1Size = unpackV1.size();
      int unpackV2Size = unpackV2.size();

      int minSize;
      if(unpackV1Size < unpackV2Size) {
         minSize = unpackV1Size;
      } else {
         minSize = unpackV2Size;
      }

      // Example: "1.10" against "1.9" compares 10 with 9 and returns 1. "3-B2.1" against "3.1"
      // meets a string against a number at position 1, so "3.1" is greater.
      for(int i=0; i<minSize; ++i) {
         Object objV1 = unpackV1.get(i);
         Object objV2 = unpackV2.get(i);

         if((objV1 instanceof Integer) && (objV2 instanceof Integer)) {
            // Both tokens are numbers, do a numeric comparison
            Integer intV1 = (Integer)objV1;
            Integer intV2 = (Integer)objV2;
            if(intV1 > intV2) {
               return 1;
            } else if(intV1 < intV2) {
               return -1;
            }
         } else if((objV1 instanceof String) && (objV2 instanceof String)) {
            // Both tokens are strings, compare them lexicographically
            String strV1 = (String)objV1;
            String strV2 = (String)objV2;
            int strCmp = strV1.compareTo(strV2);
            if(strCmp != 0) {
               // Returns compareTo's difference rather than just 1 or -1, and the comparison is
               // case-sensitive.
               return strCmp;
            }
         } else {
            // The lack of a prerelease string means the release is bigger
            // than with a prerelease string
            if(objV1 instanceof Integer) {
               return 1;
            } else {
               return -1;
            } 
         }
      }

      // When one of the versions is longer than the other and all of the matching
      // tokens are equal the longer version must be considered greater
      if(unpackV1Size > unpackV2Size) {
         return 1;
      } else if(unpackV1Size < unpackV2Size) { 
         return -1;
      } else {
         return 0;
      }
   }

   /**
    * Unpacks a version string into a list of Integers and Strings.
    * 
    * Every dot-separated part must start with a number, optionally
    * followed by a string part.
    */
   public static List<?> unpackVersion(String version) {
      Pattern VERSION_NUM_WITH_SUFFIX = Pattern.compile("([0-9]+)(.*)");
      
      version = version != null ? version.trim() : null;

      if(Util.isNullOrEmpty(version)) {
         throw new IllegalArgumentException("Cannot unpack empty version.");
      }

      // StringTokenizer skips empty tokens, so "1..2" would otherwise read as 1.2; such input is
      // rejected up front.
      if(version.indexOf("..") >= 0 || version.startsWith(".") || version.endsWith(".")) {
         throw new IllegalArgumentException("Cannot unpack version that contains missing token: " + version);
      }
      
      StringTokenizer st = new StringTokenizer(version, ".");
      ArrayList<Object> res = new ArrayList<Object>();
      
      while (st.hasMoreTokens()) {
         // First extract information from the token as a part that starts with number and
         // optional string part that follows
         String token = st.nextToken();
         // Spaces around each part are ignored, so "1 . 2" unpacks to 1 and 2. A part that is
         // blank after trimming fails the match.
         token = token.trim();
         
         Matcher matcher = VERSION_NUM_WITH_SUFFIX.matcher(token);
         if (!matcher.matches()) {
            throw new IllegalArgumentException("Token: '" + token +"' in version: " + "'" + version + "' does not start with a number.");
         }
         String g1 = matcher.group(1);
         String g2 = matcher.group(2);
         
         // Add the version part as 2 separate tokens (integer and retained string, i.e. 3-B2 -> added Integer(3) and String("-B2")) 
         res.add(Integer.parseInt(g1));
         g2 = g2.trim();
         if(g2.length() > 0) {
            res.add(g2);
         }
      }
      return res;
   }
}
