package com.vmware.cis.service.common.jaxb.serviceconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the type "errorMessage": a message key with optional default message,
 * parameter, service flag and a list of arguments.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorMessage", propOrder = {
    "args"
})
public class ErrorMessage {

    // This field has no annotation, so under field access each entry is written as an "args"
    // element, in list order. The declared type is Object, so every entry must be of a type the
    // JAXB context can marshal.
    protected List<Object> args;
    // Marshalling reads and writes these attributes straight from the fields, not through the
    // accessors below.
    @XmlAttribute(name = "messageKey", required = true)
    protected String messageKey;
    @XmlAttribute(name = "defaultMessage")
    protected String defaultMessage;
    @XmlAttribute(name = "param")
    protected String param;
    // A null here leaves the attribute out, and the getter then returns null rather than false.
    @XmlAttribute(name = "cmServiceId")
    protected Boolean cmServiceId;

    /**
     * Gets the value of the args property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the list 
     * will be present inside the JAXB object. This is why there 
     * is not a <CODE>set</CODE> method for the args property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArgs().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Object }
     * 
     */
    public List<Object> getArgs() {
        // The list is created on first access so callers never get null. An untouched list writes
        // no "args" elements.
        if (args == null) {
            args = new ArrayList<Object>();
        }
        return this.args;
    }

    /**
     * Gets the value of the messageKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Sets the value of the messageKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageKey(String value) {
        this.messageKey = value;
    }

    /**
     * Gets the value of the defaultMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultMessage() {
        return defaultMessage;
    }

    /**
     * Sets the value of the defaultMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultMessage(String value) {
        this.defaultMessage = value;
    }

    /**
     * Gets the value of the param property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParam() {
        return param;
    }

    /**
     * Sets the value of the param property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParam(String value) {
        this.param = value;
    }

    /**
     * Gets the value of the cmServiceId property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCmServiceId() {
        return cmServiceId;
    }

    /**
     * Sets the value of the cmServiceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCmServiceId(Boolean value) {
        this.cmServiceId = value;
    }

}
