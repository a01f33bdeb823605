package com.vmware.cis.service.common.jaxb.servicecontrol;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This Java class contains factory methods for creating the service control
 * request and response objects bound from XML.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * This registry lets a JAXBContext built from the package name find the request, response and
     * action types.
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ServiceControlResponse}
     */
    public ServiceControlResponse createServiceControlResponse() {
        return new ServiceControlResponse();
    }

    /**
     * Create an instance of {@link ServiceControlRequest}
     */
    public ServiceControlRequest createServiceControlRequest() {
        return new ServiceControlRequest();
    }

    /**
     * Create an instance of {@link Action}
     */
    public Action createAction() {
        return new Action();
    }

}
