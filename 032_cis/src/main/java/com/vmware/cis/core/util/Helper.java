package com.vmware.cis.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Encoding of object ids as the authorization data keys them: URL encoding that keeps '/'
 * (e.g. "urn:a:b" is kept as "urn%3Aa%3Ab").
 */
public final class Helper {
   private Helper() {
   }

   /**
    * @return the encoded id, null for null
    */
   public static String encode(String id) {
      if (id == null) {
         return null;
      }
      try {
         return URLEncoder.encode(id, "UTF-8").replace("%2F", "/");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * @return the decoded id, null for null
    */
   public static String decode(String id) {
      if (id == null) {
         return null;
      }
      try {
         return URLDecoder.decode(id, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * @return a new modifiable set of the given values
    */
   public static <T> Set<T> getSet(T[] values) {
      return new HashSet<T>(Arrays.asList(values));
   }
}
