package com.vmware.vcenter.vm;

import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;

/**
 * This class provides access to the services in
 * the <tt>com.vmware.vcenter.vm</tt> package and
 * its sub-packages.
 */
public class VmFactory {
    private StubFactory stubFactory;
    private StubConfiguration stubConfig;

    /**
     * Private, so instances come only from getFactory.
     */
    private VmFactory() {
    }

    /**
     * Creates a VmFactory instance
     *
     * @param stubFactory The StubFactory instance to be used for
     * creating stubs.
     * @param stubConfig The StubConfiguration instance to be passed
     * to the stubs.
     * @return The VmFactory instance
     */
    public static VmFactory getFactory(
            StubFactory stubFactory,
            StubConfiguration stubConfig) {
        VmFactory instance = new VmFactory();
        instance.stubFactory = stubFactory;
        instance.stubConfig = stubConfig;
        return instance;
    }

    /**
     * @return com.vmware.vcenter.vm.Tags
     */
    public Tags tagsService() {
        // A new stub per call from the current pair; earlier stubs keep their configuration.
        return (Tags)
                stubFactory.createStub(
                        Tags.class, stubConfig);
    }

    /**
     * Updates stub configuration that is used when creating new API
     * stubs.
     *
     * @param stubFactory The StubFactory instance to be used
     * @param stubConfig The StubConfiguration instance to put into execution
     * context
     */
    public void updateStubConfiguration(StubFactory stubFactory, StubConfiguration stubConfig) {
        // Reference comparison; a change to either argument replaces both fields.
        if (this.stubFactory == stubFactory && this.stubConfig == stubConfig) {
            return;
        }
        this.stubFactory = stubFactory;
        this.stubConfig = stubConfig;
    }
}
