/*
 * Implements LicenseAssignmentManager by passing each call straight through: every method,
 * blocking or Future-taking, calls the same method on the wrapped instance with the same
 * arguments. It returns or completes whatever that instance produces. The only state is the
 * delegate reference, so thread-safety and ordering depend entirely on the delegate and on any
 * subclass. The concurrent wrapper in this package overrides selected methods and calls super to
 * add locking around the same forwarding. Checked faults declared on the blocking methods are not
 * caught here and reach the caller unchanged.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.fault.AlreadyExists;
import com.vmware.vim.binding.vim.fault.LicenseAssignmentFailed;
import com.vmware.vim.binding.vim.fault.LicenseEntityAlreadyExists;
import com.vmware.vim.binding.vim.fault.LicenseEntityNotFound;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.NotEnoughLicenses;
import com.vmware.vim.vmomi.core.Future;

import java.util.Calendar;

/**
 * Each operation is forwarded from its own method, so a subclass can change one call by overriding
 * it and delegating to super while every other call keeps the plain pass-through.
 */
public class BaseLicenseAssignmentManagerWrapperMoImpl
        implements
        LicenseAssignmentManager {
    /**
     * The delegate that every method calls; it is final and never reassigned, so one wrapper
     * always targets the same instance for its whole life.
     */
    private final LicenseAssignmentManager _lam;

    /**
     * No null check is made here, so a null lam is not rejected at construction and instead fails
     * with a NullPointerException on the first forwarded call.
     */
    public BaseLicenseAssignmentManagerWrapperMoImpl(
            final LicenseAssignmentManager lam) {
        this._lam = lam;
    }

    public LicenseAssignmentManager.FeatureLicenseAvailability[] isFeatureAvailable(
            final LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePair) {
        // The delegate's array is returned as given, with no copy or filtering, so an empty or
        // null answer reaches the caller unchanged.
        return this._lam.isFeatureAvailable(entityFeaturePair);
    }

    public void isFeatureAvailable(
            final LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePair,
            final Future<LicenseAssignmentManager.FeatureLicenseAvailability[]> result) {
        // In this asynchronous form the answer arrives through the caller's Future; the method
        // returns when the delegate call returns, which need not be when the Future is completed.
        this._lam.isFeatureAvailable(entityFeaturePair, result);
    }

    public LicenseAssignmentManager.LicenseAssignment[] queryAssignedLicenses(
            final String entityId) {
        // Whatever the delegate does with a null or unknown entityId is what the caller sees,
        // since the id is not inspected here.
        return this._lam.queryAssignedLicenses(entityId);
    }

    public void queryAssignedLicenses(
            final String entityId,
            final Future<LicenseAssignmentManager.LicenseAssignment[]> result) {
        this._lam.queryAssignedLicenses(entityId, result);
    }

    public LicenseAssignmentManager.LicenseAssignment[] queryAssignedLicensesEx(
            final String[] entityIds,
            final String scope) {
        // entityIds and scope are passed through untouched, so the meaning of a null scope or an
        // empty id array is decided by the delegate.
        return this._lam.queryAssignedLicensesEx(entityIds, scope);
    }

    public void queryAssignedLicensesEx(
            final String[] entityIds,
            final String scope,
            final Future<LicenseAssignmentManager.LicenseAssignment[]> result) {
        this._lam.queryAssignedLicensesEx(entityIds, scope, result);
    }

    public LicenseAssignmentManager.LicenseAssignment updateEntity(
            final String entityId,
            final String scope,
            final KeyAnyValue[] args) throws LicenseEntityNotFound,
            NotEnoughLicenses, LicenseAssignmentFailed {
        // LicenseEntityNotFound, NotEnoughLicenses and LicenseAssignmentFailed raised by the
        // delegate propagate as they are, since nothing here catches or translates them.
        return this._lam.updateEntity(entityId, scope, args);
    }

    public void updateEntity(
            final String entityId,
            final String scope,
            final KeyAnyValue[] args,
            final Future<LicenseAssignmentManager.LicenseAssignment> result) {
        // This overload declares no checked faults, so any failure the delegate reports must
        // travel through result or be unchecked.
        this._lam.updateEntity(
                entityId,
                scope,
                args,
                result);
    }

    public LicenseAssignmentManager.LicenseAssignment[] updateEntitiesProperties(
            final LicenseAssignmentManager.EntityArgs[] entitiesArgs,
            final String scope,
            final boolean returnResult) throws LicenseEntityNotFound,
            NotEnoughLicenses {
        // returnResult is forwarded unchanged; whether false yields null or an empty array is up
        // to the delegate.
        return this._lam.updateEntitiesProperties(entitiesArgs, scope, returnResult);
    }

    public void updateEntitiesProperties(
            final LicenseAssignmentManager.EntityArgs[] entitiesArgs,
            final String scope,
            final boolean returnResult,
            final Future<LicenseAssignmentManager.LicenseAssignment[]> result) {
        this._lam.updateEntitiesProperties(entitiesArgs, scope, returnResult, result);
    }

    public void registerEntity(
            final String entityId,
            final String productName,
            final String productVersion,
            final String displayName,
            final Integer cost,
            final Calendar evaluationExpiry,
            final String evaluationKey) throws LicenseEntityAlreadyExists {
        // The seven arguments keep their order; cost is a boxed Integer and evaluationExpiry a
        // Calendar, so null values pass through without any unboxing or conversion here.
        this._lam.registerEntity(
                entityId,
                productName,
                productVersion,
                displayName,
                cost,
                evaluationExpiry,
                evaluationKey);
    }

    public void registerEntity(
            final String entityId,
            final String productName,
            final String productVersion,
            final String displayName,
            final Integer cost,
            final Calendar evaluationExpiry,
            final String evaluationKey,
            final Future<Void> result) {
        this._lam.registerEntity(
                entityId,
                productName,
                productVersion,
                displayName,
                cost,
                evaluationExpiry,
                evaluationKey,
                result);
    }

    public void removeAssignedLicense(final String entityId)
            throws LicenseEntityNotFound {
        // LicenseEntityNotFound from the delegate reaches the caller directly.
        this._lam.removeAssignedLicense(entityId);
    }

    public void removeAssignedLicense(
            final String entityId,
            final Future<Void> result) {
        this._lam.removeAssignedLicense(entityId, result);
    }

    public void unregisterEntity(final String entityId)
            throws LicenseEntityNotFound {
        this._lam.unregisterEntity(entityId);
    }

    public void unregisterEntity(final String entityId, final Future<Void> result)
    {
        this._lam.unregisterEntity(entityId, result);
    }

    public LicenseManager.LicenseInfo updateAssignedLicense(
            final String entityId,
            final String licenseKey,
            final String entityDisplayName) throws LicenseEntityNotFound {
        return this._lam.updateAssignedLicense(
                entityId,
                licenseKey,
                entityDisplayName);
    }

    public void updateAssignedLicense(
            final String entityId,
            final String licenseKey,
            final String entityDisplayName,
            final Future<LicenseManager.LicenseInfo> result) {
        this._lam.updateAssignedLicense(
                entityId,
                licenseKey,
                entityDisplayName,
                result);
    }

    public void updateFeatureInUse(
            final String entityId,
            final String feature,
            final boolean inUse) throws LicenseEntityNotFound {
        // The feature name and the inUse flag are forwarded exactly; no check is made that the
        // feature belongs to the entity.
        this._lam.updateFeatureInUse(entityId, feature, inUse);
    }

    public void updateFeatureInUse(
            final String entityId,
            final String feature,
            final boolean inUse,
            final Future<Void> result) {
        this._lam.updateFeatureInUse(entityId, feature, inUse, result);
    }

    public void updateUsage(final String entityId, final int value)
            throws LicenseEntityNotFound {
        // value is forwarded without range checks, so zero or negative counts reach the delegate
        // unchanged.
        this._lam.updateUsage(entityId, value);
    }

    public void updateUsage(
            final String entityId,
            final int value,
            final Future<Void> result) {
        this._lam.updateUsage(entityId, value, result);
    }

    public void uploadLicenseFile(
            final LicenseAssignmentManager.LicenseFileDescriptor licenseFile)
            throws AlreadyExists {
        // AlreadyExists from the delegate propagates to the caller, which therefore sees a second
        // upload of the same file fail however the delegate decides.
        this._lam.uploadLicenseFile(licenseFile);
    }

    public void uploadLicenseFile(
            final LicenseAssignmentManager.LicenseFileDescriptor licenseFile,
            final Future<Void> result) {
        this._lam.uploadLicenseFile(licenseFile, result);
    }

    public ManagedObjectReference _getRef() {
        // The delegate's managed object reference is returned, so the wrapper presents the
        // identity of the object it wraps rather than one of its own.
        return this._lam._getRef();
    }

}
