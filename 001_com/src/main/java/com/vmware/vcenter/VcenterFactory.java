package com.vmware.vcenter;

import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vcenter.host.HostFactory;
import com.vmware.vcenter.tag_associations.TagAssociationsFactory;
import com.vmware.vcenter.tags.TagsFactory;
import com.vmware.vcenter.vm.VmFactory;

/**
 * This class provides access to the services in
 * the <tt>com.vmware.vcenter</tt> package and
 * its sub-packages.
 */
public class VcenterFactory {
    /**
     * Shared by every child factory and stub this class creates; updateStubConfiguration replaces
     * both together.
     */
    private StubFactory stubFactory;
    private StubConfiguration stubConfig;

    /**
     * Private, so instances are only built through getFactory.
     */
    private VcenterFactory() {
    }

    /**
     * Creates a VcenterFactory instance
     *
     * @param stubFactory The StubFactory instance to be used for
     * creating stubs.
     * @param stubConfig The StubConfiguration instance to be passed
     * to the stubs.
     * @return The VcenterFactory instance
     */
    public static VcenterFactory getFactory(
            StubFactory stubFactory,
            StubConfiguration stubConfig) {
        VcenterFactory instance = new VcenterFactory();
        instance.stubFactory = stubFactory;
        instance.stubConfig = stubConfig;
        return instance;
    }

    /**
     * @return com.vmware.vcenter.host.HostFactory
     */
    public HostFactory host() {
        // Each call builds a new HostFactory from the current pair, so a child obtained earlier
        // keeps the old pair after updateStubConfiguration.
        return HostFactory.getFactory(
                stubFactory,
                stubConfig);
    }

    /**
     * @return com.vmware.vcenter.tag_associations.TagAssociationsFactory
     */
    public TagAssociationsFactory tagAssociations() {
        return TagAssociationsFactory.getFactory(
                stubFactory,
                stubConfig);
    }

    /**
     * @return com.vmware.vcenter.tags.TagsFactory
     */
    public TagsFactory tags() {
        return TagsFactory.getFactory(
                stubFactory,
                stubConfig);
    }

    /**
     * @return com.vmware.vcenter.vm.VmFactory
     */
    public VmFactory vm() {
        return VmFactory.getFactory(
                stubFactory,
                stubConfig);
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
        // Compares references, not contents: it returns early only when both arguments are the
        // exact objects already held; otherwise both fields are overwritten.
        if (this.stubFactory == stubFactory && this.stubConfig == stubConfig) {
            return;
        }
        this.stubFactory = stubFactory;
        this.stubConfig = stubConfig;
    }
}
