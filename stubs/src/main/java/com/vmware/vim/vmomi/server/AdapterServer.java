// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.server.AdapterServer (outside code).
package com.vmware.vim.vmomi.server;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.MethodCall;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.server.common.Request;
import com.vmware.vim.vmomi.server.session.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

/**
 * The managed objects a server serves, by reference, and the dispatch of calls to them: the
 * activation validators run first, then the method (its asynchronous form with a
 * {@link ServerFuture} when the object has one, else the plain form), then the response filters.
 * An HTTP server (see http.impl.TcServer) hands it the calls of an endpoint.
 */
public class AdapterServer {
   private final String _serverGuid;
   private final Map<String, ManagedObject> _objects = new ConcurrentHashMap<>();
   private volatile List<ActivationValidator> _validators = new ArrayList<>();
   private volatile List<ActivationResponseFilter> _responseFilters = new ArrayList<>();

   public AdapterServer() {
      this(UUID.randomUUID().toString());
   }

   public AdapterServer(String serverGuid) {
      _serverGuid = serverGuid;
   }

   public String getServerGuid() {
      return _serverGuid;
   }

   /** Serves the object under its reference's type and value. */
   public void registerManagedObject(ManagedObject mo) {
      _objects.put(key(mo._getRef()), mo);
   }

   public void unregisterManagedObject(ManagedObject mo) {
      _objects.remove(key(mo._getRef()), mo);
   }

   /** The object registered under this reference's type and value, null if none. */
   public ManagedObject getManagedObject(ManagedObjectReference ref) {
      return ref != null ? _objects.get(key(ref)) : null;
   }

   /** The registered objects. */
   public List<ManagedObject> getManagedObjects() {
      return new ArrayList<>(_objects.values());
   }

   /** Validators every call must pass, in order (e.g. authentication, then authorization). */
   public void setActivationValidators(List<ActivationValidator> validators) {
      _validators = new ArrayList<>(validators);
   }

   public void setActivationResponseFilters(List<ActivationResponseFilter> filters) {
      _responseFilters = new ArrayList<>(filters);
   }

   /** Serves one call; the outcome holds the return value or the fault to send back. */
   public MethodCall.Outcome invoke(MethodCall call, Request request, Session session) {
      MethodCall.Outcome outcome = new MethodCall.Outcome();
      try {
         outcome.value = dispatch(call, request, session);
      } catch (InvocationTargetException e) {
         outcome.fault = e.getCause();
      } catch (ExecutionException e) {
         outcome.fault = e.getCause();
      } catch (Exception e) {
         outcome.fault = e;
      }
      return outcome;
   }

   private Object dispatch(MethodCall call, Request request, Session session) throws Exception {
      ManagedObject mo = getManagedObject(call.target);
      if (mo == null) {
         ManagedObjectNotFound fault = new ManagedObjectNotFound(call.target);
         fault.setMessage("No managed object " + call.target);
         throw fault;
      }
      Class<?>[] types = new Class<?>[call.parameterTypes.length];
      for (int i = 0; i < types.length; i++) {
         types[i] = MethodCall.classFor(call.parameterTypes[i]);
      }
      Class<?>[] asyncTypes = Arrays.copyOf(types, types.length + 1);
      asyncTypes[types.length] = Future.class;
      Method sync = bindingMethod(mo.getClass(), call.methodName, types);
      Method async = bindingMethod(mo.getClass(), call.methodName, asyncTypes);
      if (sync == null && async == null) {
         InvalidRequest fault = new InvalidRequest();
         fault.setMessage("No method " + call.methodName + Arrays.toString(call.parameterTypes)
               + " on " + call.target);
         throw fault;
      }
      Class<?> version = call.versionClass != null ? MethodCall.classFor(call.versionClass) : null;
      Object[] args = call.args != null ? call.args : new Object[0];
      Activation activation = new Activation(session, request, mo,
            new ManagedMethod(sync != null ? sync : async, version), args);

      for (ActivationValidator validator : _validators) {
         ValidatorFuture result = new ValidatorFuture();
         validator.validate(activation, result);
         if (result._fault != null) {
            throw result._fault;
         }
         if (!result._valid) {
            SecurityError fault = new SecurityError();
            fault.setMessage("Call not validated: " + activation.getMethod());
            throw fault;
         }
      }

      if (async != null) {
         ServerFuture<Object> future = new ServerFuture<>(activation);
         Object[] asyncArgs = Arrays.copyOf(args, args.length + 1);
         asyncArgs[args.length] = future;
         async.invoke(mo, asyncArgs);
         activation.setReturnValue(future.get());
      } else {
         activation.setReturnValue(sync.invoke(mo, args));
      }

      for (ActivationResponseFilter filter : _responseFilters) {
         filter.filter(activation, () -> { });
      }
      return activation.getReturnValue();
   }

   /** The method of a managed object interface of the class, with these parameter types. */
   private static Method bindingMethod(Class<?> c, String name, Class<?>[] types) {
      Deque<Class<?>> todo = new ArrayDeque<>();
      for (; c != null; c = c.getSuperclass()) {
         todo.addAll(Arrays.asList(c.getInterfaces()));
      }
      while (!todo.isEmpty()) {
         Class<?> i = todo.poll();
         if (ManagedObject.class.isAssignableFrom(i) && i != ManagedObject.class) {
            try {
               return i.getMethod(name, types);
            } catch (NoSuchMethodException e) {
               todo.addAll(Arrays.asList(i.getInterfaces()));
            }
         }
      }
      return null;
   }

   private static String key(ManagedObjectReference ref) {
      return ref.getType() + ":" + ref.getValue();
   }

   private static final class ValidatorFuture implements ActivationValidator.Future {
      private volatile boolean _valid;
      private volatile Exception _fault;

      @Override
      public void setValid() {
         _valid = true;
      }

      @Override
      public boolean isValid() {
         return _valid;
      }

      @Override
      public void setFault(Exception fault) {
         _fault = fault;
      }

      @Override
      public Exception getFault() {
         return _fault;
      }
   }
}
