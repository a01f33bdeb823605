/*
 * Splits the enable attribute on commas into a list of feature names, skipping empty entries and
 * keeping order and duplicates; a missing attribute gives an empty list.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FeaturesProcessor {
   public static final String DELIMITER_FEATURES = ",";

   public List<String> getFeatures(Map<String, String> extendedAttributes) {
      List<String> features = new ArrayList<String>();

      String value = extendedAttributes.get("enable");

      if (value != null) {
         StringTokenizer st = new StringTokenizer(value, DELIMITER_FEATURES);
         while (st.hasMoreTokens()) {
            String feature = st.nextToken();
            features.add(feature);
         }
      }
      return features;
   }

}
