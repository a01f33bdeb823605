package com.vmware.cis.license.server.common.lookup.impl;

import com.vmware.cis.license.server.common.afd.AfdClientFactory;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.LookupClientFactory;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.ClientStubProviderObjectFactory;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AFD implementation of {@link LookupClient} pool factory.
 * It provides way to create/destroy/validate Lookup Client.
 */
public class AfdLookupClientPoolableObjectFactoryImpl implements ClientStubProviderObjectFactory<LookupClient, Void> {

    private static final Log _log = LogFactory.getLog(AfdLookupClientPoolableObjectFactoryImpl.class);

    private final LookupClientFactory _lookupClientFactory;
    private final AfdClientFactory _afdClientFactory;

    /**
     * @param lookupClientFactory factory used to create lookup clients
     * @param afdClientFactory factory of the AFD client that provides the Lookup Service location
     */
    public AfdLookupClientPoolableObjectFactoryImpl(LookupClientFactory lookupClientFactory,
                                                    AfdClientFactory afdClientFactory)
    {
        _lookupClientFactory = lookupClientFactory;
        _afdClientFactory = afdClientFactory;
    }

    /**
     * The context is always null since its type is Void; the Lookup Service location is fetched
     * anew through a fresh AFD client for each pooled client created.
     */
    @Override
    public LookupClient makeObject(Void context)
            throws ClientStubProviderException
    {
        String lsUriStr = _afdClientFactory.createAfdClient().getLSLocation();

        // URI.create throws an unchecked IllegalArgumentException on a malformed location, which
        // escapes as such rather than as ClientStubProviderException.
        URI lsUri = URI.create(lsUriStr);

        // The guard skips building the message string when info logging is off.
        if (_log.isInfoEnabled()) {
            _log.info("Lookup Service URI: " + lsUri);
        }

        final LookupClient client = _lookupClientFactory.createLookupClient(lsUri);

        return client;
    }


    @Override
    public void destroyObject(LookupClient clientStub)
            throws ClientStubProviderException
    {
        clientStub.destroy();
    }

    /**
     * Checks whether the lookup client is still usable.
     * @return True if "ping" of Lookup Client is successful.
     */
    @Override
    public boolean validateObject(LookupClient clientStub) {
        boolean result = false;

        // Lookup Client has no "ping" method, so the service registration is queried instead;
        // if LS is down this throws and the client is considered invalid
        try {
            clientStub.getServiceRegistration().getSiteId();
            result = true;
        }
        catch (Exception e) {
            if (_log.isWarnEnabled()) {
                _log.warn("Unable to ping lookup client: " + e.getMessage());
            }
        }

        // This is logged on every validation, so each pool check adds one info line.
        if (_log.isInfoEnabled()) {
            _log.info("Existing Lookup Service connection valid: " + result);
        }

        return result;
    }
}
