package com.vmware.cis.service.common.jaxb.serviceconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the root element "serviceConfigRequest": an action and the
 * resource requests it applies to, for the service named by "serviceId".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "action",
    "request"
})
@XmlRootElement(name = "serviceConfigRequest")
public class ServiceConfigRequest {

    // The empty type name makes this an anonymous type of the root element. Marshalling reads the
    // fields directly, so a null action is simply left out even though it is marked required.
    @XmlElement(required = true)
    protected Action action;
    // Each entry becomes a "request" element after the "action" element. An empty list writes
    // none, despite the required flag.
    @XmlElement(required = true)
    protected List<ResourceRequest> request;
    @XmlAttribute(name = "schemaVersion", required = true)
    protected String schemaVersion;
    @XmlAttribute(name = "serviceId", required = true)
    protected String serviceId;

    /**
     * Gets the value of the action property.
     * 
     * @return
     *     possible object is
     *     {@link Action }
     *     
     */
    public Action getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     * 
     * @param value
     *     allowed object is
     *     {@link Action }
     *     
     */
    public void setAction(Action value) {
        this.action = value;
    }

    /**
     * Gets the value of the request property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the request property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRequest().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResourceRequest }
     * 
     * 
     */
    public List<ResourceRequest> getRequest() {
        // Created on first access as in the other bound types. Requests are added through the
        // returned live list.
        if (request == null) {
            request = new ArrayList<ResourceRequest>();
        }
        return this.request;
    }

    /**
     * Gets the value of the schemaVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchemaVersion() {
        // The "1.0" fallback applies only when the field is read through this getter. The
        // marshaller uses the field, so an unset version is written with no schemaVersion
        // attribute; call setSchemaVersion to have it written.
        if (schemaVersion == null) {
            return "1.0";
        } else {
            return schemaVersion;
        }
    }

    /**
     * Sets the value of the schemaVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchemaVersion(String value) {
        this.schemaVersion = value;
    }

    /**
     * Gets the value of the serviceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Sets the value of the serviceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServiceId(String value) {
        this.serviceId = value;
    }

}
