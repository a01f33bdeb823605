// Stand-in for the query service core library type com.vmware.vim.query.core.provider.pull.PullEntryProperty (outside code).
package com.vmware.vim.query.core.provider.pull;

import javax.xml.namespace.QName;

/** A property an edit changed. */
public class PullEntryProperty {
   private final QName _propertyName;

   public PullEntryProperty(QName propertyName) {
      _propertyName = propertyName;
   }

   public QName getPropertyName() {
      return _propertyName;
   }
}
