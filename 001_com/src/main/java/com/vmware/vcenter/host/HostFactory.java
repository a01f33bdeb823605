package com.vmware.vcenter.host;

import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;

/**
 * This class provides access to the services in
 * the <tt>com.vmware.vcenter.host</tt> package and
 * its sub-packages.
 */
public class HostFactory {
    private StubFactory stubFactory;
    private StubConfiguration stubConfig;

    /**
     * Private, so instances come only from getFactory.
     */
    private HostFactory() {
    }

    /**
     * Creates a HostFactory instance
     *
     * @param stubFactory The StubFactory instance to be used for
     * creating stubs.
     * @param stubConfig The StubConfiguration instance to be passed
     * to the stubs.
     * @return The HostFactory instance
     */
    public static HostFactory getFactory(
            StubFactory stubFactory,
            StubConfiguration stubConfig) {
        HostFactory instance = new HostFactory();
        instance.stubFactory = stubFactory;
        instance.stubConfig = stubConfig;
        return instance;
    }

    /**
     * @return com.vmware.vcenter.host.Tags
     */
    public Tags tagsService() {
        // A new stub is created on every call from the current pair; stubs returned earlier keep
        // the configuration they were created with.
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
        // Reference comparison; if either argument is a different object, both fields are
        // replaced.
        if (this.stubFactory == stubFactory && this.stubConfig == stubConfig) {
            return;
        }
        this.stubFactory = stubFactory;
        this.stubConfig = stubConfig;
    }
}
