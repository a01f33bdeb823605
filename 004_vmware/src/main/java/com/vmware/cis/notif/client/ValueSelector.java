package com.vmware.cis.notif.client;

import javax.xml.namespace.QName;

/**
 * Selects objects of a type whose property (or its attribute) has one of the values.
 */
public interface ValueSelector {
   QName getObjectType();

   QName getPropertyName();

   /** The attribute of the property, null for the property's own value. */
   QName getAttributeName();

   String[] getValues();
}
