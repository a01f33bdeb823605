package com.vmware.cis.service.common.jaxb.serviceconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for keyValue complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keyValue", propOrder = {
    "value"
})
public class KeyValue {

   // Both byte arrays map to base64Binary text in XML.
   @XmlElement(required = true)
    protected byte[] value;
   @XmlAttribute
    protected byte[] name;

   /**
    * @return Returns the value.
    */
   public byte[] getValue() {
      return value;
   }

   /**
    * @param value The value to set.
    */
   public void setValue(byte[] value) {
      // The caller's array is stored, not copied. Later changes made through that reference show
      // up here and in the marshalled output.
      this.value = value;
   }

   /**
    * @return Returns the name.
    */
   public byte[] getName() {
      return name;
   }

   /**
    * @param value The name to set.
    */
   public void setName(byte[] value) {
      this.name = value;
   }

}
