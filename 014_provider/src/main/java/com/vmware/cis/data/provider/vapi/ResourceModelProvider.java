package com.vmware.cis.data.provider.vapi;

/**
 * This is an interface definition for all the methods and fields which need to
 * be provided by the service implementation/provider.
 */
@com.vmware.vapi.bindings.annotation.ProviderFor(ResourceModelApiInterface.class)
public interface ResourceModelProvider extends com.vmware.vapi.bindings.Service,
    com.vmware.cis.data.provider.vapi.ResourceModelTypes {

    /**
     * Retrieve all the resources that satisfy a given query specification.
     *
     * @param querySpec
     *            required - query specification.
     * @param _ctx
     *            The context that was provided in the method invocation
     */
    public void query(
        com.vmware.cis.data.provider.vapi.ResourceModelTypes.QuerySpec querySpec,
        com.vmware.vapi.bindings.server.AsyncContext<com.vmware.cis.data.provider.vapi.ResourceModelTypes.ResultSet>  _ctx
        );

}
