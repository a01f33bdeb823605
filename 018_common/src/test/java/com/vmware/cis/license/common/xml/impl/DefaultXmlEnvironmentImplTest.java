/*
 * Checks that DefaultXmlEnvironmentImpl's factories work together: a builder parses a document,
 * XPath queries it, and a transformer writes it out.
 */
package com.vmware.cis.license.common.xml.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DefaultXmlEnvironmentImplTest {

   @Test
   void sharedFactoriesParseQueryAndWriteXml() throws Exception {
      DefaultXmlEnvironmentImpl env = new DefaultXmlEnvironmentImpl();
      // The builder factory is one shared instance, returned again on each call.
      assertSame(env.getDocumentBuilderFactory(), env.getDocumentBuilderFactory());

      Document doc = env.getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(
            "<usage><asset id=\"host-1\" cpus=\"4\"/><asset id=\"host-2\" cpus=\"8\"/></usage>"
                  .getBytes(StandardCharsets.UTF_8)));
      // XPath sums the cpus attributes, 4 + 8, and evaluate returns the number as the string "12".
      assertEquals("12", env.getXPathFactory().newXPath().evaluate("sum(/usage/asset/@cpus)", doc));

      StringWriter out = new StringWriter();
      env.getTransformerFactory().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
      // The expected text lists cpus before id, the reverse of the source, so the check depends on
      // the serializer's attribute order.
      assertTrue(out.toString().contains("<asset cpus=\"8\" id=\"host-2\"/>"));
   }
}
