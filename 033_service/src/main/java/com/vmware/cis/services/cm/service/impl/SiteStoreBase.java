/*
 * Converts between the CM binding structs for sites and services and the plain forms they are
 * stored in, and reads this site's identifiers from the deployment properties. Endpoint data and
 * service attributes become string maps and back, while configuration definitions become JSON
 * strings through one shared Jackson mapper. That mapper is set up once in the static initializer,
 * which registers a module whose resolver and mixins let abstract binding interfaces and the
 * metadata classes' boolean getters round-trip. All helpers are static and hold no instance state;
 * the mapper is the only shared state.
 */
package com.vmware.cis.services.cm.service.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.vmware.cis.services.cm.service.exception.InternalException;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.metadata.TypeDescriptor;
import com.vmware.vim.binding.impl.cis.cm.ServiceAttributeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointDataImpl;
import com.vmware.vim.binding.impl.cis.cm.scm.ConfigurationDefinitionImpl;
import com.vmware.vim.binding.impl.cis.metadata.MemberDescriptorImpl;
import com.vmware.vim.binding.impl.cis.metadata.PropertyDescriptorImpl;
import com.vmware.vim.binding.impl.cis.metadata.TypeDescriptorImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

class SiteStoreBase {

   /**
    * Keys of the per-definition JSON map; formatVersion is written only alongside format, and 0.9
    * is the only version accepted on read.
    */
   private static final String FIELD_RESOURCE_KEY = "resourceKey";

   private static final String FIELD_FORMAT = "format";
   private static final String FIELD_FORMAT_VERSION_KEY = "formatVersion";
   private static final String FIELD_FORMAT_VERSION_0_9 = "0.9";

   private static final String SITE_GUID_PROPERTY = "cm.siteGuid";
   private static final String LDU_GUID_PROPERTY = "cm.lduGuid";

   /**
    * Shared by every helper here and by subclasses; it must not be reconfigured after the static
    * initializer has registered the module.
    */
   protected static final ObjectMapper _jsonMapper = new ObjectMapper();

   // Mixins that bind the boolean getters of the metadata Impl classes to their JSON property names
   abstract class TypeDescriptorImplMixin {
      @JsonProperty("immutable")
      abstract boolean getImmutable();
   }

   abstract class PropertyDescriptorImplMixin {
      @JsonProperty("immutable")
      abstract boolean getImmutable();
   }

   abstract class MemberDescriptorImplMixin {
      @JsonProperty("optional")
      abstract boolean getOptional();
   }

   /**
    * Lets Jackson build concrete binding classes when a JSON target, or a nested property, is
    * declared as an abstract binding interface.
    */
   static class EvdatixImplClassResolver extends SimpleAbstractTypeResolver {
      @Override
      public JavaType findTypeMapping(DeserializationConfig config, JavaType type) {
         // Returning null supplies no early mapping, so abstract types fall through to
         // resolveAbstractType below.
         return null;
      }

      @Override
      public JavaType resolveAbstractType(DeserializationConfig config, BeanDescription typeDesc) {
         JavaType type = typeDesc.getType();
         JavaType implType = null;
         Class<?> src = type.getRawClass();
         String srcCanonicalName = src.getCanonicalName();
         if (srcCanonicalName != null) {
            Class<?> dst = null;
            try {
               // Derives the implementation name by inserting impl after the first binding package
               // segment and appending Impl, e.g.
               // com.vmware.vim.binding.cis.metadata.TypeDescriptor becomes
               // com.vmware.vim.binding.impl.cis.metadata.TypeDescriptorImpl.
               dst = Class.forName(srcCanonicalName.replaceFirst("binding", "binding.impl").concat("Impl"));
               if (dst != null) {
                  implType = _jsonMapper.constructType(dst);
               }
            } catch (ClassNotFoundException e) {
               /* Do Nothing */
            }
         }
         // Stays null when the type has no canonical name or the derived class cannot be loaded,
         // so no mapping is offered for that type.
         return implType;
      }
   }

   static {
      // Runs once when the class loads, before any static helper can use the mapper, so every
      // serialization sees the resolver and mixins.
      SimpleModule evdatixModule = new SimpleModule("metadata", new Version(0, 9, 0, null));
      evdatixModule.setAbstractTypes(new EvdatixImplClassResolver());
      evdatixModule.setMixInAnnotation(TypeDescriptorImpl.class, TypeDescriptorImplMixin.class);
      evdatixModule.setMixInAnnotation(PropertyDescriptorImpl.class, PropertyDescriptorImplMixin.class);
      evdatixModule.setMixInAnnotation(MemberDescriptorImpl.class, MemberDescriptorImplMixin.class);
      _jsonMapper.registerModule(evdatixModule);
   }

   // Retrieves all aspects of this site's properties
   protected static Properties getProperties() throws Exception {
      return Utils.loadDeploymentProperties();
   }

