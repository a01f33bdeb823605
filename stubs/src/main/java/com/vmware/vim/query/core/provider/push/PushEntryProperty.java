// Stand-in for the query service core library type com.vmware.vim.query.core.provider.push.PushEntryProperty (outside code).
package com.vmware.vim.query.core.provider.push;

import java.util.Calendar;

import javax.xml.namespace.QName;

/** A property a pushed edit changed, and when. */
public class PushEntryProperty {
   private final QName _propertyName;
   private final Calendar _updated;

   public PushEntryProperty(QName propertyName, Calendar updated) {
      _propertyName = propertyName;
      _updated = updated;
   }

   public QName getPropertyName() {
      return _propertyName;
   }

   public Calendar getUpdated() {
      return _updated;
   }
}
