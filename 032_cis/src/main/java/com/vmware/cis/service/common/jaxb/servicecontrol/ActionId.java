package com.vmware.cis.service.common.jaxb.servicecontrol;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ActionId.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="actionId"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="start"/&gt;
 *     &lt;enumeration value="stop"/&gt;
 *     &lt;enumeration value="restart"/&gt;
 *     &lt;enumeration value="status"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "actionId")
@XmlEnum
public enum ActionId {

    @XmlEnumValue("start")
    START("start"),
    @XmlEnumValue("stop")
    STOP("stop"),
    @XmlEnumValue("restart")
    RESTART("restart"),
    @XmlEnumValue("status")
    STATUS("status");

    private final String value;

    ActionId(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the exact, case-sensitive lexical form by scanning the constants in declaration
     * order.
     */
    public static ActionId fromValue(String v) {
        for (ActionId c : ActionId.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown text and null both end here. The exception message is the input itself.
        throw new IllegalArgumentException(v);
    }

}
