package com.vmware.cis.notif.client;

import javax.xml.namespace.QName;

/**
 * Limits a subscription to objects of some types or to selected objects.
 */
public interface Filter {
   /** null for objects of any type. */
   QName[] getObjectTypes();

   ObjectSelector[] getObjectSelectors();
}
