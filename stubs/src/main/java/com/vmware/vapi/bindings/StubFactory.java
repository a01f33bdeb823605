// Stand-in for the vAPI client stub factory com.vmware.vapi.bindings.StubFactory (outside code).
package com.vmware.vapi.bindings;

import com.vmware.vapi.client.exception.BindingsException;
import com.vmware.vapi.core.ApiProvider;

/**
 * Creates client stubs for service interfaces. The stub of interface {@code p.Name} is the
 * generated class {@code p.NameStub}, built on the factory's ApiProvider.
 */
public class StubFactory {
    private final ApiProvider apiProvider;

    public StubFactory(ApiProvider apiProvider) {
        this.apiProvider = apiProvider;
    }

    public <T extends Service> T createStub(Class<T> vapiIface) {
        return createStub(vapiIface, new StubConfiguration());
    }

    public <T extends Service> T createStub(Class<T> vapiIface, StubConfigurationBase config) {
        String stubName = vapiIface.getName() + "Stub";
        try {
            Class<?> stubClass = Class.forName(stubName, true, vapiIface.getClassLoader());
            Object stub = stubClass.getConstructor(ApiProvider.class, StubConfigurationBase.class)
                    .newInstance(apiProvider, config);
            return vapiIface.cast(stub);
        } catch (ReflectiveOperationException e) {
            throw new BindingsException("Cannot create stub " + stubName, e);
        }
    }
}
