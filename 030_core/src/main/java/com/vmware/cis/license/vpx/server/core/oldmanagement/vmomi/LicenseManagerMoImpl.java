/*
 * Each LicenseManager operation comes as a pair. The synchronous form throws the assertion error
 * from EvdatixUtil.createNoServerSideImplAssertionError. The form taking a Future either does the
 * work and completes that Future, or completes it exceptionally. Key operations delegate to
 * LicenseKeyManager and set its result, or a void completion, only after the delegate returns, so
 * an exception from it leaves the method without setting the Future here. Beyond the host source,
 * edition and feature calls, updateLicense, activateRemoteHardEnforcement,
 * queryLicenseDataManager, getEvaluation, getDiagnostics and queryUsage also complete with
 * NotSupported. The only state is the fixed reference and the two collaborators passed to the
 * constructor.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseKeyManager;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.NotSupported;
import com.vmware.vim.vmomi.core.Future;

/**
 * EVDATIX adapter of the licence keys (LicenseManager) over the licence key manager: add, list,
 * decode, label and remove keys; getLicenseAssignmentManager names the assignment manager. As in
 * LicenseAssignmentManagerMoImpl only the overloads taking a Future are served. The calls about the
 * licence source, editions and features of a host are not served here (NotSupported).
 */
public class LicenseManagerMoImpl implements LicenseManager {
   /**
    * Both the type and the value of the reference are the WSDL type name of LicenseManager, so
    * this object's id equals its type name.
    */
   private final ManagedObjectReference _ref =
         new ManagedObjectReference(EvdatixUtil.getWsdlTypeName(LicenseManager.class),
                                    EvdatixUtil.getWsdlTypeName(LicenseManager.class));

   /**
    * Receives the key operations: add, decode, list, label update and removal, and removal.
    */
   private final LicenseKeyManager _licenseKeyManager;
   /**
    * Used only for its reference, returned by getLicenseAssignmentManager.
    */
   private final LicenseAssignmentManager _licenseAssignmentManager;

   public LicenseManagerMoImpl(LicenseKeyManager licenseKeyManager,
                               LicenseAssignmentManager licenseAssignmentManager) {
      // Neither collaborator is checked for null here; a null one fails only when a call that
      // needs it is made.
      _licenseKeyManager = licenseKeyManager;
      _licenseAssignmentManager = licenseAssignmentManager;
   }

   /**
    * No synchronous form does any work: each throws the assertion error, so only Future calls
    * reach the key manager.
    */
   @Override
   public LicenseInfo addLicense(String licenseKey, KeyValue[] labels) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void addLicense(String licenseKey, KeyValue[] labels, Future<LicenseInfo> result) {
      // The labels array goes to the key manager unchanged, and the LicenseInfo it returns becomes
      // the call's result.
      result.set(_licenseKeyManager.addLicense(licenseKey, labels));
   }

   @Override
   public LicenseInfo decodeLicense(String licenseKey) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void decodeLicense(String licenseKey, Future<LicenseInfo> result) {
      // Decoding only: the key is passed to the key manager's decode, and nothing here stores it.
      result.set(_licenseKeyManager.decodeLicense(licenseKey));
   }

   @Override
   public LicenseInfo[] getLicenses() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getLicenses(Future<LicenseInfo[]> result) {
      // Lists through the key manager with a null argument; what null selects is decided by the
      // key manager.
      result.set(_licenseKeyManager.getLicenses(null));
   }

   @Override
   public void removeLabel(String licenseKey, String labelKey) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void removeLabel(String licenseKey, String labelKey, Future<Void> result) {
      _licenseKeyManager.removeLicenseLabel(licenseKey, labelKey);
      // result.set() with no value completes the Void Future, and only after the removal of the
      // label has returned.
      result.set();
   }

   @Override
   public void removeLicense(String licenseKey) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void removeLicense(String licenseKey, Future<Void> result) {
      _licenseKeyManager.removeLicense(licenseKey);
      // Completes the Future only after the key manager has removed the key.
      result.set();
   }

   @Override
   public void updateLabel(String licenseKey, String labelKey, String labelValue) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void updateLabel(String licenseKey, String labelKey, String labelValue,
                           Future<Void> result) {
      _licenseKeyManager.updateLicenseLabel(licenseKey, labelKey, labelValue);
      // Completes the Future only after the label has been updated or added by the key manager.
      result.set();
   }

   @Override
   public LicenseInfo updateLicense(String licenseKey, KeyValue[] labels) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void updateLicense(String licenseKey, KeyValue[] labels, Future<LicenseInfo> result) {
      // Replacing a licence's labels in one call is not served, although add and single-label
      // updates are. The Future fails with NotSupported.
      result.setException(notSupported("updateLicense"));
   }

