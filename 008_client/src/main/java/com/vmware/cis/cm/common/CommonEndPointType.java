package com.vmware.cis.cm.common;

import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;

/**
 * Endpoint types every CIS service may register besides its own ones. Each constant holds one
 * ServiceEndPointType (protocol and type id), built once.
 */
public enum CommonEndPointType {
   HEALTH_STATUS("http", "com.vmware.cis.common.healthstatus"),
   RESOURCE_BUNDLE("http", "com.vmware.cis.common.resourcebundle"),
   SDK("vmomi", "com.vmware.cis.common.sdk"),
   CMVAPI("vapi.json.https", "com.vmware.cis.cm.vapi"),
   SERVICE_CONFIG_REQUEST("http", "com.vmware.cis.common.serviceconfig"),
   SERVICE_CONTROL_REQUEST("http", "com.vmware.cis.common.servicecontrol");

   private final ServiceEndPointType _endPointType;

   private CommonEndPointType(String protocol, String typeId) {
      _endPointType = new ServiceEndPointTypeImpl(protocol, typeId);
   }

   public ServiceEndPointType endPointType() {
      return _endPointType;
   }
}
