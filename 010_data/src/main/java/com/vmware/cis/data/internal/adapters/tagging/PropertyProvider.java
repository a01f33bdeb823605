package com.vmware.cis.data.internal.adapters.tagging;

import java.util.List;

/**
 * Provides property list and property get methods.
 */
public interface PropertyProvider {

   /**
    * Retrieves a list of properties for multiple objects.
    *
    * @param ids object identifiers
    * @param props properties to retrieve
    * @return a list of properties for multiple objects.
    */
   List<List<Object>> get(List<?> ids, List<String> props);

   /**
    * Retrieves a list of properties for all objects.
    *
    * @param props properties to retrieve
    * @return a list of properties for multiple objects.
    */
   List<List<Object>> list(List<String> props);
}
