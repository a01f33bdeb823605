package com.vmware.cis.services.cm.service;

import com.vmware.af.VmAfClient;
import com.vmware.cis.cm.client.CisServiceType;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.services.cm.service.util.Utils;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceSpecImpl;

import java.net.URI;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelfRegistration {

   private static final Log _log = LogFactory.getLog(SelfRegistration.class);

   public static final String CM_SERVICE_ASSIGNED_ID_KEY = "cis.cm.serviceassignedId";

   private final String _cmServiceId;
   private final String _cmHostId;

   /**
    * Registers the CM (its vmomi and vAPI endpoints on the ports of the deployment properties,
    * this machine's id as host id) in its LDU. The assigned id is kept in the service properties,
    * so a restart updates that registration, or adds it again under the same id when it is gone.
    */
   public SelfRegistration(SiteStore siteStore) throws Exception {
      Properties props = Utils.loadDeploymentProperties();
      _cmHostId = new VmAfClient("localhost").getMachineID();
      ServiceSpec spec = new ServiceSpecImpl();
      spec.setServiceType(CisServiceType.CM.getServiceType());
      spec.setHostId(_cmHostId);
      spec.setServiceEndPoints(new ServiceEndPoint[] {
            new ServiceEndPointImpl(null, new URI("http://localhost:" + props.getProperty("cm.port") + "/cm/sdk"),
                  CommonEndPointType.SDK.endPointType(), null),
            new ServiceEndPointImpl(null, new URI("http://localhost:" + props.getProperty("cm.vapi.port") + "/api"),
                  CommonEndPointType.CMVAPI.endPointType(), null) });

      String id = Utils.loadServiceProperties().getProperty(CM_SERVICE_ASSIGNED_ID_KEY);
      if (id == null || !siteStore.updateService(id, spec, SiteStore.ServiceScope.LDU)) {
         id = siteStore.addService(id != null ? id : UUID.randomUUID().toString(), spec,
               SiteStore.ServiceScope.LDU);
         Utils.updateServiceProperties(CM_SERVICE_ASSIGNED_ID_KEY, id);
      }
      _cmServiceId = id;
      _log.info(String.format("Registered the component manager; id:%s, hostId:%s", id, _cmHostId));
   }

   public String getCmServiceId() {
      return _cmServiceId;
   }

   public String getCmHostId() {
      return _cmHostId;
   }
}
