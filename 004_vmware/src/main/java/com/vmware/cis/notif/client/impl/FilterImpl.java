/*
 * Holds a subscription filter's object types and object selectors as given; the arrays are stored
 * and returned without copying, so a caller's later edits to them show through.
 */
package com.vmware.cis.notif.client.impl;

import com.vmware.cis.notif.client.Filter;
import com.vmware.cis.notif.client.ObjectSelector;

import javax.xml.namespace.QName;

public class FilterImpl implements Filter {
   private final QName[] _objectTypes;
   private final ObjectSelector[] _objectSelectors;

   public FilterImpl(QName[] objectTypes, ObjectSelector[] objectSelectors) {
      _objectTypes = objectTypes;
      _objectSelectors = objectSelectors;
   }

   public QName[] getObjectTypes() {
      return _objectTypes;
   }

   public ObjectSelector[] getObjectSelectors() {
      return _objectSelectors;
   }
}
