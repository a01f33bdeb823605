/*
 * Supplies the JAXP factories used for DOM parsing, XPath evaluation and XML transformation.
 */
package com.vmware.cis.license.common.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

public interface XmlEnvironment {
	DocumentBuilderFactory getDocumentBuilderFactory();
	XPathFactory getXPathFactory();
	TransformerFactory getTransformerFactory();
}
