package com.vmware.cis.cm.common.jaxb.healthstatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding of the health status document a service serves on its health endpoint: a status
 * code and the messages that explain it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "status",
    "message"
})
@XmlRootElement(name = "healthStatus")
public class HealthStatus {

    @XmlElement(required = true)
    protected String status;
    protected List<HealthMessage> message;
    @XmlAttribute(name = "schemaVersion", required = true)
    protected String schemaVersion;

    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * The live list of messages; add to it to add messages.
     */
    public List<HealthMessage> getMessage() {
        if (message == null) {
            message = new ArrayList<HealthMessage>();
        }
        return this.message;
    }

    public void setSchemaVersion(String value) {
        this.schemaVersion = value;
    }
}
