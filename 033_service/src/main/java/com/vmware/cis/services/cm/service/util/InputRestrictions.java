/*
 * Enforces configured maximum lengths and counts on service-registration input. The constructor
 * loads the limits once from a classpath properties resource into a map keyed by field names such
 * as service.ownerid or endpoint.url. check walks a ServiceSpec field by field, then its
 * attributes, then its endpoints with their ssl trusts and data entries; checkId checks a lone id.
 * Fields with no configured limit pass unchecked, and attribute and endpoint-data keys and values
 * must also be non-blank. The first violation ends the walk by throwing InputRestrictionException
 * or BlankFieldException.
 */
package com.vmware.cis.services.cm.service.util;

import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceSpec;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Simple apparatus for limiting the sizes of the inputs to do checks
 *
 */
public final class InputRestrictions {

   private final Log _log = LogFactory.getLog(InputRestrictions.class);
   private static final String LIMIT_RESOURCE = "/input-limits.properties";
   private static final String UUID = "uuid";
   private static final String RESOURCEKEY = "resourcekey";
   private static final String OWNERID = "service.ownerid";
   private static final String VERSION = "service.version";
   private static final String ENDPOINTS = "service.endpoints";
   private static final String ATTRIBUTES = "service.attributes";
   private static final String CONTROLSCRIPT = "service.controlscript";
   private static final String ATTR_KEY = "service.attribute.key";
   private static final String ATTR_VALUE = "service.attribute.value";
   private static final String TYPE_PRODUCT = "servicetype.product";
   private static final String TYPE_TYPE = "servicetype.type";
   private static final String EP_URL = "endpoint.url";
   private static final String EP_TYPE = "endpoint.type";
   private static final String EP_PROTO = "endpoint.protocol";
   private static final String EP_SSLTRUST = "endpoint.ssltrust";
   private static final String EP_SSLTRUSTS = "endpoint.ssltrusts";
   private static final String EP_DATA = "endpoint.data";
   private static final String EP_DATA_KEY = "endpoint.data.key";
   private static final String EP_DATA_VALUE = "endpoint.data.value";

   /**
    * Filled only in the constructor; a key absent from the map means that field has no limit.
    */
   private HashMap<String, Integer> _limits;

   public static class InputRestrictionException extends Exception {
      /**
       * Cap on how much of the offending value is kept: a 300-character value is stored as its
       * first 256 characters plus "...".
       */
      private final static int MAX_VALUE = 256;
      private int _length;
      private String _field;
      private String _value;

      private String trimValue(String value) {
         if (value.length() > MAX_VALUE) {
            value = value.substring(0, MAX_VALUE) + "...";
         }
         return value;
      }

      /**
       * length is the configured limit that was exceeded, not the value's own length.
       */
      public InputRestrictionException(String field, int length, String value) {
         _field = field;
         _length = length;
         _value = trimValue(value);
      }

      /**
       * The message text exists only here; the exception itself is constructed without one.
       */
      public String getDefaultMessage() {
         return String.format(
               "Field %s cannot be longer than %d, value set to: %s",
               _field,
               _length,
               _value);
      }

      public String getField() {
         return _field;
      }

      public int getLength() {
         return _length;
      }

      public String getValue() {
         return _value;
      }
   }

   public static class BlankFieldException extends Exception {
      private String _field;
      private String _value;

      /**
       * The value is kept as given, untrimmed and possibly null.
       */
      public BlankFieldException(String field, String value) {
         super();
         _field = field;
         _value = value;
      }

      public String getDefaultMessage() {
         return String.format(
               "Field %s cannot be blank, value set to: '%s'",
               _field,
               _value);
      }

      public String getField() {
         return _field;
      }

      public String getValue() {
         return _value;
      }
   }

   public InputRestrictions() {
      InputStream is = null;
      Properties props = new Properties();
      try {
         is = this.getClass().getResourceAsStream(LIMIT_RESOURCE);
         // A missing resource gives a null stream, which Properties.load rejects with a
         // NullPointerException; that is logged and the instance carries on with no limits at all.
         props.load(is);
      } catch (Exception e) {
         _log.warn("Could not read input limit properties " + LIMIT_RESOURCE, e);
      } finally {
         IOUtils.closeQuietly(is);
      }

      // Capacity equal to the property count with load factor 1.0 holds every limit without
      // rehashing.
      _limits = new HashMap<String, Integer>(props.size(), 1.0f);
      for (String key : props.stringPropertyNames()) {
         String tmp = props.getProperty(key);
         try {
            Integer limit;
            try {
               limit = new Integer(tmp);
            } catch (NumberFormatException e) {
               // A non-numeric value is tried as the name of another property: with a=64 and b=a,
               // b also gets limit 64. If that lookup also fails, including when no such property
               // exists, the first NumberFormatException is rethrown.
               try {
                  limit = new Integer(props.getProperty(tmp));
               } catch (NumberFormatException x) {
                  throw e;
               }
            }
            _limits.put(key, limit);
            _log.debug(String.format(
                  "Configured input limit for %s to %d",
                  key,
                  limit));
         } catch (Exception e) {
            // A bad entry is skipped with a warning; the remaining limits still load.
            _log.warn(String.format(
                  "Could not process limit for %s: %s",
                  key,
                  tmp),
                  e);
         }
      }
   }

