package com.vmware.cis.service.common.jaxb.serviceconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the type "resourceResult": values, attributes and error messages
 * for one resource, with the required "success" and "resourceKey" attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceResult", propOrder = {
    "values",
    "attributes",
    "errorMessages"
})
public class ResourceResult {

    // Written in propOrder sequence: all "values" elements, then all "attributes", then all
    // "errorMessages". An empty or null list writes none.
    protected List<KeyValue> values;
    protected List<KeyValue> attributes;
    protected List<ErrorMessage> errorMessages;
    // This is a primitive, so the attribute is always written. When it is absent on unmarshal, it
    // reads as false.
    @XmlAttribute(name = "success", required = true)
    protected boolean success;
    @XmlAttribute(name = "resourceKey", required = true)
    protected String resourceKey;

    /**
     * Gets the value of the values property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the values property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValues().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyValue }
     * 
     * 
     */
    public List<KeyValue> getValues() {
        // Created on first access. The getters for attributes and errorMessages follow the same
        // rule, so none of the three ever returns null.
        if (values == null) {
            values = new ArrayList<KeyValue>();
        }
        return this.values;
    }

    /**
     * Gets the value of the attributes property.
     * 
     * @return
     *     the live list of {@link KeyValue }
     *     
     */
    public List<KeyValue> getAttributes() {
        if (attributes == null) {
            attributes = new ArrayList<KeyValue>();
        }
        return this.attributes;
    }

    /**
     * Gets the value of the errorMessages property.
     * 
     * @return
     *     the live list of {@link ErrorMessage }
     *     
     */
    public List<ErrorMessage> getErrorMessages() {
        if (errorMessages == null) {
            errorMessages = new ArrayList<ErrorMessage>();
        }
        return this.errorMessages;
    }

    /**
     * Gets the value of the success property.
     * 
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Sets the value of the success property.
     * 
     */
    public void setSuccess(boolean value) {
        this.success = value;
    }

    /**
     * Gets the value of the resourceKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResourceKey() {
        return resourceKey;
    }

    /**
     * Sets the value of the resourceKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResourceKey(String value) {
        this.resourceKey = value;
    }

}
