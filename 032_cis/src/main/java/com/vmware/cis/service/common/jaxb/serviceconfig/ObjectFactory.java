package com.vmware.cis.service.common.jaxb.serviceconfig;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content class
 * in the com.vmware.cis.service.common.jaxb.serviceconfig package.
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.vmware.cis.service.common.jaxb.serviceconfig
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ServiceConfigRequest }
     * 
     */
    public ServiceConfigRequest createServiceConfigRequest() {
        // Each method only calls the no-argument constructor. The registry lets a JAXBContext
        // built from the package name find every bound type of this package.
        return new ServiceConfigRequest();
    }

    /**
     * Create an instance of {@link Action }
     * 
     */
    public Action createAction() {
        return new Action();
    }

    /**
     * Create an instance of {@link ResourceRequest }
     * 
     */
    public ResourceRequest createResourceRequest() {
        return new ResourceRequest();
    }

    /**
     * Create an instance of {@link ServiceConfigResponse }
     * 
     */
    public ServiceConfigResponse createServiceConfigResponse() {
        return new ServiceConfigResponse();
    }

    /**
     * Create an instance of {@link ResourceResult }
     * 
     */
    public ResourceResult createResourceResult() {
        return new ResourceResult();
    }

    /**
     * Create an instance of {@link KeyValue }
     * 
     */
    public KeyValue createKeyValue() {
        return new KeyValue();
    }

    /**
     * Create an instance of {@link ErrorMessage}
     */
    public ErrorMessage createErrorMessage() {
        // ErrorMessage is listed here as well, so it is known to the context directly and not only
        // through ResourceResult.
        return new ErrorMessage();
    }

}