   // Retrieves this site's ID
   // Sites are distinguished by unique IDs. These properties should be located in the deployment.properties
   // configuration file. The value of the site ID is stored in this file in the property cm.siteGuid.
   protected static String getSiteIdFromProperties(Properties props) {
      return getMandatoryProperty(props, SITE_GUID_PROPERTY);
   }

   // Retrieves this site's LDU ID.
   // These properties should be located in the deployment.properties configuration file. The value of the LDU ID is
   // stored in this file in the property cm.lduGuid.
   protected static String getLduIdFromProperties(Properties props) {
      return getMandatoryProperty(props, LDU_GUID_PROPERTY);
   }

   private static String getMandatoryProperty(Properties props, String name) {
      // A property that is missing and one set to an empty string are both treated as
      // uninitialized.
      String value = props.getProperty(name);
      if (StringUtils.isEmpty(value)) {
         throw new IllegalStateException(String.format("Uninitialized property: %s", name));
      }
      return value;
   }

   // Translates an array of ServiceEndPointData CM structs into an internal Map Object.
   protected static Map<String, String> mapEndPointData(ServiceEndPointData[] epData) {
      Map<String, String> dataMap = new HashMap<>();
      if (epData != null) {
         for (ServiceEndPointData datum : epData) {
            // Duplicates are found through the value put returns, so a key counts as repeated only
            // when its earlier value was non-null; the partly built map is dropped when the
            // exception is thrown.
            String prevValue = dataMap.put(datum.getKey(), datum.getValue());
            if (prevValue != null) {
               throw new IllegalArgumentException(
                     String.format("Duplicate endpoint datum; name:'%s'", datum.getKey()));
            }
         }
      }
      return dataMap;
   }

   // Translates an internal Map Object of ServiceEndPointData elements into an
   // array of actual ServiceEndPointData CM structs.
   protected static <T> ServiceEndPointData[] unmapEndPointData(Map<String, T> dataMap) {
      ArrayList<ServiceEndPointData> res = new ArrayList<>();
      if (dataMap != null) {
         for (Map.Entry<String, T> e : dataMap.entrySet()) {
            // Each value is cast to String, so a map holding any other value type fails with
            // ClassCastException; output order follows the map's iteration order, not insertion
            // order.
            res.add(new ServiceEndPointDataImpl(e.getKey(), (String)e.getValue()));
         }
      }
      return res.toArray(new ServiceEndPointData[res.size()]);
   }

   // Translates an array of ServiceAttribute CM structs into an internal Map Object.
   protected static Map<String, String> mapServiceAttributes(ServiceAttribute[] attrs) {
      Map<String, String> attrMap = new HashMap<>();
      if (attrs != null) {
         for (ServiceAttribute attr : attrs) {
            String prevValue = attrMap.put(attr.getKey(), attr.getValue());
            if (prevValue != null) {
               throw new IllegalArgumentException(
                     String.format("Duplicate service attribute; name:'%s'", attr.getKey()));
            }
         }
      }
      return attrMap;
   }

   // Translates an internal Map Object of Service Attribute elements into an
   // array of actual ServiceAttribute CM structs.
   protected static ServiceAttribute[] unmapServiceAttributes(Map<String, String> attrMap) {
      return unmapServiceAttributes(attrMap, null);
   }

   protected interface ServiceAttributePredicate {
      boolean apply(String key);
   }

   /**
    * With a null predicate every entry is kept; otherwise only keys for which apply returns true
    * become ServiceAttribute structs.
    */
   protected static ServiceAttribute[] unmapServiceAttributes(Map<String, String> attrMap,
         ServiceAttributePredicate pred) {
      ArrayList<ServiceAttribute> res = new ArrayList<>();
      if (attrMap != null) {
         for (Map.Entry<String, String> e : attrMap.entrySet()) {
            if (pred == null || pred.apply(e.getKey())) {
               res.add(new ServiceAttributeImpl(e.getKey(), e.getValue()));
            }
         }
      }
      return res.toArray(new ServiceAttribute[res.size()]);
   }

   // Translates an array of ConfigurationDefinition CM structs into an (array of JSON) strings.
   protected static String[] serializeConfigDefinitions(ConfigurationDefinition[] cds) {
      // Each definition becomes its own JSON object string; a null input yields an empty array.
      List<String> res = serializeConfigDefinitionsToList(cds);
      return res.toArray(new String[res.size()]);
   }

   // Translates an array of ConfigurationDefinition CM structs into a JSON string.
   protected static String serializeConfigDefinitionsToString(ConfigurationDefinition[] cds) {
      List<String> res = serializeConfigDefinitionsToList(cds);
      try {
         // The result is a JSON array of strings, so each definition is encoded twice, e.g. one
         // definition with resource key k and no metadata gives ["{\"resourceKey\":\"k\"}"].
         return _jsonMapper.writeValueAsString(res);
      } catch (Exception e) {
         throw new InternalException(String.format("Failed to write as JSON; list:%s", res), e);
      }
   }

   private static List<String> serializeConfigDefinitionsToList(ConfigurationDefinition[] cds) {
      ArrayList<String> res = new ArrayList<>();
      if (cds != null) {
         for (ConfigurationDefinition cd : cds) {
            res.add(serializeConfigDefinition(cd));
         }
      }
      return res;
   }

