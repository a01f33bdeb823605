// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.LicenseAssignmentManager (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vim.fault.AlreadyExists;
import com.vmware.vim.binding.vim.fault.LicenseAssignmentFailed;
import com.vmware.vim.binding.vim.fault.LicenseEntityAlreadyExists;
import com.vmware.vim.binding.vim.fault.LicenseEntityNotFound;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.fault.NotEnoughLicenses;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.util.Calendar;

/** Registers entities (hosts, servers) and assigns them licence keys; answers feature availability. */
@wsdlName("LicenseAssignmentManager")
public interface LicenseAssignmentManager extends ManagedObject {
   FeatureLicenseAvailability[] isFeatureAvailable(EntityFeaturePair[] entityFeaturePair);

   void isFeatureAvailable(EntityFeaturePair[] entityFeaturePair, Future<FeatureLicenseAvailability[]> result);

   LicenseAssignment[] queryAssignedLicenses(String entityId);

   void queryAssignedLicenses(String entityId, Future<LicenseAssignment[]> result);

   LicenseAssignment[] queryAssignedLicensesEx(String[] entityIds, String scope);

   void queryAssignedLicensesEx(String[] entityIds, String scope, Future<LicenseAssignment[]> result);

   LicenseAssignment updateEntity(String entityId, String scope, KeyAnyValue[] args) throws LicenseEntityNotFound, NotEnoughLicenses, LicenseAssignmentFailed;

   void updateEntity(String entityId, String scope, KeyAnyValue[] args, Future<LicenseAssignment> result);

   LicenseAssignment[] updateEntitiesProperties(EntityArgs[] entitiesArgs, String scope, boolean returnResult) throws LicenseEntityNotFound, NotEnoughLicenses;

   void updateEntitiesProperties(EntityArgs[] entitiesArgs, String scope, boolean returnResult, Future<LicenseAssignment[]> result);

   void registerEntity(String entityId, String productName, String productVersion, String displayName, Integer cost, Calendar evaluationExpiry, String evaluationKey) throws LicenseEntityAlreadyExists;

   void registerEntity(String entityId, String productName, String productVersion, String displayName, Integer cost, Calendar evaluationExpiry, String evaluationKey, Future<Void> result);

   void removeAssignedLicense(String entityId) throws LicenseEntityNotFound;

   void removeAssignedLicense(String entityId, Future<Void> result);

   void unregisterEntity(String entityId) throws LicenseEntityNotFound;

   void unregisterEntity(String entityId, Future<Void> result);

   LicenseManager.LicenseInfo updateAssignedLicense(String entityId, String licenseKey, String entityDisplayName) throws LicenseEntityNotFound;

   void updateAssignedLicense(String entityId, String licenseKey, String entityDisplayName, Future<LicenseManager.LicenseInfo> result);

   void updateFeatureInUse(String entityId, String feature, boolean inUse) throws LicenseEntityNotFound;

   void updateFeatureInUse(String entityId, String feature, boolean inUse, Future<Void> result);

   void updateUsage(String entityId, int value) throws LicenseEntityNotFound;

   void updateUsage(String entityId, int value, Future<Void> result);

   void uploadLicenseFile(LicenseFileDescriptor licenseFile) throws AlreadyExists;

   void uploadLicenseFile(LicenseFileDescriptor licenseFile, Future<Void> result);

   /** The licence assigned to an entity. */
   public static class LicenseAssignment implements DynamicData {
      private static final long serialVersionUID = 1L;

      private String _entityId;
      private String _scope;
      private String _entityDisplayName;
      private LicenseManager.LicenseInfo _assignedLicense;
      private KeyAnyValue[] _properties;

      public String getEntityId() {
         return _entityId;
      }

      public void setEntityId(String entityId) {
         _entityId = entityId;
      }

      public String getScope() {
         return _scope;
      }

      public void setScope(String scope) {
         _scope = scope;
      }

      public String getEntityDisplayName() {
         return _entityDisplayName;
      }

      public void setEntityDisplayName(String entityDisplayName) {
         _entityDisplayName = entityDisplayName;
      }

      public LicenseManager.LicenseInfo getAssignedLicense() {
         return _assignedLicense;
      }

      public void setAssignedLicense(LicenseManager.LicenseInfo assignedLicense) {
         _assignedLicense = assignedLicense;
      }

      public KeyAnyValue[] getProperties() {
         return _properties;
      }

      public void setProperties(KeyAnyValue[] properties) {
         _properties = properties;
      }
   }

   /** An entity and a feature asked about. */
   public static class EntityFeaturePair implements DynamicData {
      private static final long serialVersionUID = 1L;

      private String _entityId;
      private String _feature;

      public String getEntityId() {
         return _entityId;
      }

      public void setEntityId(String entityId) {
         _entityId = entityId;
      }

      public String getFeature() {
         return _feature;
      }

      public void setFeature(String feature) {
         _feature = feature;
      }
   }

   /** Whether a feature is available to an entity. */
   public static class FeatureLicenseAvailability implements DynamicData {
      private static final long serialVersionUID = 1L;

      private EntityFeaturePair _entityFeature;
      private boolean _licensed;

      public EntityFeaturePair getEntityFeature() {
         return _entityFeature;
      }

      public void setEntityFeature(EntityFeaturePair entityFeature) {
         _entityFeature = entityFeature;
      }

      public boolean isLicensed() {
         return _licensed;
      }

      public void setLicensed(boolean licensed) {
         _licensed = licensed;
      }
   }

   /** An entity and the properties to update on it. */
   public static class EntityArgs implements DynamicData {
      private static final long serialVersionUID = 1L;

      private String _entityId;
      private KeyAnyValue[] _args;

      public String getEntityId() {
         return _entityId;
      }

      public void setEntityId(String entityId) {
         _entityId = entityId;
      }

      public KeyAnyValue[] getArgs() {
         return _args;
      }

      public void setArgs(KeyAnyValue[] args) {
         _args = args;
      }
   }

   /** A licence file (DLF) to upload. */
   public static class LicenseFileDescriptor implements DynamicData {
      private static final long serialVersionUID = 1L;

      private String _name;
      private String _content;
      private KeyAnyValue[] _properties;

      public String getName() {
         return _name;
      }

      public void setName(String name) {
         _name = name;
      }

      public String getContent() {
         return _content;
      }

      public void setContent(String content) {
         _content = content;
      }

      public KeyAnyValue[] getProperties() {
         return _properties;
      }

      public void setProperties(KeyAnyValue[] properties) {
         _properties = properties;
      }
   }
}