   @Override
   public ManagedObjectReference getLicenseAssignmentManager() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getLicenseAssignmentManager(Future<ManagedObjectReference> result) {
      // Completes with the assignment manager's own reference, so a client can go on to address
      // that object.
      result.set(_licenseAssignmentManager._getRef());
   }

   @Override
   public void activateRemoteHardEnforcement(int remoteHardEnforcementTimeout) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void activateRemoteHardEnforcement(int remoteHardEnforcementTimeout,
                                             Future<Void> result) {
      // Remote hard enforcement is not served; the Future fails with NotSupported.
      result.setException(notSupported("activateRemoteHardEnforcement"));
   }

   @Override
   public ManagedObjectReference queryLicenseDataManager() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void queryLicenseDataManager(Future<ManagedObjectReference> result) {
      // No license data manager is offered; the Future fails with NotSupported.
      result.setException(notSupported("queryLicenseDataManager"));
   }

   @Override
   public EvaluationInfo getEvaluation() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getEvaluation(Future<EvaluationInfo> result) {
      // Evaluation information is not served here; the Future fails with NotSupported.
      result.setException(notSupported("getEvaluation"));
   }

   @Override
   public void setEdition(ManagedObjectReference entity, String edition) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void setEdition(ManagedObjectReference entity, String edition, Future<Void> result) {
      // Edition setting for an entity is not served; like the source, feature and host calls that
      // follow, it fails the Future with a NotSupported naming the method.
      result.setException(notSupported("setEdition"));
   }

   @Override
   public boolean isSourceAvailable() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void isSourceAvailable(Future<Boolean> result) {
      result.setException(notSupported("isSourceAvailable"));
   }

   @Override
   public boolean checkFeature(ManagedObjectReference entity, String feature) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void checkFeature(ManagedObjectReference entity, String feature,
                            Future<Boolean> result) {
      result.setException(notSupported("checkFeature"));
   }

   @Override
   public void configureSource(ManagedObjectReference entity, LicenseSource source) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void configureSource(ManagedObjectReference entity, LicenseSource source,
                               Future<Void> result) {
      result.setException(notSupported("configureSource"));
   }

   @Override
   public boolean disable(ManagedObjectReference entity, String feature) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void disable(ManagedObjectReference entity, String feature, Future<Boolean> result) {
      result.setException(notSupported("disable"));
   }

   @Override
   public boolean enable(ManagedObjectReference entity, String feature) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void enable(ManagedObjectReference entity, String feature, Future<Boolean> result) {
      result.setException(notSupported("enable"));
   }

   @Override
   public DiagnosticInfo getDiagnostics() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getDiagnostics(Future<DiagnosticInfo> result) {
      // Diagnostics are not served; the Future fails with NotSupported.
      result.setException(notSupported("getDiagnostics"));
   }

   @Override
   public FeatureInfo[] getFeatureInfo() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getFeatureInfo(Future<FeatureInfo[]> result) {
      result.setException(notSupported("getFeatureInfo"));
   }

   @Override
   public String getLicensedEdition() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getLicensedEdition(Future<String> result) {
      result.setException(notSupported("getLicensedEdition"));
   }

   @Override
   public LicenseSource getSource() {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void getSource(Future<LicenseSource> result) {
      result.setException(notSupported("getSource"));
   }

   @Override
   public AvailabilityInfo[] querySourceAvailability(ManagedObjectReference host) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void querySourceAvailability(ManagedObjectReference host,
                                       Future<AvailabilityInfo[]> result) {
      result.setException(notSupported("querySourceAvailability"));
   }

   @Override
   public FeatureInfo[] querySupportedFeatures(ManagedObjectReference host) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void querySupportedFeatures(ManagedObjectReference host,
                                      Future<FeatureInfo[]> result) {
      result.setException(notSupported("querySupportedFeatures"));
   }

   @Override
   public LicenseUsageInfo queryUsage(ManagedObjectReference host) {
      throw EvdatixUtil.createNoServerSideImplAssertionError();
   }

   @Override
   public void queryUsage(ManagedObjectReference host, Future<LicenseUsageInfo> result) {
      // Host usage queries are not served; the Future fails with NotSupported.
      result.setException(notSupported("queryUsage"));
   }

   /**
    * The only synchronous method answered directly, with the fixed reference built at
    * construction.
    */
   @Override
   public ManagedObjectReference _getRef() {
      return _ref;
   }

   /**
    * Builds a new fault per call, with text of the form LicenseManager.<method> is not served by
    * the licence service. The fault is passed to Future.setException, not thrown.
    */
   private static NotSupported notSupported(String method) {
      return new NotSupported("LicenseManager." + method + " is not served by the licence service");
   }
}
