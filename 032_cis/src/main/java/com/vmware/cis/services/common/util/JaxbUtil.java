package com.vmware.cis.services.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/*
 * JAXB utility.
 */
public class JaxbUtil {
    /* Jaxbcontext hashmap for reuse */
    private static final ConcurrentHashMap<Class, JAXBContext> _jaxbCtxMap = new ConcurrentHashMap<Class, JAXBContext>();
    /**
     * Declared before the static block because disableSchemaFactoryProperty logs through it during
     * class initialisation.
     */
    private static final Log _log = LogFactory.getLog(JaxbUtil.class);

    /**
     * Create XMLSchema factory object.
     *
     * Looks up factory implementation via JVM default look-up approach:
     *    1. System property javax.xml.validation.SchemaFactory:http://www.w3.org/2001/XMLSchema
     *    2. $java.home/lib/jaxp.properties file
     */
    private static final SchemaFactory SCHEMA_FACTORY = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

    static{
        // Static initialisers run in textual order, so SCHEMA_FACTORY already exists here. Both
        // properties are set before any schema is built from it.
        disableSchemaFactoryProperty("http://javax.xml.XMLConstants/property/accessExternalDTD");
        disableSchemaFactoryProperty("http://javax.xml.XMLConstants/property/accessExternalSchema");
    }

    /**
     * An unsupported property is logged as a warning rather than thrown, so the class still loads
     * and the factory is used without that setting.
     */
    private static void disableSchemaFactoryProperty(String property) {
        try{
            SCHEMA_FACTORY.setProperty(property, "");
        }catch(SAXNotSupportedException | SAXNotRecognizedException e){
            _log.warn(SCHEMA_FACTORY.getClass() + " does not support disabling " + property, e);
        }

    }

    /**
     * Marshalls the given object into the given out Writer with
     * given schema. Stream is flushed on return.
     * @param w target writer
     * @param obj object to be marshalled as xml
     * @param schemaFile name of the schema file to be used for xml validation
     * @throws JAXBException on marshall errors
     * @throws SAXException if cannot parse schema
     * @throws IOException if cannot flush
     */
    public static <T> void marshal(Writer w,
                                   T obj,
                                   String schemaFile)
                                   throws JAXBException, SAXException, IOException {
        // The context and marshaller are built for the runtime class of obj, not for T. A null obj
        // fails here.
        Marshaller marshaller = JaxbUtil.createMarshaller( obj.getClass(), schemaFile);
        marshaller.marshal( obj, w);
        // The writer is flushed but not closed; the caller keeps ownership of it.
        w.flush();
    }

    /**
     * Unmarshall the given InputStream into an object of given class, and schema.
     * @param in input stream containing xml form
     * @param klass desired class of the return object
     * @param schemaFile name of the schema file to be used for xml validation
     *        null if no validation needed against schema.
     * @return resultant unmarshal object
     * @throws JAXBException on unmarshalling errors
     * @throws SAXException if cannot parse schema
     */
    public static <T> T unmarshal(InputStream in,
                                  Class<T> klass,
                                  String schemaFile)
                                  throws JAXBException, SAXException {
        Unmarshaller unmarshaller = createUnmarshaller(klass, schemaFile);
        // The cast to T is unchecked. A root object of a different type is only detected where the
        // caller uses the result.
        return (T)unmarshaller.unmarshal(in);
    }

    /**
     * Unmarshall the given InputStream into an object of given class, and a stream of schema.
     * @param in input stream containing xml form
     * @param klass desired class of the return object
     * @param schemaStream InputStream of schema file to be used for xml validation
     *        null if no validation needed against schema.
     * @return resultant unmarshal object
     * @throws JAXBException on unmarshalling errors
     * @throws SAXException if cannot parse schema
     */
    public static <T> T unmarshalWithSchemaStream(InputStream in,
                                                  Class<T> klass,
                                                  InputStream schemaStream)
                                                  throws JAXBException, SAXException {
        Unmarshaller unmarshaller = createUnmarshallerWithSchemaStream(klass, schemaStream);
        return (T)unmarshaller.unmarshal(in);
    }

