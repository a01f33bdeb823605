package com.vmware.cis.component.service;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.List;
import java.util.Map;

/**
 * A component service is a CIS service that publishes a health information
 * data object representing the current quality of service it provides.
 */
public interface HealthSyncProvider
        extends Service, HealthTypes {

    /**
     * Get a service's health information.
     *
     * @param id Identifier of the registered service whose health information
     *     is to be retrieved. Must be a canonical service identifier. Identifier
     *     of the service as published in the CIS control plane.
     * @return Health information of the registered service.
     * @throws com.vmware.cis.component.InvalidArgument if id does not match the
     *     identifier of any registered service.

     * @throws com.vmware.vapi.std.errors.Error
     *      if there is a generic error
     */
    public HealthTypes.Info get(
            String id
            , InvocationContext invocationContext);

    /**
     * Retrieve health information for services.
     *
     * @param ids <code>List&lt;String&gt;</code> Identifiers of the registered services whose
     *     health information is to be retrieved. If empty, all services are returned.
     * @return <code>Map&lt;String, HealthTypes&#46;Info&gt;</code>
     *      if no error
     * @throws com.vmware.cis.component.InvalidArgument if at least one of
     *     the service identifiers does not match any registered service.

     * @throws com.vmware.vapi.std.errors.Error
     *      if there is a generic error
     */
    public Map<String, HealthTypes.Info> list(
            List<String> ids
            , InvocationContext invocationContext);

}
