/*
 * Wraps a VMOMI client for the PBM endpoint that authenticates with the vCenter session cookie
 * instead of its own login. createPbmClient builds the client with a retry callback that renews
 * the cookie once on NotAuthenticated. createPlacementSolver and createProfileManager read the PBM
 * service instance content and return stubs whose request context carries the cookie and, when a
 * query id is active, an operation id. close ends the vCenter session and then shuts the client
 * down, so stubs should not be used after it.
 */
package com.vmware.cis.data.internal.adapters.spbm;

import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiSession;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.util.QueryMarker;
import com.vmware.vim.binding.pbm.ServiceInstance;
import com.vmware.vim.binding.pbm.ServiceInstanceContent;
import com.vmware.vim.binding.pbm.placement.PlacementSolver;
import com.vmware.vim.binding.pbm.profile.ProfileManager;
import com.vmware.vim.binding.pbm.version.versions;
import com.vmware.vim.binding.vim.fault.NotAuthenticated;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.RequestContext;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PbmClient implements AutoCloseable {

   private static final Logger _logger = LoggerFactory.getLogger(PbmClient.class);

   private static final String SOAP_HEADER_PBM_SESSION_COOKIE = "vcSessionCookie";
   private static final String MO_ID_PBM_SERVICE_INSTANCE = "ServiceInstance";
   private static final String MO_TYPE_PBM_SERVICE_INSTANCE = "PbmServiceInstance";

   private final Client _pbmClient;
   private final VmomiSession _vpxdSession;

   static PbmClient createPbmClient(
      ServiceEndpointInfo vimPbmEndpoint,
      VmomiDataProviderConfig vmomiCfg,
      VmomiSession vpxdSession) {
      // HTTP settings come from the endpoint's URL, trust store, thumbprint and thumbprint digest
      // algorithm, via the configured factory.
      HttpConfiguration httpConfig =
         vmomiCfg.getVlsiHttpConfigFactory().createConfiguration(
            vimPbmEndpoint.getUrl(),
            vimPbmEndpoint.getTrustStore(),
            vimPbmEndpoint.getThumbprint(),
            vimPbmEndpoint.getThumbprintDigestAlgorithm());
      // The same vCenter session goes both to the retry callback inside the client and to the
      // wrapper, so relogin and stub creation work on one session.
      Client pbmClient = createVlsiClient(
         vmomiCfg.getEvdatixContext(),
         vimPbmEndpoint.getUrl(),
         httpConfig,
         versions.PBM_VERSION_LTS,
         vpxdSession);

      return new PbmClient(pbmClient, vpxdSession);
   }

   @Override
   public void close() throws Exception {
      // The session is logged out before the client shuts down. If logout throws, the client is
      // still shut down.
      try {
         _vpxdSession.logout();
      } finally {
         _pbmClient.shutdown();
      }
   }

   PlacementSolver createPlacementSolver() {
      // Each call reads the service instance content again through a new stub, a remote getContent
      // call, before building the stub for the returned reference.
      ManagedObjectReference ref = getPbmServiceInstanceContent().getPlacementSolver();
      return createStub(PlacementSolver.class, ref);
   }

   ProfileManager createProfileManager() {
      ManagedObjectReference ref = getPbmServiceInstanceContent().getProfileManager();
      return createStub(ProfileManager.class, ref);
   }

   private PbmClient(Client pbmClient, VmomiSession vpxdSession) {
      _pbmClient = pbmClient;
      _vpxdSession = vpxdSession;
   }

   private static Client createVlsiClient(
      VmodlContext evdatixContext,
      URI pbmUri,
      HttpConfiguration httpConfiguration,
      Class<?> evdatixVersions,
      VmomiSession vpxdSession) {
      HttpClientConfiguration clientConfiguration = HttpClientConfiguration.Factory.newInstance();
      clientConfiguration.setHttpConfiguration(httpConfiguration);
      PbmReloginRetryCallback callback = new PbmReloginRetryCallback(vpxdSession, pbmUri);
      clientConfiguration.setRequestRetryCallback(callback);

      return Client.Factory.createClient(pbmUri, evdatixVersions, evdatixContext, clientConfiguration);
   }

   private ServiceInstanceContent getPbmServiceInstanceContent() {
      // The service instance is reached by a reference built locally from its fixed type and id,
      // so no lookup is needed first.
      ManagedObjectReference ref = new ManagedObjectReference(
         MO_TYPE_PBM_SERVICE_INSTANCE,
         MO_ID_PBM_SERVICE_INSTANCE,
         null);
      return createStub(ServiceInstance.class, ref).getContent();
   }

   private <T extends ManagedObject> T createStub(Class<T> clazz, ManagedObjectReference moRef) {
      T stub = VlsiClientUtil.createStub(_pbmClient, clazz, moRef);
      // Each stub sends the current vCenter session cookie under the "vcSessionCookie" key. A stub
      // made before a renewal keeps the old cookie until the retry callback replaces it in its
      // request context.
      setPbmSessionCookie(getRequestContext(stub), _vpxdSession.getSessionCookie());
      setOpId(stub);

      return stub;
   }

   private static void setPbmSessionCookie(RequestContext context, String vpxdSession) {
      assert context != null;
      assert vpxdSession != null;
      context.put(SOAP_HEADER_PBM_SESSION_COOKIE, vpxdSession);
   }

   private static void setOpId(ManagedObject mo) {
      assert mo != null;

      // The operation id ties PBM requests to the current query; when none is active the stub is
      // left without one.
      String opId = QueryMarker.getQueryId();
      if (opId == null) {
         return;
      }
      getRequestContext(mo).put("operationID", opId);
   }

   private static RequestContextImpl getRequestContext(ManagedObject mo) {
      assert mo != null;
      Stub stub = (Stub)mo;
      // Assumes the stub is a Stub with a RequestContextImpl. A new context is attached when
      // absent, so values put into it stay on the stub for later calls.
      RequestContextImpl rc = (RequestContextImpl)stub._getRequestContext();
      if (rc == null) {
         rc = new RequestContextImpl();
         stub._setRequestContext(rc);
      }
      return rc;
   }

   private static final class PbmReloginRetryCallback implements RequestRetryCallback {

      private final VmomiSession _vmomiSession;
      private final URI _pbmUri;

      private PbmReloginRetryCallback(VmomiSession vmomiSession, URI pbmUri) {
         _vmomiSession = vmomiSession;
         _pbmUri = pbmUri;
      }

      public boolean retry(Exception exception, InvocationContext context, int count) {
         // count < 1 limits this to the first failure of a request, so a second NotAuthenticated
         // after renewal is not retried. Other exceptions are never retried.
         if ((exception instanceof NotAuthenticated) && count < 1) {
            String session = _vmomiSession.getSessionCookie();
            String renewedSession = _vmomiSession.renewSessionCookie(session);
            // Without a request context there is nowhere to put the renewed cookie, so the request
            // fails rather than retrying with the stale one; the renewal above has already
            // happened by then.
            if (context.getStubRequestContext() == null) {
               _logger.error("Stub request context is missing.");
               return false;
            }
            // The renewed cookie goes into the failing stub's context so the retried request
            // carries it.
            setPbmSessionCookie(context.getStubRequestContext(), renewedSession);
            _logger.info("Recreating expired vmomi session for '{}'", _pbmUri);
            return true;
         }
         return false;
      }
   }
}
