package com.vmware.cis.data.internal.adapters.util.vapi;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.core.ApiProvider;

/**
 * Wraps an API provider and creates vAPI stubs that will load referenced classes with the class
 * loader of the stub interface. This is necessary for proper isolation of references namespaces
 * between OSGi bundles.
 */
public final class VapiOsgiAwareStubFactory {
   private final StubFactory _stubFactory;

   public VapiOsgiAwareStubFactory(ApiProvider api) {
      assert(api != null);
      this._stubFactory = new StubFactory(api);
   }

   public <T extends Service> T createStub(Class<T> vapiIface) {
      assert(vapiIface != null);

      // The caller's loader is saved so the finally block can put it back even if createStub
      // throws. The stub's loader then applies only during stub creation.
      final ClassLoader originalLoader = Thread.currentThread().getContextClassLoader();
      //TODO: runtime checks on ability to set ClassLoader
      try {
         Thread.currentThread().setContextClassLoader(vapiIface.getClassLoader());
         return this._stubFactory.createStub(vapiIface);
      } finally {
         Thread.currentThread().setContextClassLoader(originalLoader);
      }
   }
}
