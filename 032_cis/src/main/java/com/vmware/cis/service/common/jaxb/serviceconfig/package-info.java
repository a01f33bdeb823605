/**
 * Places all serviceconfig JAXB elements in this namespace, namespace-qualified on read and write.
 */
@XmlSchema(namespace = "http://www.vmware.com/cis/service/common/jaxb/serviceconfig", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.cis.service.common.jaxb.serviceconfig;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