   // Translates an (array of JSON) strings into an array of ConfigurationDefinition CM structs.
   protected static ConfigurationDefinition[] deserializeConfigDefinitions(String[] strs) {
      if (strs == null) {
         // Treats a null array like an empty one, yielding an empty result.
         strs = new String[0];
      }
      return deserializeConfigDefinitionsFromList(Arrays.asList(strs));
   }

   // Translates a JSON string into an array of ConfigurationDefinition CM structs.
   protected static ConfigurationDefinition[] deserializeConfigDefinitionsFromString(String str) {
      List<Object> objs = new ArrayList<>();
      // A null or empty string yields no definitions without calling the parser.
      if (!StringUtils.isEmpty(str)) {
         try {
            objs = _jsonMapper.readValue(str, List.class);
         } catch (Exception e) {
            throw new InternalException(String.format("Failed to parse as JSON; str:'%s'", str), e);
         }
      }
      List<String> strs = new ArrayList<>();
      for (Object o : objs) {
         // Every array element must be a JSON string, i.e. a definition encoded as by
         // serializeConfigDefinitionsToString; any other element type fails the cast.
         strs.add((String) o);
      }
      return deserializeConfigDefinitionsFromList(strs);
   }

   private static ConfigurationDefinition[] deserializeConfigDefinitionsFromList(List<String> strs) {
      ArrayList<ConfigurationDefinition> res = new ArrayList<>();
      for (String str : strs) {
         res.add(deserializeConfigDefinition(str));
      }
      return res.toArray(new ConfigurationDefinition[res.size()]);
   }

   protected static String serializeConfigDefinition(ConfigurationDefinition cd) {
      Map<String, Object> cdMap = mapConfigurationDefinition(cd);
      try {
         return _jsonMapper.writeValueAsString(cdMap);
      } catch (Exception e) {
         throw new InternalException(String.format("Failed to write as JSON; map:%s", cdMap), e);
      }
   }

   protected static ConfigurationDefinition deserializeConfigDefinition(String str) {
      Map<String, Object> cdMap;
      try {
         // Parses one definition object, producing a plain map whose format value is still an
         // unparsed JSON string.
         cdMap = _jsonMapper.readValue(str, Map.class);
      } catch (Exception e) {
         throw new InternalException(String.format("Failed to parse as JSON; str:'%s'", str), e);
      }
      return unmapConfigurationDefinition(cdMap);
   }

   // Translates a ConfigurationDefinition CM struct into an internal Map Object.
   private static Map<String, Object> mapConfigurationDefinition(ConfigurationDefinition cd) {
      // A null cd throws NullPointerException here; the resource key is always stored, even when
      // null.
      Map<String, Object> cdMap = new HashMap<>();
      cdMap.put(FIELD_RESOURCE_KEY, cd.getResourceKey());
      if (cd.getMetadata() != null) {
         try {
            // The metadata is stored as a nested JSON string rather than a nested object, so the
            // outer map holds only strings; without metadata neither format nor formatVersion is
            // written.
            cdMap.put(FIELD_FORMAT, _jsonMapper.writeValueAsString(cd.getMetadata()));
            cdMap.put(FIELD_FORMAT_VERSION_KEY, FIELD_FORMAT_VERSION_0_9);
         } catch (Exception e) {
            throw new InternalException(String.format("Failed to write as JSON; metadata:'%s'", cd.getMetadata()), e);
         }
      }
      return cdMap;
   }

   // Translates an internal Map Object of ConfigurationDefinition elements into an
   // actual ConfigurationDefinition CM struct.
   private static ConfigurationDefinition unmapConfigurationDefinition(Map<String, Object> cdMap) {
      ConfigurationDefinition cd = new ConfigurationDefinitionImpl();
      // A missing resourceKey leaves the key null, and a non-string value fails the cast.
      cd.setResourceKey((String) cdMap.get(FIELD_RESOURCE_KEY));
      String formatStr = (String) cdMap.get(FIELD_FORMAT);
      // Without format the version is not checked and the metadata stays unset.
      if (formatStr != null) {
         String formatVersion = (String) cdMap.get(FIELD_FORMAT_VERSION_KEY);
         // A missing version is rejected just like any value other than 0.9.
         if (!FIELD_FORMAT_VERSION_0_9.equals(formatVersion)) {
            throw new InternalException(String.format("Wrong metadata version; expected:'%s', actual:'%s'",
                  FIELD_FORMAT_VERSION_0_9, formatVersion));
         }
         try {
            // Nested abstract types inside the descriptor are resolved through
            // EvdatixImplClassResolver.
            cd.setMetadata((TypeDescriptor) _jsonMapper.readValue(formatStr, TypeDescriptorImpl.class));
         } catch (Exception e) {
            throw new InternalException(String.format("Failed to parse as JSON; str:'%s'", formatStr), e);
         }
      }
      return cd;
   }
}
