package com.vmware.vim.query.client.impl;

import com.vmware.cis.ol.client.ServiceRef;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A serviceRef element of the object service locator query's answer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceRefImpl implements ServiceRef {
   @XmlElement(name = "serviceUUID")
   private String _serviceUUID;

   public String getServiceUUID() {
      return _serviceUUID;
   }
}
