package com.vmware.cis.notif.client;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * One change of an object: its id, type, kind of change, changed properties, content and tags.
 */
public interface ObjectChange {
   URI getObjectId();

   String getObjectType();

   ChangeType getType();

   /** Properties an edit changed; null if not known. */
   QName[] getChangedProperties();

   /** The object's content: XML text, or what the subscription's deserializer made of it. */
   Object getContent();

   boolean hasTagChanges();

   String[] getTags();

   /** The error of the subscription's deserializer for this change, null if none. */
   DeserializationException getDeserializationError();
}
