// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.LicenseManager (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.fault.CannotAccessLocalSource;
import com.vmware.vim.binding.vim.fault.InvalidLicense;
import com.vmware.vim.binding.vim.fault.InvalidState;
import com.vmware.vim.binding.vim.fault.LicenseServerUnavailable;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The legacy licence keys of the management server: add, list, decode, label and remove keys. */
@wsdlName("LicenseManager")
public interface LicenseManager extends ManagedObject {
   LicenseInfo addLicense(String licenseKey, KeyValue[] labels);

   void addLicense(String licenseKey, KeyValue[] labels, Future<LicenseInfo> result);

   LicenseInfo decodeLicense(String licenseKey);

   void decodeLicense(String licenseKey, Future<LicenseInfo> result);

   LicenseInfo[] getLicenses();

   void getLicenses(Future<LicenseInfo[]> result);

   void removeLabel(String licenseKey, String labelKey);

   void removeLabel(String licenseKey, String labelKey, Future<Void> result);

   void removeLicense(String licenseKey);

   void removeLicense(String licenseKey, Future<Void> result);

   void updateLabel(String licenseKey, String labelKey, String labelValue);

   void updateLabel(String licenseKey, String labelKey, String labelValue, Future<Void> result);

   LicenseInfo updateLicense(String licenseKey, KeyValue[] labels);

   void updateLicense(String licenseKey, KeyValue[] labels, Future<LicenseInfo> result);

   ManagedObjectReference getLicenseAssignmentManager();

   void getLicenseAssignmentManager(Future<ManagedObjectReference> result);

   void activateRemoteHardEnforcement(int remoteHardEnforcementTimeout);

   void activateRemoteHardEnforcement(int remoteHardEnforcementTimeout, Future<Void> result);

   ManagedObjectReference queryLicenseDataManager();

   void queryLicenseDataManager(Future<ManagedObjectReference> result);

   EvaluationInfo getEvaluation();

   void getEvaluation(Future<EvaluationInfo> result);

   void setEdition(ManagedObjectReference entity, String edition) throws InvalidState, LicenseServerUnavailable;

   void setEdition(ManagedObjectReference entity, String edition, Future<Void> result);

   boolean isSourceAvailable();

   void isSourceAvailable(Future<Boolean> result);

   boolean checkFeature(ManagedObjectReference entity, String feature) throws InvalidState;

   void checkFeature(ManagedObjectReference entity, String feature, Future<Boolean> result);

   void configureSource(ManagedObjectReference entity, LicenseSource source) throws CannotAccessLocalSource, InvalidLicense, LicenseServerUnavailable;

   void configureSource(ManagedObjectReference entity, LicenseSource source, Future<Void> result);

   boolean disable(ManagedObjectReference entity, String feature) throws InvalidState, LicenseServerUnavailable;

   void disable(ManagedObjectReference entity, String feature, Future<Boolean> result);

   boolean enable(ManagedObjectReference entity, String feature) throws InvalidState, LicenseServerUnavailable;

   void enable(ManagedObjectReference entity, String feature, Future<Boolean> result);

   DiagnosticInfo getDiagnostics();

   void getDiagnostics(Future<DiagnosticInfo> result);

   FeatureInfo[] getFeatureInfo();

   void getFeatureInfo(Future<FeatureInfo[]> result);

   String getLicensedEdition();

   void getLicensedEdition(Future<String> result);

   LicenseSource getSource();

   void getSource(Future<LicenseSource> result);

   AvailabilityInfo[] querySourceAvailability(ManagedObjectReference host);

   void querySourceAvailability(ManagedObjectReference host, Future<AvailabilityInfo[]> result);

   FeatureInfo[] querySupportedFeatures(ManagedObjectReference host);

   void querySupportedFeatures(ManagedObjectReference host, Future<FeatureInfo[]> result);

   LicenseUsageInfo queryUsage(ManagedObjectReference host);

   void queryUsage(ManagedObjectReference host, Future<LicenseUsageInfo> result);

   /** A licence key with what it grants: edition, cost unit, total and used count, labels, properties. */
   public static class LicenseInfo implements DynamicData {
      private static final long serialVersionUID = 1L;

      private String _licenseKey;
      private String _editionKey;
      private String _name;
      private int _total;
      private Integer _used;
      private String _costUnit;
      private KeyAnyValue[] _properties;
      private KeyValue[] _labels;

      public String getLicenseKey() {
         return _licenseKey;
      }

      public void setLicenseKey(String licenseKey) {
         _licenseKey = licenseKey;
      }

      public String getEditionKey() {
         return _editionKey;
      }

      public void setEditionKey(String editionKey) {
         _editionKey = editionKey;
      }

      public String getName() {
         return _name;
      }

      public void setName(String name) {
         _name = name;
      }

      public int getTotal() {
         return _total;
      }

      public void setTotal(int total) {
         _total = total;
      }

      public Integer getUsed() {
         return _used;
      }

      public void setUsed(Integer used) {
         _used = used;
      }

      public String getCostUnit() {
         return _costUnit;
      }

      public void setCostUnit(String costUnit) {
         _costUnit = costUnit;
      }

      public KeyAnyValue[] getProperties() {
         return _properties;
      }

      public void setProperties(KeyAnyValue[] properties) {
         _properties = properties;
      }

      public KeyValue[] getLabels() {
         return _labels;
      }

      public void setLabels(KeyValue[] labels) {
         _labels = labels;
      }
   }

   /** The evaluation period, as properties (e.g. the expiry). */
   public static class EvaluationInfo implements DynamicData {
      private static final long serialVersionUID = 1L;

      private KeyAnyValue[] _properties;

      public KeyAnyValue[] getProperties() {
         return _properties;
      }

      public void setProperties(KeyAnyValue[] properties) {
         _properties = properties;
      }
   }

   /** Where the licences of an entity come from. */
   public static class LicenseSource implements DynamicData {
      /**
       * Has no fields in this stub; in the public API this type is the base of the local and
       * licence-server source types, which carry the source's details.
       */
      private static final long serialVersionUID = 1L;
   }

   /** Diagnostics of the licence source. */
   public static class DiagnosticInfo implements DynamicData {
      private static final long serialVersionUID = 1L;
   }

   /** A licensed feature. */
   public static class FeatureInfo implements DynamicData {
      /**
       * Has no fields in this stub, whereas the public data object carries the feature key,
       * feature name, state and cost unit, among others.
       */
      private static final long serialVersionUID = 1L;
   }

   /** The availability of a feature at the licence source. */
   public static class AvailabilityInfo implements DynamicData {
      /**
       * Empty in this stub; the public type carries the feature together with its total and
       * available counts.
       */
      private static final long serialVersionUID = 1L;
   }

   /** The licence use of a host. */
   public static class LicenseUsageInfo implements DynamicData {
      /**
       * Empty in this stub; the public type carries the host's licence source, whether that source
       * is available, reservations and feature info.
       */
      private static final long serialVersionUID = 1L;
   }
}
