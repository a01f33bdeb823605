/*
 * Maps each CIS endpoint kind to a ServiceEndPointType that is built once when the enum loads,
 * either taken from the common endpoint of the same name or made here from a protocol and a type
 * id. Callers read the whole binding, or just its type id and protocol id, which are passed
 * through from it.
 */
package com.vmware.cis.cm.client;

import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.vim.binding.cis.cm.ServiceEndPointType;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;

public enum CisEndPointType{

   // Common endpoints
   HEALTH_STATUS(CommonEndPointType.HEALTH_STATUS),
   RESOURCE_BUNDLE(CommonEndPointType.RESOURCE_BUNDLE),
   SDK(CommonEndPointType.SDK),
   CMVAPI(CommonEndPointType.CMVAPI),
   SERVICE_CONFIG_REQUEST(CommonEndPointType.SERVICE_CONFIG_REQUEST),

   // SSO endpoints
   SSOADMIN(ServiceEndPointType.EndPointProtocol.vmomi, "com.vmware.cis.cs.identity.admin"),
   SSOSTS(ServiceEndPointType.EndPointProtocol.wsTrust, "com.vmware.cis.cs.identity.sso"),
   SSOGROUPCHECK(ServiceEndPointType.EndPointProtocol.vmomi, "com.vmware.cis.cs.identity.groupcheck"),

   // Support bundle endpoint
   SUPPORT_BUNDLE(ServiceEndPointType.EndPointProtocol.http, "com.vmware.cis.cs.supportbundle"),
   ;

   private final ServiceEndPointType _endPointType;

   /**
    * Reuses the binding held by the matching common endpoint rather than building a new one.
    */
   private CisEndPointType(CommonEndPointType cepc) {
      this._endPointType = cepc.endPointType();
   }

   /**
    * The protocol enum is stored by its constant name, so SSOSTS gets protocol id "wsTrust" with
    * type id "com.vmware.cis.cs.identity.sso".
    */
   private CisEndPointType(ServiceEndPointType.EndPointProtocol protocolId, String typeId) {
      this._endPointType = new ServiceEndPointTypeImpl(protocolId.name(), typeId);
   }

   public ServiceEndPointType endPointType() {
      return this._endPointType;
   }

   public String getTypeId() {
      return this._endPointType.getTypeId();
   }

   public String getProtocolId() {
      return this._endPointType.getEndPointProtocol();
   }
}
