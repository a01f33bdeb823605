/*
 * Feeds properties text to ServiceSpecFactory.createServiceSpec and checks the ServiceSpec it
 * builds: service type, host and owner, indexed endpoints with data, trust and local url, the
 * health endpoint, and indexed attributes. specOf encodes the text in ISO-8859-1, the charset that
 * properties files use, so the test strings reach the factory as written.
 */
package com.vmware.cis.cm.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.cm.common.CommonEndPointDataKey;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceSpec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ServiceSpecFactoryTest {

   private static ServiceSpec specOf(String properties) throws Exception {
      return ServiceSpecFactory.createServiceSpec(
            new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1)));
   }

   @Test
   void buildsSpecFromPropertiesStream() throws Exception {
      // endpoint0 becomes eps[0] and health.url becomes eps[1]. serviceVersion is not asserted.
      // health.type.id is there to show that the file's type is ignored. attribute2 comes after a
      // gap at index 1.
      ServiceSpec spec = specOf(String.join("\n",
            "serviceType.product=com.acme",
            "serviceType.type=billing",
            "hostId=node1",
            "ownerId=billing-user",
            "serviceVersion=2.0",
            "endpoint0.url=https://node1:8443/billing/sdk",
            "endpoint0.type.protocol=vmomi",
            "endpoint0.type.id=com.acme.billing.sdk",
            "endpoint0.data0.key=realm",
            "endpoint0.data0.value=eu",
            "endpoint0.localurl=http://localhost:8080/billing/sdk",
            "endpoint0.ssltrust0=MIIB",
            "health.url=https://node1:8443/billing/health",
            "health.type.id=ignored",
            "attribute0.key=tier",
            "attribute0.value=gold",
            "attribute2.key=afterGap",
            "attribute2.value=lost"));

      assertEquals("com.acme", spec.getServiceType().getProductId());
      assertEquals("billing", spec.getServiceType().getTypeId());
      assertEquals("node1", spec.getHostId());
      assertEquals("billing-user", spec.getOwnerId());

      ServiceEndPoint[] eps = spec.getServiceEndPoints();
      // Two endpoints in all: the one numbered 0, then the health endpoint at index 1.
      assertEquals(2, eps.length);
      assertEquals("https://node1:8443/billing/sdk", eps[0].getUrl().toString());
      assertEquals("vmomi", eps[0].getEndPointType().getEndPointProtocol());
      assertEquals("com.acme.billing.sdk", eps[0].getEndPointType().getTypeId());
      // The trust entry comes back as the same string; nothing here parses it.
      assertArrayEquals(new String[] { "MIIB" }, eps[0].getSslTrust());
      // The local url is added as one more endpoint data entry.
      assertEquals(2, eps[0].getEndPointData().length);
      assertEquals("realm", eps[0].getEndPointData()[0].getKey());
      assertEquals("eu", eps[0].getEndPointData()[0].getValue());
      // The local url entry follows the entries read from data0 onward, so data0 keeps index 0 and
      // the local url lands at index 1.
      assertEquals(CommonEndPointDataKey.LOCAL_URL.endPointDataKey(), eps[0].getEndPointData()[1].getKey());
      assertEquals("http://localhost:8080/billing/sdk", eps[0].getEndPointData()[1].getValue());
      // The health endpoint gets the common health type whatever the file says.
      assertEquals(CommonEndPointType.HEALTH_STATUS.endPointType().getTypeId(),
            eps[1].getEndPointType().getTypeId());
      assertEquals(CommonEndPointType.HEALTH_STATUS.endPointType().getEndPointProtocol(),
            eps[1].getEndPointType().getEndPointProtocol());

      // Attributes stop at the first missing index.
      assertEquals(1, spec.getServiceAttributes().length);
      assertEquals("tier", spec.getServiceAttributes()[0].getKey());
      assertEquals("gold", spec.getServiceAttributes()[0].getValue());
   }

   @Test
   void localUrlOverridesLocalUrlDataEntry() throws Exception {
      // Both a data entry under the local url key and an endpoint0.localurl line set the same key.
      // The expected result is one entry holding the localurl value.
      ServiceSpec spec = specOf(String.join("\n",
            "endpoint0.url=https://node1/x",
            "endpoint0.data0.key=" + CommonEndPointDataKey.LOCAL_URL.endPointDataKey(),
            "endpoint0.data0.value=http://localhost/old",
            "endpoint0.localurl=http://localhost/new"));

      ServiceEndPoint ep = spec.getServiceEndPoints()[0];
      // A length of 1 shows the factory replaced the old entry instead of adding a second one
      // under the same key.
      assertEquals(1, ep.getEndPointData().length);
      assertEquals("http://localhost/new", ep.getEndPointData()[0].getValue());
   }
}
