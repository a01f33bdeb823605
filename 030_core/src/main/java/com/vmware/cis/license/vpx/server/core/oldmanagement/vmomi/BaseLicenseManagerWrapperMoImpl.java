/*
 * Implements LicenseManager by forwarding every call, blocking and Future-based alike, to one
 * wrapped LicenseManager with unchanged arguments. It returns the delegate's results and lets its
 * faults propagate. The class holds no state beyond that reference and adds no caching, validation
 * or synchronisation. ConcurrentLicenseManagerWrapperMoImpl in this package overrides individual
 * methods and calls super to wrap the same forwarding in locks. _getRef reports the delegate's
 * reference, so clients see the wrapped object's identity.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.fault.CannotAccessLocalSource;
import com.vmware.vim.binding.vim.fault.InvalidLicense;
import com.vmware.vim.binding.vim.fault.InvalidState;
import com.vmware.vim.binding.vim.fault.LicenseServerUnavailable;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;

/**
 * Each forward sits in its own method, so a subclass can wrap a single operation by overriding it
 * and calling super, leaving the rest as plain pass-throughs.
 */
public class BaseLicenseManagerWrapperMoImpl implements LicenseManager {
    /**
     * Wrapped instance; final and never reassigned, so every call through one wrapper reaches the
     * same LicenseManager.
     */
    private final LicenseManager _lm;

    /**
     * lm is stored without a null check; a null delegate only shows up as a NullPointerException
     * when the first method is called.
     */
    public BaseLicenseManagerWrapperMoImpl(final LicenseManager lm) {
        this._lm = lm;
    }

    public LicenseManager.LicenseInfo addLicense(
            final String licenseKey,
            final KeyValue[] labels) {
        // licenseKey and labels go through unmodified, so a null or empty labels array is left for
        // the delegate to interpret.
        return this._lm.addLicense(licenseKey, labels);
    }

    public void addLicense(
            final String licenseKey,
            final KeyValue[] labels,
            final Future<LicenseManager.LicenseInfo> result) {
        // The Future is handed to the delegate, which completes it; this method may return before
        // that happens.
        this._lm.addLicense(licenseKey, labels, result);
    }

    public LicenseManager.LicenseInfo decodeLicense(final String licenseKey) {
        // The key string is not inspected here; decoding, and any rejection of a malformed key,
        // happens entirely in the delegate.
        return this._lm.decodeLicense(licenseKey);
    }

    public void decodeLicense(
            final String licenseKey,
            final Future<LicenseManager.LicenseInfo> result) {
        this._lm.decodeLicense(licenseKey, result);
    }

    public LicenseManager.LicenseInfo[] getLicenses() {
        // The delegate's array is returned as given, so callers see exactly what the delegate
        // hands back, including null or an empty array.
        return this._lm.getLicenses();
    }

    public void getLicenses(final Future<LicenseManager.LicenseInfo[]> result) {
        this._lm.getLicenses(result);
    }

    public void removeLabel(final String licenseKey, final String labelKey) {
        // Both keys are forwarded as given; removing a label that does not exist is handled, or
        // not, by the delegate.
        this._lm.removeLabel(licenseKey, labelKey);
    }

    public void removeLabel(
            final String licenseKey,
            final String labelKey,
            final Future<Void> result) {
        this._lm.removeLabel(licenseKey, labelKey, result);
    }

    public void removeLicense(final String licenseKey) {
        // The key is forwarded without lookup, so removing an unknown key behaves however the
        // delegate does.
        this._lm.removeLicense(licenseKey);
    }

    public void removeLicense(final String licenseKey, final Future<Void> result) {
        this._lm.removeLicense(licenseKey, result);
    }

    public void updateLabel(
            final String licenseKey,
            final String labelKey,
            final String labelValue) {
        // labelKey and labelValue are forwarded unchanged; no check is made that the license
        // exists first.
        this._lm.updateLabel(licenseKey, labelKey, labelValue);
    }

    public void updateLabel(
            final String licenseKey,
            final String labelKey,
            final String labelValue,
            final Future<Void> result) {
        this._lm.updateLabel(licenseKey, labelKey, labelValue, result);
    }

    public LicenseManager.LicenseInfo updateLicense(
            final String licenseKey,
            final KeyValue[] labels) {
        // The LicenseInfo returned is the delegate's own result for the updated key, not one built
        // here.
        return this._lm.updateLicense(licenseKey, labels);
    }

    public void updateLicense(
            final String licenseKey,
            final KeyValue[] labels,
            final Future<LicenseManager.LicenseInfo> result) {
        this._lm.updateLicense(licenseKey, labels, result);
    }

    public ManagedObjectReference getLicenseAssignmentManager() {
        // The reference the delegate returns is passed on as is; this class does not substitute a
        // wrapper for the assignment manager it points to.
        return this._lm.getLicenseAssignmentManager();
    }

    public void getLicenseAssignmentManager(
            final Future<ManagedObjectReference> result) {
        this._lm.getLicenseAssignmentManager(result);
    }

    public void activateRemoteHardEnforcement(
            final int remoteHardEnforcementTimeout) {
        // The timeout int is forwarded without range checks, so zero or negative values reach the
        // delegate unchanged.
        this._lm.activateRemoteHardEnforcement(remoteHardEnforcementTimeout);
    }

    public void activateRemoteHardEnforcement(
            final int remoteHardEnforcementTimeout,
            final Future<Void> result) {
        this._lm.activateRemoteHardEnforcement(
                remoteHardEnforcementTimeout,
                result);
    }

