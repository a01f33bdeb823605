package com.vmware.cis.cm.common.jaxb.healthstatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding of one health message: a message key, its default text and its arguments.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "healthMessage", propOrder = {
    "param"
})
public class HealthMessage {

    protected List<Object> param;
    @XmlAttribute(name = "messageKey", required = true)
    protected String messageKey;
    @XmlAttribute(name = "defaultMessage")
    protected String defaultMessage;

    /**
     * The live list of message arguments, in placeholder order.
     */
    public List<Object> getParam() {
        if (param == null) {
            param = new ArrayList<Object>();
        }
        return this.param;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String value) {
        this.messageKey = value;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String value) {
        this.defaultMessage = value;
    }
}
