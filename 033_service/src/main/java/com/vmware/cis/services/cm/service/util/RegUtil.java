package com.vmware.cis.services.cm.service.util;

import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.cm.common.CommonServiceAttributeKey;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.sso.client.util.codec.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * Utility class that makes it easy to find endpoints
 * of certain type.
 */
public class RegUtil {

   /**
    * Find first SEP of common service endpoint type.
    * @param endPoints all endpoints
    * @param type
    * @return first SEP of common endpoint type.
    */
   static public ServiceEndPoint findFirstEndPointOfType(ServiceEndPoint[] endPoints,
                                                         CommonEndPointType type) {
      // Delegates to the ServiceEndPointType overload, so "first" and matching follow the same
      // rules there.
      return findFirstEndPointOfType(endPoints, type.endPointType());
   }
   
   /**
    * Find first SEP of common service endpoint type.
    * @param endPoints all endpoints
    * @param type
    * @return first SEP of specified type
    */
   static public ServiceEndPoint findFirstEndPointOfType(ServiceEndPoint[] endPoints,
                                                         ServiceEndPointType type) {
      // Matching runs over the whole array, even though only the first match is used.
      ServiceEndPoint [] result = findEndPointsOfType(endPoints, type);
      // An empty result is reported as null rather than as an exception.
      return result.length > 0 ? result[0] : null;
   }

   /**
    * Find SEPs of common service endpoint type.
    * @param endPoints all endpoints
    * @param type
    * @return all EndPoints of specified type
    */
   static public ServiceEndPoint[] findEndPointsOfType(ServiceEndPoint[] endPoints,
                                                       CommonEndPointType type) {
      return findEndPointsOfType(endPoints, type.endPointType());
   }

   /**
    * Find SEPs of common service endpoint type.
    * @param endPoints all endpoints
    * @param type
    * @return all EndPoints of specified type
    */
   static public ServiceEndPoint[] findEndPointsOfType(ServiceEndPoint[] endPoints,
                                                       ServiceEndPointType type) {
      ArrayList<ServiceEndPoint> result = new ArrayList<ServiceEndPoint>();

      // The endpoints array must be non-null. Each endpoint must also carry a type, because
      // isEqualEndPointType dereferences it.
      for (ServiceEndPoint ep : endPoints) {
         ServiceEndPointType epType = ep.getEndPointType();
         if (isEqualEndPointType(epType, type)) {
            result.add(ep);
         }
      }

      // Matches keep their order from the input array, so "first" means first in the caller's
      // array. With no match the result is an empty array, never null.
      return result.toArray(new ServiceEndPoint[result.size()]);
   }


   /**
    * Return true if SEP's are equal.
    * Compares the endpoint protocol and the type id.
    * @param type1
    * @param type2
    * @return True if equals.
    */
   static public boolean isEqualEndPointType(ServiceEndPointType type1,
                                             ServiceEndPointType type2) {
      // Both types must have a protocol and type id; a null on type1 throws NullPointerException.
      // Any other fields of the type are not compared.
      return (type1.getEndPointProtocol().equals(type2.getEndPointProtocol()))
         && (type1.getTypeId().equals(type2.getTypeId()));
   }

   /**
    * Convert the base64 encoded certificates to x509 certificates.
    * @param base64Cert
    * @return X509 certificate.
    * @throws CertificateException
    */
   public static X509Certificate decodeBase64Certificate(String base64Cert) throws CertificateException {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // The decoded bytes must hold exactly the encoding of one certificate. Anything the factory
      // cannot parse surfaces as CertificateException.
      byte[] certBytes = Base64.decodeBase64(base64Cert);
      return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certBytes));
   }

   /**
    * Returns the value of the first attribute whose key maps to the given key. Returns null when
    * either argument is null or nothing matches.
    */
   public static String getServiceAttributes(CommonServiceAttributeKey serviceAttributeKey, ServiceAttribute[] attributes) {
      if (attributes == null || serviceAttributeKey == null) {
         return null;
      }

      for (ServiceAttribute attribute : attributes) {
         // Keys that map to no common key cannot equal the requested key, so they are skipped
         // rather than failing.
         if (serviceAttributeKey.equals(CommonServiceAttributeKey.getCommonServiceAttributeKey(attribute.getKey()))) {
            return attribute.getValue();
         }
      }
      return null;
   }
}
