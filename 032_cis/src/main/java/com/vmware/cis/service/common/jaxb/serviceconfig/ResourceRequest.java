package com.vmware.cis.service.common.jaxb.serviceconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the type "resourceRequest": key/value lists to add and to update
 * for the resource named by the required "resourceKey" attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceRequest", propOrder = {
    "add",
    "update"
})
public class ResourceRequest {

    // Under field access these lists are written as repeated "add" elements followed by repeated
    // "update" elements, in the order propOrder fixes.
    protected List<KeyValue> add;
    protected List<KeyValue> update;
    // A null key leaves the attribute out. The required flag shapes only a generated schema and is
    // not checked while marshalling.
    @XmlAttribute(name = "resourceKey", required = true)
    protected String resourceKey;

    /**
     * Gets the value of the add property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the add property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdd().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyValue }
     * 
     * 
     */
    public List<KeyValue> getAdd() {
        // Created on first access, so this getter never returns null. The same instance is
        // returned each time, so additions go into this object. An untouched list marshals to
        // nothing.
        if (add == null) {
            add = new ArrayList<KeyValue>();
        }
        return this.add;
    }

    /**
     * Gets the value of the update property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the update property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUpdate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyValue }
     * 
     * 
     */
    public List<KeyValue> getUpdate() {
        if (update == null) {
            update = new ArrayList<KeyValue>();
        }
        return this.update;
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