    public ManagedObjectReference queryLicenseDataManager() {
        // Returns the delegate's reference unchanged, including null if the delegate has none.
        return this._lm.queryLicenseDataManager();
    }

    public void queryLicenseDataManager(
            final Future<ManagedObjectReference> result) {
        this._lm.queryLicenseDataManager(result);
    }

    public LicenseManager.EvaluationInfo getEvaluation() {
        // The EvaluationInfo comes straight from the delegate; nothing is cached, so each call
        // asks the delegate again.
        return this._lm.getEvaluation();
    }

    public void getEvaluation(final Future<LicenseManager.EvaluationInfo> result) {
        this._lm.getEvaluation(result);
    }

    public void setEdition(final ManagedObjectReference entity, final String edition)
            throws InvalidState, LicenseServerUnavailable {
        // InvalidState and LicenseServerUnavailable raised by the delegate propagate untouched.
        this._lm.setEdition(entity, edition);
    }

    public void setEdition(
            final ManagedObjectReference entity,
            final String edition,
            final Future<Void> result) {
        this._lm.setEdition(entity, edition, result);
    }

    public boolean isSourceAvailable() {
        return this._lm.isSourceAvailable();
    }

    public void isSourceAvailable(final Future<Boolean> result) {
        this._lm.isSourceAvailable(result);
    }

    public boolean checkFeature(
            final ManagedObjectReference entity,
            final String feature) throws InvalidState {
        // InvalidState from the delegate propagates, and the boolean answer is returned exactly as
        // the delegate gives it.
        return this._lm.checkFeature(entity, feature);
    }

    public void checkFeature(
            final ManagedObjectReference entity,
            final String feature,
            final Future<Boolean> result) {
        this._lm.checkFeature(entity, feature, result);
    }

    public void configureSource(
            final ManagedObjectReference entity,
            final LicenseManager.LicenseSource source)
            throws CannotAccessLocalSource, InvalidLicense,
            LicenseServerUnavailable {
        // All three declared faults come straight from the delegate; the wrapper neither catches
        // nor translates them, and source is passed without validation.
        this._lm.configureSource(entity, source);
    }

    public void configureSource(
            final ManagedObjectReference entity,
            final LicenseManager.LicenseSource source,
            final Future<Void> result) {
        this._lm.configureSource(entity, source, result);
    }

    public boolean disable(
            final ManagedObjectReference entity,
            final String feature) throws InvalidState,
            LicenseServerUnavailable {
        // The boolean result and both faults are the delegate's; enable below forwards in the same
        // way.
        return this._lm.disable(entity, feature);
    }

    public void disable(
            final ManagedObjectReference entity,
            final String feature,
            final Future<Boolean> result) {
        this._lm.disable(entity, feature, result);
    }

    public boolean enable(
            final ManagedObjectReference entity,
            final String feature) throws InvalidState,
            LicenseServerUnavailable {
        return this._lm.enable(entity, feature);
    }

    public void enable(
            final ManagedObjectReference entity,
            final String feature,
            final Future<Boolean> result) {
        this._lm.enable(entity, feature, result);
    }

    public LicenseManager.DiagnosticInfo getDiagnostics() {
        // Diagnostics are fetched fresh from the delegate on each call.
        return this._lm.getDiagnostics();
    }

    public void getDiagnostics(final Future<LicenseManager.DiagnosticInfo> result) {
        this._lm.getDiagnostics(result);
    }

    public LicenseManager.FeatureInfo[] getFeatureInfo() {
        return this._lm.getFeatureInfo();
    }

    public void getFeatureInfo(final Future<LicenseManager.FeatureInfo[]> result) {
        this._lm.getFeatureInfo(result);
    }

    public String getLicensedEdition() {
        // The edition string is returned as the delegate reports it, possibly null.
        return this._lm.getLicensedEdition();
    }

    public void getLicensedEdition(final Future<String> result) {
        this._lm.getLicensedEdition(result);
    }

    public LicenseManager.LicenseSource getSource() {
        return this._lm.getSource();
    }

    public void getSource(final Future<LicenseManager.LicenseSource> result) {
        this._lm.getSource(result);
    }

    public LicenseManager.AvailabilityInfo[] querySourceAvailability(
            final ManagedObjectReference me) {
        // The parameter named me is forwarded like any other entity reference, with no check of
        // its type or value.
        return this._lm.querySourceAvailability(me);
    }

    public void querySourceAvailability(
            final ManagedObjectReference me,
            final Future<LicenseManager.AvailabilityInfo[]> result) {
        this._lm.querySourceAvailability(me, result);
    }

    public LicenseManager.FeatureInfo[] querySupportedFeatures(
            final ManagedObjectReference entity) {
        return this._lm.querySupportedFeatures(entity);
    }

    public void querySupportedFeatures(
            final ManagedObjectReference entity,
            final Future<LicenseManager.FeatureInfo[]> result) {
        this._lm.querySupportedFeatures(entity, result);
    }

    public LicenseManager.LicenseUsageInfo queryUsage(
            final ManagedObjectReference entity) {
        // Usage figures come from the delegate unchanged; no aggregation is done here.
        return this._lm.queryUsage(entity);
    }

    public void queryUsage(
            final ManagedObjectReference entity,
            final Future<LicenseManager.LicenseUsageInfo> result) {
        this._lm.queryUsage(entity, result);
    }

    public ManagedObjectReference _getRef() {
        // Reports the delegate's reference, so code comparing references treats this wrapper and
        // the wrapped manager as the same object.
        return this._lm._getRef();
    }
}
