/*
 * Converts between JAXB-bound objects and XML, and can validate against an XML Schema loaded from
 * the class path or from a caller-supplied stream. Marshalling and unmarshalling both take their
 * JAXBContext from a static cache keyed by the bound class, so a class's context is normally built
 * once and then shared. Unmarshalling first parses the input into a DOM, with external entities
 * and external DTD loading turned off. It then hands that DOM to an unmarshaller that carries the
 * schema, so validation happens during binding. Schema streams opened from the class path are
 * closed once the schema has been built.
 */
package com.vmware.cis.license.server.common.sso.servlet;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Class that is used to perform marshalling and unmarshalling XML.
 */
public class JaxbUtil {

    private static Log _log = LogFactory.getLog(JaxbUtil.class.getName());
    /**
     * Contexts keyed by bound class. Entries are never removed, so the map grows with the number
     * of distinct classes handled. ConcurrentHashMap lets concurrent callers read and add without
     * locking.
     */
    private static final ConcurrentHashMap<Class, JAXBContext> _jaxbCtxMap = new ConcurrentHashMap<Class, JAXBContext>();

    public static <T> void marshal(Writer w, T obj,
                                    String schemaFile) throws JAXBException,
                                                              SAXException,
                                                              IOException {

        // The context is chosen by the runtime class of obj, not by T, so a subclass instance gets
        // its own cached context. A null obj fails here with NullPointerException.
        Marshaller marshaller = createMarshaller(obj.getClass(), schemaFile);
        marshaller.marshal(obj, w);
        // Flushes so buffered output reaches the target, but leaves the writer open; closing it is
        // the caller's job.
        w.flush();
    }

    public static <T> T unmarshal(InputStream in, Class<T> klass,
                                  String schemaFile) throws JAXBException, SAXException,
                                                            ParserConfigurationException,
                                                            IOException {
        Unmarshaller unmarshaller = createUnmarshaller(klass, schemaFile);
        // Parsing to a DOM first lets the hardened parser settings apply before any JAXB
        // processing; the schema, if one was given, is checked when the unmarshaller reads this
        // DOM.
        Document document = getXMLDocumentFromInputStream(in);
        // The cast is unchecked because of erasure, so a root element of another type surfaces as
        // ClassCastException only where the caller uses the result.
        return (T) unmarshaller.unmarshal(document);
    }

    public static <T> T unmarshalWithSchemaStream(InputStream in, Class<T> klass, InputStream schemaStream)
            throws JAXBException, SAXException, IOException, ParserConfigurationException {
        Unmarshaller unmarshaller = createUnmarshallerWithSchemaStream(klass, schemaStream);
        Document document = getXMLDocumentFromInputStream(in);
        return (T) unmarshaller.unmarshal(document);
    }

    public static Marshaller createMarshaller(Class classToBeBound,
                                               String schemaFile) throws JAXBException,
                                                                         SAXException {
        JAXBContext jc = getJaxbContext(classToBeBound);
        Marshaller marshaller = jc.createMarshaller();
        // A null schemaFile means no validation. A non-null name is looked up as a class-path
        // resource on every call, because schemas are not cached.
        if (schemaFile != null) {
            marshaller.setSchema(getXmlSchema(schemaFile));
        }
        return marshaller;
    }

    public static Unmarshaller createUnmarshaller(Class classToBeBound,
                                String schemaFile) throws JAXBException, SAXException {
        ClassLoader classLoader = JaxbUtil.class.getClassLoader();
        InputStream resourceAsStream = null;
        // When schemaFile is null, the class loader is null, or the resource is not found, the
        // stream stays null and the unmarshaller is returned without a schema, so input is bound
        // without validation.
        if (classLoader != null && schemaFile != null) {
            resourceAsStream = classLoader.getResourceAsStream(schemaFile);
        }
        try {
            return createUnmarshallerWithSchemaStream(classToBeBound, resourceAsStream);
        } finally {
            // The schema is fully built inside the try before the stream is closed, so closing
            // here does not affect the returned unmarshaller.
            closeResource(resourceAsStream);
        }
    }

    public static Unmarshaller createUnmarshallerWithSchemaStream(Class classToBeBound, InputStream schemaStream)
            throws JAXBException, SAXException {
        JAXBContext jc = getJaxbContext(classToBeBound);
        Unmarshaller unmarshaller = jc.createUnmarshaller();

        // A null stream skips validation; a non-null stream is read here but not closed, so the
        // caller keeps ownership of it.
        if (schemaStream != null) {
            unmarshaller.setSchema(getXmlSchema(schemaStream));
        }
        return unmarshaller;
    }

    /**
     * Tolerates null. An IOException is logged at warn level and swallowed, so a failed close in a
     * finally block never replaces the result or exception of its try block.
     */
    public static void closeResource(Closeable resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (IOException ignored) {
            if (_log.isWarnEnabled()) {
                _log.warn("Failed to close resource.", ignored);
            }
        }
    }

    /**
     * Looks for the class from a map of already bound ones, and if not found,
     * will create a new context and add it to the map.
     *
     * @param classToBeBound
     *            Class to be bound.
     * @return JAXBContext
     * @throws JAXBException if something goes wrong
     */
    private static JAXBContext
            getJaxbContext(Class classToBeBound) throws JAXBException {
        JAXBContext jc = _jaxbCtxMap.get(classToBeBound);
        // Check-then-create is not atomic. Two threads that miss at the same time may each build a
        // context; putIfAbsent keeps the first one in the map, while each caller returns the one
        // it built.
        if (jc == null) {
            jc = JAXBContext.newInstance(classToBeBound);
            _jaxbCtxMap.putIfAbsent(classToBeBound, jc);
        }
        return jc;
    }

    /**
     * Get the {@link Schema} from the file
     *
     * @param schemaFile File containing the contents of the schema
     * @return Schema created from schemaFile
     * @throws SAXException if something happens during schema creation
     */
    private static Schema getXmlSchema(String schemaFile) throws SAXException {
        // The name is resolved by this class's loader, so the schema must be on that loader's
        // class path and is given without a leading slash.
        ClassLoader classLoader =
                JaxbUtil.class.getClassLoader();
        InputStream resourceAsStream = null;
        if (classLoader != null) {
            resourceAsStream = classLoader.getResourceAsStream(schemaFile);
        }
        try {
            return getXmlSchema(resourceAsStream);
        } finally {
            closeResource(resourceAsStream);
        }
    }

    /**
     * Get the {@link Schema} from the provided stream
     *
     * @param schemaStream Stream containing the contents of the schema
     * @return Schema created from schemaStream
     * @throws SAXException if something happens during schema creation
     */
    private static Schema getXmlSchema(InputStream schemaStream) throws SAXException {
        // A fresh factory is created on each call; SchemaFactory instances are not thread-safe, so
        // sharing one across callers of these static methods would need locking.
        SchemaFactory schemaFactory =
                SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        StreamSource source = new StreamSource(schemaStream);
        return schemaFactory.newSchema(source);
    }

    private static Document getXMLDocumentFromInputStream(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Secure processing limits entity expansion and similar resource use. The two SAX features
        // stop external general and parameter entities from being resolved, and
        // setExpandEntityReferences(false) keeps entity references from being expanded. A parser
        // that lacks one of these features throws ParserConfigurationException here rather than
        // ignoring the setting.
        documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setExpandEntityReferences(false);
        // The parser does not validate against or load an external DTD; schema validation, if
        // any, is done by the unmarshaller.
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        documentBuilderFactory.setValidating(false);
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        return db.parse(in);
    }
}
