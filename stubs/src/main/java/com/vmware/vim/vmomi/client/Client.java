// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.Client (outside code).
package com.vmware.vim.vmomi.client;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpProtocolBindingImpl;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A vmomi client of one server endpoint. Its stubs are proxies of the binding interfaces: each
 * call goes to the server as an HTTP POST and comes back as the return value or as the fault the
 * server-side object threw. The asynchronous form of a binding method (trailing Future argument)
 * is called the same way and its outcome is set on the future before it returns.
 */
public final class Client {
   private final HttpProtocolBindingImpl _binding;
   private final Class<?> _version;
   private final VmodlContext _context;
   private final RequestRetryCallback _retryCallback;

   private Client(URI uri, Class<?> version, VmodlContext context, HttpClientConfiguration config) {
      if (config == null) {
         config = HttpClientConfiguration.Factory.newInstance();
      }
      if (uri == null && config.getServerEndpointProvider() != null) {
         uri = config.getServerEndpointProvider().getServerEndpoint();
      }
      _binding = new HttpProtocolBindingImpl(uri, config.getHttpConfiguration() != null
            ? config.getHttpConfiguration() : HttpConfiguration.Factory.newInstance());
      _version = version;
      _context = context != null ? context : VmodlContext.getContext();
      _retryCallback = config.getRequestRetryCallback();
   }

   public <T> T createStub(Class<T> type, ManagedObjectReference ref) {
      Object stub = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type, Stub.class },
            new StubHandler(ref));
      return type.cast(stub);
   }

   /** A stub of the object with this id, its type being the WSDL name of the binding interface. */
   public <T extends ManagedObject> T createStub(Class<T> type, String moId) {
      String wsdlName = _context.getEvdatixTypeMap().getEvdatixType(type).getWsdlName();
      return createStub(type, new ManagedObjectReference(wsdlName, moId));
   }

   public ProtocolBinding getBinding() {
      return _binding;
   }

   public void shutdown() {
      _binding.shutdown();
   }

   private final class StubHandler implements InvocationHandler {
      private final ManagedObjectReference _ref;
      private volatile RequestContext _requestContext;

      StubHandler(ManagedObjectReference ref) {
         _ref = ref;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         switch (method.getName()) {
            case "_getRef":
               return _ref;
            case "_getRequestContext":
               return _requestContext;
            case "_setRequestContext":
               _requestContext = (RequestContext) args[0];
               return null;
            case "equals":
               return proxy == args[0];
            case "hashCode":
               return System.identityHashCode(proxy);
            case "toString":
               return "Stub[" + _ref + "]";
            default:
               break;
         }
         Class<?>[] types = method.getParameterTypes();
         Object[] values = args != null ? args : new Object[0];
         boolean async = types.length > 0 && Future.class.isAssignableFrom(types[types.length - 1]);
         if (async) {
            types = Arrays.copyOf(types, types.length - 1);
            values = Arrays.copyOf(values, values.length - 1);
         }
         MethodCall call = new MethodCall();
         call.target = _ref;
         call.methodName = method.getName();
         call.parameterTypes = Arrays.stream(types).map(Class::getName).toArray(String[]::new);
         call.args = values;
         call.versionClass = _version != null ? _version.getName() : null;
         PrivateKey signingKey = null;
         RequestContext rc = _requestContext;
         if (rc != null) {
            call.requestContext = new HashMap<>(rc);
            SignInfoImpl signInfo = rc instanceof RequestContextImpl
                  ? ((RequestContextImpl) rc).getSignInfo() : null;
            if (signInfo != null) {
               call.samlToken = signInfo.getSamlTokenXml();
               signingKey = signInfo.getPrivateKey();
            }
         }
         @SuppressWarnings("unchecked")
         Future<Object> future = async ? (Future<Object>) args[args.length - 1] : null;
         try {
            Object value = call(call, signingKey);
            if (future == null) {
               return value;
            }
            future.set(value);
         } catch (Exception e) {
            if (future == null) {
               throw e;
            }
            future.setException(e);
         }
         return null;
      }

      private Object call(MethodCall call, PrivateKey signingKey) throws Exception {
         InvocationContext context = new InvocationContext() {
            @Override
            public ProtocolBinding getBinding() {
               return _binding;
            }

            @Override
            public RequestContext getStubRequestContext() {
               return _requestContext;
            }
         };
         for (int retry = 1;; retry++) {
            try {
               MethodCall.Outcome outcome = _binding.send(call, signingKey);
               if (outcome.fault == null) {
                  return outcome.value;
               }
               if (outcome.fault instanceof Exception) {
                  throw (Exception) outcome.fault;
               }
               throw (Error) outcome.fault;
            } catch (Exception e) {
               if (_retryCallback == null || !_retryCallback.retry(e, context, retry)) {
                  throw e;
               }
            }
         }
      }
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * @param version the version marker class the client speaks (e.g. a binding's version1)
       */
      public static Client createClient(URI uri, Class<?> version, HttpClientConfiguration config) {
         return new Client(uri, version, null, config);
      }

      public static Client createClient(URI uri, Class<?> version, VmodlContext context,
            HttpClientConfiguration config) {
         return new Client(uri, version, context, config);
      }
   }
}
