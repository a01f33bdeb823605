package com.vmware.cis.services.cm.service;

public class SelfRegistration {

   public static final String CM_SERVICE_ASSIGNED_ID_KEY = "cis.cm.serviceassignedId";

   private final String _cmServiceId;
   private final String _cmHostId;

   /**
    * Both IDs are always empty strings here, and the getters return exactly those.
    */
   public SelfRegistration(SiteStore siteStore) throws Exception {
      _cmServiceId = "";
      _cmHostId = "";
   }

   public String getCmServiceId() {
      return _cmServiceId;
   }

   public String getCmHostId() {
      return _cmHostId;
   }
}
