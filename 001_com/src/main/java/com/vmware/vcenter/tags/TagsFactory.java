/*
 * Hands out client stubs for the tags services. A caller first gets an instance from getFactory,
 * then each service method asks the stored stub factory for a stub with the stored configuration.
 */
package com.vmware.vcenter.tags;

import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;

/**
 * Creates the client stubs of the <code>com.vmware.vcenter.tags</code> services.
 */
public class TagsFactory {
    private StubFactory stubFactory;
    private StubConfiguration stubConfig;

    /**
     * Private, so getFactory is the only way to build an instance.
     */
    private TagsFactory() {
    }

    public static TagsFactory getFactory(StubFactory stubFactory, StubConfiguration stubConfig) {
        TagsFactory instance = new TagsFactory();
        // Neither argument is checked; a null stub factory fails only when a service method runs.
        instance.stubFactory = stubFactory;
        instance.stubConfig = stubConfig;
        return instance;
    }

    public VM VMService() {
        // Delegates each call to the stub factory.
        return stubFactory.createStub(VM.class, stubConfig);
    }
}
