/*
 * Resolves vcId to lduId and back through the lookup service provider. getLduId fetches the
 * registration by service ID and returns its node ID only if that registration is a com.vmware.cis
 * vcenterserver service; getVcId asks for the service of that type on the given node and returns
 * its service ID. Every failure, whether a provider exception, a missing registration or a wrong
 * type, is logged as a warning and returns null rather than throwing.
 */
package com.vmware.cis.license.server.common.vc.impl;

import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.vc.VcLduResolver;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resolves IDs using LUS
 *
 */
public class LookupVcLduResolverImpl implements VcLduResolver {
   /**
    * The product and type pair that marks a registration as a VC service; getVcId uses it as the
    * query and isVcService uses it as the check.
    */
   private static final ServiceType VC_SERVICE_TYPE = new ServiceType(
         "com.vmware.cis", "vcenterserver");

   private static final Log _log = LogFactory
         .getLog(LookupVcLduResolverImpl.class);

   private final LookupServiceInfoProvider _lookupServiceInfoProvider;

   public LookupVcLduResolverImpl(
         LookupServiceInfoProvider lookupServiceInfoProvider) {
      _lookupServiceInfoProvider = lookupServiceInfoProvider;
   }

   @Override
   public String getLduId(String vcId) {
      String lduId = null;
      Info serviceInfo = null;
      try {
         serviceInfo = _lookupServiceInfoProvider.lookupServiceById(vcId);
      } catch (ClientStubProviderException e) {
         if (_log.isWarnEnabled()) {
            _log.warn(
                  "Unable to convert vcId to lduId. Failed to lookup VC service by Id",
                  e);
         }
         return lduId;
      }
      if (isVcService(serviceInfo)) {
         lduId = serviceInfo.getNodeId();
      } else {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to convert vcId to lduId. Failed to lookup VC service by Id: "
                  + vcId);
         }
      }
      return lduId;
   }

   @Override
   public String getVcId(String lduId) {
      String vcId = null;
      Info serviceInfo = null;
      try {
         serviceInfo = _lookupServiceInfoProvider.lookupServiceByTypeInNodeId(
               VC_SERVICE_TYPE, lduId);
      } catch (ClientStubProviderException e) {
         if (_log.isWarnEnabled()) {
            _log.warn(
                  "Unable to convert lduId to vcId. Failed to lookup VC service",
                  e);
         }
         return vcId;
      }
      // There is no type check here because the query already named VC_SERVICE_TYPE; a null result
      // means no VC service is registered on that node.
      if (serviceInfo == null) {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to convert lduId to vcId. Failed to lookup VC service for ldu: "
                  + lduId);
         }
      } else {
         vcId = serviceInfo.getServiceId();
      }
      return vcId;
   }

   /**
    * A null registration gives false; otherwise both the product and the type strings must match
    * exactly.
    */
   private static boolean isVcService(Info serviceInfo) {
      return (serviceInfo != null
            && VC_SERVICE_TYPE.getProduct().equals(
                  serviceInfo.getServiceType().getProduct()) && VC_SERVICE_TYPE
            .getType().equals(serviceInfo.getServiceType().getType()));
   }
}
