/*
 * Creates each of the three JAXP factories lazily on first request and then returns that same
 * instance on every later call. One lock guards all three fields, so concurrent first calls cannot
 * create two factories of one kind.
 */
package com.vmware.cis.license.common.xml.impl;

import com.vmware.cis.license.common.xml.XmlEnvironment;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

public class DefaultXmlEnvironmentImpl implements XmlEnvironment {

	/**
	 * Shared by all three getters; reading each field while holding it also makes a factory
	 * created by another thread visible.
	 */
	private final Object _lock = new Object();
	private DocumentBuilderFactory _documentBuilderFactory;
	private XPathFactory _xpathFactory;
	private TransformerFactory _transformerFactory;
	
	public DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory xmlFactory = null;
		synchronized(_lock) {
			if (_documentBuilderFactory == null) {
				_documentBuilderFactory = DocumentBuilderFactory.newInstance();
			}
			xmlFactory = _documentBuilderFactory;
		}
		return xmlFactory;
	}

	public XPathFactory getXPathFactory() {
		XPathFactory xpathFactory = null;
		synchronized (_lock) {
			if (_xpathFactory == null) {
				_xpathFactory = XPathFactory.newInstance();
			}
			xpathFactory = _xpathFactory;
		}
		return xpathFactory;
	}
	
	public TransformerFactory getTransformerFactory() {
		TransformerFactory transformerFactory = null;
		synchronized (_lock) {
			if (_transformerFactory == null) {
				_transformerFactory = TransformerFactory.newInstance();
			}
			transformerFactory = _transformerFactory;
		}
		return transformerFactory;
	}

}
