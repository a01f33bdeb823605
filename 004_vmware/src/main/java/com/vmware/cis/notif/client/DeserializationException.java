package com.vmware.cis.notif.client;

/**
 * A subscriber's deserializer could not read an object's content; the content is kept as text.
 */
public class DeserializationException extends Exception {
   private static final long serialVersionUID = 1L;
   private final String _content;

   public DeserializationException(String message, Throwable cause, String content) {
      super(message, cause);
      _content = content;
   }

   public String getContent() {
      return _content;
   }
}
