/*
 * Declares the storage operations the service uses for registered services and for the site and
 * LDU folders. Service operations are keyed by service id, and writes carry a ServiceScope of LDU
 * or SITE. Folder operations read, rename, create, join and delete sites and LDUs, and getAllSites
 * lists every site. Every operation may throw Exception, and most writes report their outcome as a
 * boolean instead.
 */
package com.vmware.cis.services.cm.service;

import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.scm.ConfigurationDefinition;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.cis.cm.site.Site;

public interface SiteStore {
  public enum ServiceScope {
    LDU,
    SITE
  }

  String getSiteId();
  String getLduId();

  // Service operations
  String addService(String instanceId, ServiceSpec spec, ServiceScope scope) throws Exception;
  boolean removeService(String serviceId) throws Exception;
  boolean updateService(String serviceId, ServiceSpec spec, ServiceScope scope) throws Exception;
  boolean setServiceConfigDefinitions(String serviceId, ConfigurationDefinition[] defs, ServiceScope scope)
      throws Exception;
  ConfigurationDefinition[] getServiceConfigDefinitions(String serviceId) throws Exception;
  ServiceInfo getService(String serviceId) throws Exception;
  ServiceInfo[] searchService(SearchCriteria criteria) throws Exception;

  // Folder (site and LDU) operations
  Folder getSite(String siteId) throws Exception;
  Folder getLdu(String lduId) throws Exception;
  Folder[] getLduList(String siteId) throws Exception;
  Site[] getAllSites() throws Exception;
  boolean updateSite(String siteId, String name) throws Exception;
  boolean updateLdu(String lduId, String name) throws Exception;
  boolean joinSite(String joinSiteId) throws Exception;
  void createSite(String siteId, String serviceId) throws Exception;
  Folder newSite(String name) throws Exception;
  boolean deleteLdu(String lduId) throws Exception;
  boolean deleteSite(String siteId) throws Exception;
}
