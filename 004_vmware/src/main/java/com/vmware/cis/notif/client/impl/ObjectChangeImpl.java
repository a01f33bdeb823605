/*
 * Holds one object change: id, type name, change kind, changed properties, content, tag flag, tags
 * and deserialization error, all taken once in the constructor and returned unchanged by the
 * getters.
 */
package com.vmware.cis.notif.client.impl;

import com.vmware.cis.notif.client.ChangeType;
import com.vmware.cis.notif.client.DeserializationException;
import com.vmware.cis.notif.client.ObjectChange;

import java.net.URI;

import javax.xml.namespace.QName;

public class ObjectChangeImpl implements ObjectChange {
   private final URI _objectId;
   private final String _objectType;
   private final ChangeType _type;
   private final QName[] _changedProperties;
   private final Object _content;
   private final boolean _tagChanges;
   private final String[] _tags;
   private final DeserializationException _deserializationError;

   /**
    * Arguments are stored without checks or copies, so null passes through to the getters and the
    * arrays stay shared with the caller; editing them after construction changes what
    * getChangedProperties and getTags return.
    */
   public ObjectChangeImpl(URI objectId, String objectType, ChangeType type, QName[] changedProperties,
                           Object content, boolean tagChanges, String[] tags,
                           DeserializationException deserializationError) {
      _objectId = objectId;
      _objectType = objectType;
      _type = type;
      _changedProperties = changedProperties;
      _content = content;
      _tagChanges = tagChanges;
      _tags = tags;
      _deserializationError = deserializationError;
   }

   public URI getObjectId() {
      return _objectId;
   }

   public String getObjectType() {
      return _objectType;
   }

   public ChangeType getType() {
      return _type;
   }

   public QName[] getChangedProperties() {
      return _changedProperties;
   }

   public Object getContent() {
      return _content;
   }

   public boolean hasTagChanges() {
      return _tagChanges;
   }

   public String[] getTags() {
      return _tags;
   }

   public DeserializationException getDeserializationError() {
      return _deserializationError;
   }
}
