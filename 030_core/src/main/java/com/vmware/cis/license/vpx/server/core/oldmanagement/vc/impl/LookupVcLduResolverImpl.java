/*
 * Converts between vcId and lduId by querying a LookupServiceInfoProvider for service
 * registrations. getLduId fetches the registration by service id and returns its node id only when
 * that registration has the com.vmware.cis product and vcenterserver type. getVcId asks for that
 * service type on the given node and returns its service id. Both methods log a warning and return
 * null when the lookup throws ClientStubProviderException or finds nothing suitable, so callers
 * must handle null.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vc.impl;

import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.vpx.server.core.oldmanagement.vc.VcLduResolver;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Converts VC id to LDU id and vice versa by using the Lookup Service via a lookup provider.
 */
public class LookupVcLduResolverImpl implements VcLduResolver {

   /**
    * isVcService compares registrations against this product and type pair, and getVcId passes it
    * as the query filter.
    */
   final private static ServiceRegistration.ServiceType VC_SERVICE_TYPE =
      new ServiceRegistration.ServiceType("com.vmware.cis", "vcenterserver");
   private static final Log _log = LogFactory.getLog(LookupVcLduResolverImpl.class);

   final private LookupServiceInfoProvider _lookupServiceInfoProvider;

   public LookupVcLduResolverImpl(final LookupServiceInfoProvider lookupServiceInfoProvider) {
      _lookupServiceInfoProvider = lookupServiceInfoProvider;
   }

   @Override
   public String getLduId(final String vcId) {
      String lduId = null;

      // Find specified VC service by its id
      ServiceRegistration.Info serviceInfo = null;
      try {
         serviceInfo = _lookupServiceInfoProvider.lookupServiceById(vcId);
      } catch (final ClientStubProviderException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to convert vcId to lduId. Failed to lookup VC service by Id", e);
         }

         return lduId;
      }

      // A registration found by id may belong to a service of another type. For example, the id of
      // a service that is not vcenterserver yields null rather than that service's node id.
      if (isVcService(serviceInfo)) {
         lduId = serviceInfo.getNodeId();
      } else {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to convert vcId to lduId. Failed to lookup VC service by Id: " + vcId);
         }
      }

      return lduId;
   }

   @Override
   public String getVcId(final String lduId) {
      String vcId = null;

      // Ask only for the VC service for specified LDU
      ServiceRegistration.Info serviceInfo = null;
      try {
         serviceInfo = _lookupServiceInfoProvider.lookupServiceByTypeInNodeId(VC_SERVICE_TYPE, lduId);
      } catch (final ClientStubProviderException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to convert lduId to vcId. Failed to lookup VC service", e);
         }

         return vcId;
      }

      // A null result is treated as the node having no VC service, which is separate from the
      // failed-lookup path above.
      if (serviceInfo == null) {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to convert lduId to vcId. Failed to lookup VC service for ldu: " + lduId);
         }
      } else {
         vcId = serviceInfo.getServiceId();
      }

      return vcId;
   }

   private static boolean isVcService(final ServiceRegistration.Info serviceInfo) {
      return serviceInfo != null &&
         VC_SERVICE_TYPE.getProduct().equals(serviceInfo.getServiceType().getProduct()) &&
         VC_SERVICE_TYPE.getType().equals(serviceInfo.getServiceType().getType());
   }

}
