package com.vmware.cis.license.embedded.server.core.management.exception;

import com.vmware.vim.binding.cis.license.management.AssetRegisterSpec;
import com.vmware.vim.binding.cis.license.management.AssetSearchSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.EvalSpec;
import com.vmware.vim.binding.cis.license.management.EvalUpdateSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseDescriptionAddSpec;
import com.vmware.vim.binding.cis.license.management.LicenseSearchSpec;
import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;
import com.vmware.vim.binding.cis.license.management.MyVMwareSyncSpec;
import com.vmware.vim.binding.cis.license.management.ProductSearchSpec;

/**
 * Base exception for invalid Specs. Concrete classes should extend (i.e. specify) this
 * with the WSDL/EVDATIX class they are referring to.
 */
public abstract class InvalidSpecException extends ManagementException {

   /**
    * Each subclass keeps the rejected input so callers can report it. The add, update, register
    * and eval types hold arrays, while the search, export, import and sync types hold a single
    * spec.
    */
   private static final long serialVersionUID = 1L;

   /**
    * There is only a message constructor, so no subclass can carry a cause.
    */
   public InvalidSpecException(String msg) {
      super(msg);
   }

   /**
    * Exception thrown when the LicenseAddSpec is invalid.
    */
   public static class InvalidLicenseAddSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private LicenseAddSpec[] _licenseAddSpecs;

      /**
       * The specs array is stored as passed, without a copy. Passing no specs stores an empty
       * array, not null.
       */
      public InvalidLicenseAddSpecException(String msg, LicenseAddSpec... licenseAddSpecs) {
         super(msg);
         this._licenseAddSpecs = licenseAddSpecs;
      }

