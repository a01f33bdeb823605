package com.vmware.cis.service.common.jaxb.serviceconfig;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ActionId.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;simpleType name="actionId"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="get"/&gt;
 *     &lt;enumeration value="set"/&gt;
 *     &lt;enumeration value="test"/&gt;
 *     &lt;enumeration value="checkedset"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "actionId")
@XmlEnum
public enum ActionId {

    @XmlEnumValue("get")
    GET("get"),

    @XmlEnumValue("set")
    SET("set"),

    @XmlEnumValue("test")
    TEST("test"),

    @XmlEnumValue("checkedset")
    CHECKEDSET("checkedset");
    private final String value;

    ActionId(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Maps an exact, case-sensitive lexical form back to a constant by scanning all four constants
     * in declaration order.
     */
    public static ActionId fromValue(String v) {
        for (ActionId c: ActionId.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown text and null both end here, since no constant's value equals them. The
        // exception message is the input itself.
        throw new IllegalArgumentException(v);
    }

}
