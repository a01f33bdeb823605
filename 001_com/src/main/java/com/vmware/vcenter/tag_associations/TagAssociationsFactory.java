package com.vmware.vcenter.tag_associations;

import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;

/**
 * This class provides access to the services in
 * the <tt>com.vmware.vcenter.tag_associations</tt> package and
 * its sub-packages.
 */
public class TagAssociationsFactory {
    private StubFactory stubFactory;
    private StubConfiguration stubConfig;

    /**
     * Private, so instances come only from getFactory.
     */
    private TagAssociationsFactory() {
    }

    /**
     * Creates a TagAssociationsFactory instance
     *
     * @param stubFactory The StubFactory instance to be used for
     * creating stubs.
     * @param stubConfig The StubConfiguration instance to be passed
     * to the stubs.
     * @return The TagAssociationsFactory instance
     */
    public static TagAssociationsFactory getFactory(
            StubFactory stubFactory,
            StubConfiguration stubConfig) {
        TagAssociationsFactory instance = new TagAssociationsFactory();
        instance.stubFactory = stubFactory;
        instance.stubConfig = stubConfig;
        return instance;
    }

    /**
     * @return com.vmware.vcenter.tag_associations.Host
     */
    public Host hostService() {
        // Creates a fresh stub per call using the current pair, so a later updateStubConfiguration
        // affects only stubs created after it.
        return (Host)
                stubFactory.createStub(
                        Host.class, stubConfig);
    }

    /**
     * @return com.vmware.vcenter.tag_associations.VM
     */
    public VM VMService() {
        // Same rule as hostService: a new stub each call, built from the current pair.
        return (VM)
                stubFactory.createStub(
                        VM.class, stubConfig);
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
        // Returns early only when both arguments are the very objects already held; otherwise both
        // fields are replaced together.
        if (this.stubFactory == stubFactory && this.stubConfig == stubConfig) {
            return;
        }
        this.stubFactory = stubFactory;
        this.stubConfig = stubConfig;
    }
}
