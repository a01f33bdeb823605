package com.vmware.cis.service.common.jaxb.serviceconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB binding for the type "action": a text value with a required "id" attribute.
 * 
 * @see ActionId
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action", propOrder = {
    "value"
})
public class Action {

    // The element's text content. Because the type binds its text this way, it can carry only
    // attributes besides it, never child elements.
    @XmlValue
    protected String value;
    // Written as the "id" attribute in the lexical forms given by ActionId. A null id leaves the
    // attribute out when marshalled.
    @XmlAttribute(name = "id", required = true)
    protected ActionId id;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link ActionId }
     *     
     */
    public ActionId getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionId }
     *     
     */
    public void setId(ActionId value) {
        this.id = value;
    }

}
