// Stand-in part of the vmomi runtime (outside code): the wire form of a call between the client
// stubs and the server (Java serialization over HTTP POST), and of its outcome.
package com.vmware.vim.vmomi.core.impl;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** One call: the target, the method (by name and parameter types), the arguments and the context. */
public final class MethodCall implements Serializable {
   private static final long serialVersionUID = 1L;

   /** Content type of call and outcome bodies. */
   public static final String CONTENT_TYPE = "application/x-java-serialized-object";
   /** Header carrying the holder-of-key signature (SHA256withRSA, base64) of the call body. */
   public static final String SIGNATURE_HEADER = "X-Vmomi-Signature";
   /** The cookie holding the server session id. */
   public static final String SESSION_COOKIE = "vmware_soap_session";

   private static final Map<String, Class<?>> PRIMITIVES = new HashMap<>();
   static {
      for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class }) {
         PRIMITIVES.put(c.getName(), c);
      }
   }

   public ManagedObjectReference target;
   public String methodName;
   /** Parameter types of the synchronous form of the method. */
   public String[] parameterTypes;
   public Object[] args;
   /** The version marker class the client speaks. */
   public String versionClass;
   public HashMap<String, Object> requestContext;
   /** The SAML token presented with the call, null for none. */
   public String samlToken;

   /** The outcome of a call: its return value or its fault. */
   public static final class Outcome implements Serializable {
      private static final long serialVersionUID = 1L;

      public Object value;
      public Throwable fault;
   }

   public static byte[] toBytes(Object o) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(o);
      }
      return bytes.toByteArray();
   }

   public static Object fromBytes(byte[] data) throws IOException, ClassNotFoundException {
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
         return in.readObject();
      }
   }

   public static Class<?> classFor(String name) throws ClassNotFoundException {
      Class<?> c = PRIMITIVES.get(name);
      return c != null ? c : Class.forName(name, false, MethodCall.class.getClassLoader());
   }
}