      /**
       * Returns the given invalid license add specs.
       */
      public LicenseAddSpec[] getLicenseAddSpecs() {
         // Returns the stored array itself, so changes made by a caller show through to every
         // later reader.
         return _licenseAddSpecs;
      }
   }

   /**
    * Exception thrown when the LicenseUpdateSpec is invalid.
    */
   public static class InvalidLicenseUpdateSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private LicenseUpdateSpec[] _licenseUpdateSpecs;

      /**
       * This follows the same storage rule as the add-spec type: the array is kept uncopied, and a
       * call with none stores an empty array.
       */
      public InvalidLicenseUpdateSpecException(String msg, LicenseUpdateSpec... licenseUpdateSpecs) {
         super(msg);
         this._licenseUpdateSpecs = licenseUpdateSpecs;
      }

      /**
       * Returns the given invalid license update specs.
       */
      public LicenseUpdateSpec[] getLicenseUpdateSpecs() {
         return _licenseUpdateSpecs;
      }
   }

   /**
    * Exception thrown when the LicenseSearchSpec is invalid.
    */
   public static class InvalidLicenseSearchSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private LicenseSearchSpec _licenseSearchSpec;

      /**
       * A search spec is held singly and stored as given, so it may be null.
       */
      public InvalidLicenseSearchSpecException(String msg, LicenseSearchSpec licenseSearchSpec) {
         super(msg);
         this._licenseSearchSpec = licenseSearchSpec;
      }

      /**
       * Returns the invalid license search spec.
       */
      public LicenseSearchSpec getLicenseSearchSpec() {
         return _licenseSearchSpec;
      }
   }

   /**
    * Exception thrown when the AssetSearchSpec is invalid.
    */
   public static class InvalidAssetSearchSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private AssetSearchSpec _assetSearchSpec;

      /**
       * Like the license search type, this holds one spec and does not check it for null.
       */
      public InvalidAssetSearchSpecException(String msg, AssetSearchSpec assetSearchSpec) {
         super(msg);
         this._assetSearchSpec = assetSearchSpec;
      }

      /**
       * Returns the invalid asset search spec.
       */
      public AssetSearchSpec getAssetSearchSpec() {
         return _assetSearchSpec;
      }
   }

   /**
    * Exception thrown when the ProductSearchSpec is invalid.
    */
   public static class InvalidProductSearchSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private ProductSearchSpec _productSearchSpec;

      /**
       * This holds one spec with no null check.
       */
      public InvalidProductSearchSpecException(String msg, ProductSearchSpec productSearchSpec) {
         super(msg);
         this._productSearchSpec = productSearchSpec;
      }

      /**
       * Returns the invalid product search spec.
       */
      public ProductSearchSpec getProductSearchSpec() {
         return _productSearchSpec;
      }
   }

   /**
    * Exception thrown when there are duplicate serial keys in add license spec.
    */
   public static class DuplicateSerialKeysInAddSpecException extends InvalidLicenseAddSpecException {
      /**
       * This extends InvalidLicenseAddSpecException, so a catch of that type also catches
       * duplicates. Put a catch for this type first to handle duplicates separately.
       */
      private static final long serialVersionUID = 1L;

      private String[] _duplicateKeys;

      /**
       * The duplicate keys take an explicit array because only the last parameter can be varargs,
       * and that slot holds the specs.
       */
      public DuplicateSerialKeysInAddSpecException(
            String msg, String[] duplicateKeys, LicenseAddSpec... licenseAddSpecs) {
         super(msg, licenseAddSpecs);
         this._duplicateKeys = duplicateKeys;
      }

      /**
       * Returns the duplicate serial keys in the add spec.
       */
      public String[] getDuplicateKeys() {
         return _duplicateKeys;
      }
   }

   /**
    * Exception thrown when there are duplicate serial keys in update license spec.
    */
   public static class DuplicateSerialKeysInUpdateSpecException extends InvalidLicenseUpdateSpecException {
      /**
       * This extends InvalidLicenseUpdateSpecException, so a catch for this type must come before
       * a catch for the parent type.
       */
      private static final long serialVersionUID = 1L;

      private String[] _duplicateKeys;

      /**
       * As in the add case, the duplicate keys are an explicit array and the specs fill the
       * varargs slot.
       */
      public DuplicateSerialKeysInUpdateSpecException(String msg, String[] duplicateKeys,
            LicenseUpdateSpec... licenseUpdateSpecs) {
         super(msg, licenseUpdateSpecs);
         this._duplicateKeys = duplicateKeys;
      }

      /**
       * Returns the duplicate serial keys in the update spec.
       */
      public String[] getDuplicateKeys() {
         return _duplicateKeys;
      }
   }

   /**
    * Exception thrown when the register asset spec is invalid.
    */
   public static class InvalidAssetRegisterSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private AssetRegisterSpec[] _assetRegisterSpecs;

      /**
       * The register specs are stored uncopied; a call with none leaves an empty array.
       */
      public InvalidAssetRegisterSpecException(String msg, AssetRegisterSpec... assetRegisterSpecs) {
         super(msg);
         this._assetRegisterSpecs = assetRegisterSpecs;
      }

      /**
       * Returns the invalid asset registration specs.
       */
      public AssetRegisterSpec[] getAssetRegisterSpecs() {
         return _assetRegisterSpecs;
      }
   }

   /**
    * Exception thrown when the update asset spec is invalid.
    */
   public static class InvalidAssetUpdateSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private AssetUpdateSpec[] _assetUpdateSpecs;

      /**
       * The update specs are stored as passed, with no copy.
       */
      public InvalidAssetUpdateSpecException(String msg, AssetUpdateSpec... assetUpdateSpecs) {
         super(msg);
         this._assetUpdateSpecs = assetUpdateSpecs;
      }

      /**
       * Returns the invalid asset update specs.
       */
      public AssetUpdateSpec[] getAssetUpdateSpecs() {
         return _assetUpdateSpecs;
      }
   }

   /**
    * Exception thrown when the asset update license spec is invalid.
    */
   public static class InvalidAssetUpdateLicenseSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private AssetUpdateLicenseSpec[] _assetUpdateLicenseSpecs;

      /**
       * The stored type is AssetUpdateLicenseSpec, which is separate from AssetUpdateSpec, so the
       * two failures are caught by different types.
       */
      public InvalidAssetUpdateLicenseSpecException(String msg, AssetUpdateLicenseSpec... assetUpdateSpecs) {
         super(msg);
         this._assetUpdateLicenseSpecs = assetUpdateSpecs;
      }

      /**
       * Returns the invalid asset update license specs.
       */
      public AssetUpdateLicenseSpec[] getAssetUpdateLicenseSpecs() {
         return _assetUpdateLicenseSpecs;
      }
   }

   /**
    * Exception thrown when the adding license description spec is invalid.
    */
   public static class InvalidLicenseDescriptionAddSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private LicenseDescriptionAddSpec[] _licenseDescriptionAddSpecs;

      /**
       * The description specs are kept as the passed array.
       */
      public InvalidLicenseDescriptionAddSpecException(
            String msg, LicenseDescriptionAddSpec... licenseDescriptionAddSpecs) {
         super(msg);
         this._licenseDescriptionAddSpecs = licenseDescriptionAddSpecs;
      }

      /**
       * Returns the invalid license description add specs.
       */
      public LicenseDescriptionAddSpec[] getLicenseDescriptionAddSpecs() {
         return _licenseDescriptionAddSpecs;
      }
   }

   /**
    * Exception thrown when eval spec is invalid.
    */
   public static class InvalidEvalSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private EvalSpec[] _evalSpecs;

      /**
       * The eval specs are stored uncopied. Eval update failures use their own type below.
       */
      public InvalidEvalSpecException(String msg, EvalSpec... evalSpecs) {
         super(msg);
         this._evalSpecs = evalSpecs;
      }

      /**
       * Returns the invalid eval specs.
       */
      public EvalSpec[] getEvalSpecs() {
         return _evalSpecs;
      }
   }

   /**
    * Exception thrown when eval update spec is invalid.
    */
   public static class InvalidEvalUpdateSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private EvalUpdateSpec[] _evalUpdateSpecs;

      /**
       * This is kept apart from InvalidEvalSpecException, so catching one does not catch the
       * other.
       */
      public InvalidEvalUpdateSpecException(String msg, EvalUpdateSpec... evalUpdateSpecs) {
         super(msg);
         this._evalUpdateSpecs = evalUpdateSpecs;
      }

      /**
       * Returns the invalid eval update specs.
       */
      public EvalUpdateSpec[] getEvalUpdateSpecs() {
         return _evalUpdateSpecs;
      }
   }

   /**
    * Exception thrown when CIS management data spec for exporting is invalid.
    */
   public static class InvalidManagementDataExportSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private ManagementDataExportSpec _exportSpec;

      /**
       * This holds one export spec, stored as given with no null check.
       */
      public InvalidManagementDataExportSpecException(String msg,
            ManagementDataExportSpec exportSpec) {
         super(msg);
         this._exportSpec = exportSpec;
      }

      /**
       * Returns the invalid CIS data export spec.
       */
      public ManagementDataExportSpec getManagementDataExportSpec() {
         return _exportSpec;
      }
   }

   /**
    * Exception thrown when CIS management data spec for importing is invalid.
    */
   public static class InvalidManagementDataImportSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private ManagementDataImportSpec _importSpec;

      /**
       * This holds one import spec, stored as given with no null check. Failures while importing
       * the data itself use ImportDataException instead.
       */
      public InvalidManagementDataImportSpecException(String msg,
            ManagementDataImportSpec importSpec) {
         super(msg);
         this._importSpec = importSpec;
      }

      /**
       * Returns the invalid CIS data import spec.
       */
      public ManagementDataImportSpec getManagementDataImportSpec() {
         return _importSpec;
      }
   }

   /**
    * Exception thrown when MyVMware sync spec is invalid.
    */
   public static class InvalidMyVMwareSyncSpecException extends InvalidSpecException {
      private static final long serialVersionUID = 1L;

      private MyVMwareSyncSpec _myVMwareSyncSpec;

      /**
       * This holds a single sync spec, stored as given, and it may be null.
       */
      public InvalidMyVMwareSyncSpecException(String msg, MyVMwareSyncSpec myVMwareSyncSpec) {
         super(msg);
         _myVMwareSyncSpec = myVMwareSyncSpec;
      }

      /**
       * Returns the invalid MyVMware synchronization spec.
       */
      public MyVMwareSyncSpec getMyVMwareSyncSpec() {
         return _myVMwareSyncSpec;
      }
   }
}
