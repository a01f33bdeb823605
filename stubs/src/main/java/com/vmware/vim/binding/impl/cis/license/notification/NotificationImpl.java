// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.notification.NotificationImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.notification;

import com.vmware.vim.binding.cis.license.notification.Notification;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.Calendar;

public class NotificationImpl implements Notification {
   private static final long serialVersionUID = 1L;

   private long _sequenceId;
   private String _type;
   private Calendar _creationTime;
   private KeyAnyValue[] _properties;

   public NotificationImpl(long sequenceId, String type, Calendar creationTime, KeyAnyValue[] properties) {
      _sequenceId = sequenceId;
      _type = type;
      _creationTime = creationTime;
      _properties = properties;
   }

   @Override
   public long getSequenceId() {
      return _sequenceId;
   }

   @Override
   public String getType() {
      return _type;
   }

   @Override
   public Calendar getCreationTime() {
      return _creationTime;
   }

   @Override
   public KeyAnyValue[] getProperties() {
      return _properties;
   }
}