   /*
    * return the specified limit, or -1 for no limit
    */
   private int getLimit(String key) {
      int limit = -1;
      Integer tmp = _limits.get(key);
      if (tmp != null) {
         limit = tmp.intValue();
      } else {
         _log.debug("getLimit: No limit set for " + key);
      }
      return limit;
   }

   private void checkField(String value, String key)
         throws InputRestrictionException {
      int limit = getLimit(key);
      // A limit of zero or below disables the check, and a null value passes; with limit 36, a
      // 37-character value throws.
      if (limit > 0 && value != null) {
         if (value.length() > limit) {
            throw new InputRestrictionException(key, limit, value);
         }
         return;
      }
   }

   private void checkField(int value, String key)
         throws InputRestrictionException {
      int limit = getLimit(key);
      // Checks element counts: with limit 10, 11 endpoints throw with value "11"; a limit of 0 or
      // below, or none, allows any count.
      if (limit <= 0) {
         return;
      }
      if (value > limit) {
         throw new InputRestrictionException(key, limit, Integer.toString(value));
      }
   }

   public void checkId(String id) throws InputRestrictionException {
      // Shares the uuid limit with the group internal id and the host id in check.
      checkField(id, UUID);
   }

   public void check(ServiceSpec spec)
         throws InputRestrictionException, BlankFieldException {
      ServiceAttribute attrs[];
      ServiceEndPoint eps[];
      ServiceEndPointData epdata[];

      // Each string field is checked against its own key, except that the three resource keys
      // share one limit.
      checkField(spec.getOwnerId(), OWNERID);
      checkField(spec.getServiceVersion(), VERSION);
      checkField(spec.getServiceNameResourceKey(), RESOURCEKEY);
      checkField(spec.getServiceDescriptionResourceKey(), RESOURCEKEY);
      checkField(spec.getServiceGroupResourceKey(), RESOURCEKEY);
      checkField(spec.getServiceGroupInternalId(), UUID);
      checkField(spec.getHostId(), UUID);
      checkField(spec.getControlScriptPath(), CONTROLSCRIPT);
      // getServiceType must return a non-null type, since both of its ids are read here before any
      // attribute is examined.
      checkField(spec.getServiceType().getProductId(), TYPE_PRODUCT);
      checkField(spec.getServiceType().getTypeId(), TYPE_TYPE);

      attrs = spec.getServiceAttributes();
      if (attrs != null) {
         // The count is checked before any element, so an oversized array throws without
         // inspecting entries.
         checkField(attrs.length, ATTRIBUTES);
         for (int i = 0; i < attrs.length; i++) {
            String key = attrs[i].getKey();
            // Length is checked before blankness; a null key passes the length check and then
            // fails isBlank, giving a BlankFieldException with a null value.
            checkField(key, ATTR_KEY);
            if (StringUtils.isBlank(key)) {
               throw new BlankFieldException(ATTR_KEY, key);
            }

            String value = attrs[i].getValue();
            checkField(value, ATTR_VALUE);
            if (StringUtils.isBlank(value)) {
               // The key is added to the field name so the message shows which attribute had the
               // blank value.
               String field = String.format("%s for key %s", ATTR_VALUE, key);
               throw new BlankFieldException(field, value);
            }
         }
      }

      eps = spec.getServiceEndPoints();
      if (eps != null) {
         checkField(eps.length, ENDPOINTS);
         for (int i = 0; i < eps.length; i++) {
            // Each endpoint must have a URL and an endpoint type, as both are dereferenced here.
            checkField(eps[i].getUrl().toString(), EP_URL);
            checkField(eps[i].getEndPointType().getTypeId(), EP_TYPE);
            checkField(eps[i].getEndPointType().getEndPointProtocol(), EP_PROTO);

            // ssl trusts
            String[] ssls = eps[i].getSslTrust();
            if (ssls != null) {
               // A null trust array skips these checks; otherwise the count and each trust string
               // are limited.
               checkField(ssls.length, EP_SSLTRUSTS);
               for (int j = 0; j < ssls.length; j++) {
                  checkField(ssls[j], EP_SSLTRUST);
               }
            }

            // endpoint data
            epdata = eps[i].getEndPointData();
            if (epdata != null) {
               // Endpoint data follows the same rules as service attributes: a count limit, then
               // per entry the key length and non-blank key, then the value length and non-blank
               // value.
               checkField(epdata.length, EP_DATA);
               for (int j = 0; j < epdata.length; j++) {
                  String key = epdata[j].getKey();
                  checkField(key, EP_DATA_KEY);
                  if (StringUtils.isBlank(key)) {
                     throw new BlankFieldException(EP_DATA_KEY, key);
                  }

                  String value = epdata[j].getValue();
                  checkField(value, EP_DATA_VALUE);
                  if (StringUtils.isBlank(value)) {
                     String field = String.format("%s for key %s", EP_DATA_VALUE, key);
                     throw new BlankFieldException(field, value);
                  }
               }
            }
         }
      }
   }
}
