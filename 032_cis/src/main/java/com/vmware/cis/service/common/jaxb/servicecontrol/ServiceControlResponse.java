package com.vmware.cis.service.common.jaxb.servicecontrol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the root element "serviceControlResponse": the script's exit code,
 * whether it timed out, and its message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "exitCode",
    "timedout",
    "scriptMessage"
})
@XmlRootElement(name = "serviceControlResponse")
public class ServiceControlResponse {

    // Primitives are always written, and they default to 0 and false when their elements are
    // absent. A missing exit code therefore reads as 0.
    protected int exitCode;
    protected boolean timedout;
    // A null message leaves out the "scriptMessage" element.
    protected String scriptMessage;
    @XmlAttribute(name = "schemaVersion", required = true)
    protected String schemaVersion;

    /**
     * Gets the value of the exitCode property.
     * 
     */
    public int getExitCode() {
        return exitCode;
    }

    /**
     * Sets the value of the exitCode property.
     * 
     */
    public void setExitCode(int value) {
        this.exitCode = value;
    }

    /**
     * Gets the value of the timedout property.
     * 
     */
    public boolean isTimedout() {
        return timedout;
    }

    /**
     * Sets the value of the timedout property.
     * 
     */
    public void setTimedout(boolean value) {
        this.timedout = value;
    }

    /**
     * Gets the value of the scriptMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScriptMessage() {
        return scriptMessage;
    }

    /**
     * Sets the value of the scriptMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScriptMessage(String value) {
        this.scriptMessage = value;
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
        // Falls back to "1.0" only in this getter. Until setSchemaVersion is called, the
        // marshalled element has no schemaVersion attribute.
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

}
