/*
 * Maps canonical dotted names to the vAPI StructType bindings of the component LDU, service, site,
 * configuration, control, health and definition structures. The public populate method fills a map
 * the caller supplies, one entry at a time, through a private add helper that refuses any key
 * already present. Nothing is rolled back, so a clash throws IllegalArgumentException after the
 * earlier entries have already been put, leaving the map partly filled.
 */
package cm.util;

import com.vmware.cis.component.LDUDefinitions;
import com.vmware.cis.component.ServiceDefinitions;
import com.vmware.cis.component.SiteDefinitions;
import com.vmware.cis.component.service.ConfigurationDefinitions;
import com.vmware.cis.component.service.ControlDefinitions;
import com.vmware.cis.component.service.HealthDefinitions;
import com.vmware.cis.component.service.configuration.DefinitionDefinitions;
import com.vmware.vapi.bindings.type.StructType;

import java.util.Map;

import org.apache.commons.lang.Validate;

public final class StructTypeUtil {

   /**
    * Populates the given map with canonical name (key) - StructType (value) pairs - i.e. all
    * StructType-s that might be used for struct definitions.
    *
    * @param map map to be populated. Must be mutable and must not contain keys that might clash
    *        with the added ones.
    */
   public static void populateCanonicalNameToStructTypeMap(Map<String, StructType> map) {
      // A null map fails here with IllegalArgumentException before any entry is added.
      Validate.notNull(map);
      // Twenty-three entries follow, each keyed by the structure's package path plus a snake_case
      // name. All the keys are distinct, so on an empty map none of these add calls throws.
      add(map, "com.vmware.cis.component.LDU.info", LDUDefinitions.info);
      add(map, "com.vmware.cis.component.LDU.update_spec", LDUDefinitions.updateSpec);
      add(map, "com.vmware.cis.component.service.common_service_info", ServiceDefinitions.commonServiceInfo);
      add(map, "com.vmware.cis.component.service.non_updateable_info", ServiceDefinitions.nonUpdateableInfo);
      add(map, "com.vmware.cis.component.service.create_spec", ServiceDefinitions.createSpec);
      add(map, "com.vmware.cis.component.service.set_spec", ServiceDefinitions.setSpec);
      add(map, "com.vmware.cis.component.service.info", ServiceDefinitions.info);
      add(map, "com.vmware.cis.component.service.search_result", ServiceDefinitions.searchResult);
      add(map, "com.vmware.cis.component.service.service_type", ServiceDefinitions.serviceType);
      add(map, "com.vmware.cis.component.service.endpoint", ServiceDefinitions.endpoint);
      add(map, "com.vmware.cis.component.service.endpoint_type", ServiceDefinitions.endpointType);
      add(map, "com.vmware.cis.component.service.filter", ServiceDefinitions.filter);
      add(map, "com.vmware.cis.component.site.info", SiteDefinitions.info);
      add(map, "com.vmware.cis.component.site.create_spec", SiteDefinitions.createSpec);
      add(map, "com.vmware.cis.component.site.update_spec", SiteDefinitions.updateSpec);
      // Configuration, control, health and definition keys sit under the service prefix, matching
      // the service packages their Definitions classes are imported from.
      add(map, "com.vmware.cis.component.service.configuration.info", ConfigurationDefinitions.info);
      add(map, "com.vmware.cis.component.service.configuration.update_spec", ConfigurationDefinitions.updateSpec);
      add(map, "com.vmware.cis.component.service.configuration.response", ConfigurationDefinitions.response);
      add(map, "com.vmware.cis.component.service.configuration.response_error", ConfigurationDefinitions.responseError);
      add(map, "com.vmware.cis.component.service.control.info", ControlDefinitions.info);
      add(map, "com.vmware.cis.component.service.health.info", HealthDefinitions.info);
      add(map, "com.vmware.cis.component.service.configuration.definition.info", DefinitionDefinitions.info);
      add(map, "com.vmware.cis.component.service.configuration.definition.set_spec", DefinitionDefinitions.setSpec);
   }

   /**
    * Puts one pair but throws instead of overwriting when the key exists. Calling populate twice
    * on the same map therefore fails at the first key, com.vmware.cis.component.LDU.info.
    */
   private static void add(Map<String,StructType> map, String key, StructType structType) {
      if (map.containsKey(key)) {
         throw new IllegalArgumentException(
               "Two structures with the same canonical name detected: "
                     + key
                     + ". Unable to populate the map.");
      }
      // Reached only after the check, so an existing value for the key is never replaced.
      map.put(key, structType);
   }
}