    /**
     * Creates JAXB Marshaller object for the given persistent class.
     * This method reuses JAXBContext. Marshaller creation is not thread safe.
     *
     * @param classToBeBound persistent class
     * @param schemaFile name of the schema file to be used for xml validation
     *        May be null, in which case, no validation is done.
     * @return Marshaller
     * @throws JAXBException on marshaller creation error
     * @throws SAXException on schema parse error
     */
    public static Marshaller createMarshaller(Class classToBeBound, String schemaFile)
                                              throws JAXBException, SAXException {
        JAXBContext jc = getJaxbContext(classToBeBound);
        Marshaller marshaller = jc.createMarshaller();
        if (schemaFile != null) {
            // A new Schema is parsed from the resource on every call; only JAXB contexts are
            // cached.
            marshaller.setSchema(getXmlSchema(schemaFile));
        }
        return marshaller;
    }

    /**
     * Creates JAXB Unmarshaller object for the given persistent class.
     * This method reuses JAXBContext. Unmarshaller creation is not thread safe.
     *
     * @param classToBeBound persistent class
     * @param schemaFile name of the schema file to be used for xml validation
     *        May be null, in which case, no validation is done.
     * @return Unmarshaller
     * @throws JAXBException on unmarshaller creation error
     * @throws SAXException on schema parsing error
     */
    public static Unmarshaller createUnmarshaller(Class classToBeBound, String schemaFile)
                                                  throws JAXBException, SAXException {
        // getResourceAsStream returns null for a name that is not on the class path. The call
        // below then treats it as no schema, so no validation is done.
        InputStream schemaStream = schemaFile == null ? null : JaxbUtil.class.getClassLoader().getResourceAsStream( schemaFile);
        try {
            return JaxbUtil.createUnmarshallerWithSchemaStream(classToBeBound, schemaStream);
        } finally {
            closeQuietly(schemaStream);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                _log.warn("Failed to close schema stream", e);
            }
        }
    }

    /**
     * Creates JAXB Unmarshaller object for the given persistent class.
     * This method reuses JAXBContext. Unmarshaller creation is not thread safe.
     *
     * @param classToBeBound persistent class
     * @param schemaStream input stream of the schema file to be used to validate xml
     *        May be null, in which case, no validation is done.
     * @return Unmarshaller
     * @throws JAXBException on unmarshaller creation error
     * @throws SAXException on schema parsing error
     */
    public static Unmarshaller createUnmarshallerWithSchemaStream(Class classToBeBound, InputStream schemaStream)
                                                                  throws JAXBException, SAXException {
        JAXBContext jc = getJaxbContext(classToBeBound);
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        if (schemaStream != null) {
            unmarshaller.setSchema(getXmlSchema(schemaStream));
        }
        return unmarshaller;
    }

    /* Get the jaxbcontext of this class and cached */
    private static JAXBContext getJaxbContext( Class classToBeBound)
                                               throws JAXBException {
        // Plain get followed by putIfAbsent: two threads may each build a context for the same
        // class. The first one stored is reused by later calls, and a thread whose put lost
        // returns its own equivalent instance.
        JAXBContext jc = _jaxbCtxMap.get( classToBeBound);
        if ( jc == null){
            jc = JAXBContext.newInstance( classToBeBound);
            _jaxbCtxMap.putIfAbsent( classToBeBound, jc);
        }

        return jc;

    }

    /*
     * Reads the schema file stream to generate schema obj
     */
    private static Schema getXmlSchema( String schemaFile)
                                        throws SAXException {
        // Resolved through JaxbUtil's class loader, so the schema must be visible to that loader,
        // not only to the caller's.
        InputStream schemFileStream = JaxbUtil.class.getClassLoader().getResourceAsStream( schemaFile);
        try {
            return getXmlSchema(schemFileStream);
        } finally {
            closeQuietly(schemFileStream);
        }
    }

    private static Schema getXmlSchema(InputStream schemaStream) throws SAXException {
        StreamSource source = new StreamSource( schemaStream);
        // Every schema is built by the one shared factory configured in the static block.
        synchronized (SCHEMA_FACTORY) {
            return SCHEMA_FACTORY.newSchema(source);
        }
    }
}
