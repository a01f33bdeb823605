/*
 * Declares the operations of the older license assignment component: assigning and removing an
 * entity's license, querying assignments for one or many entities, checking and recording feature
 * use, registering, updating and unregistering entities and their usage, and uploading a license
 * file. Every operation may throw LicenseAssignmentManagerException. Its subclasses carry the
 * reason for a rejected argument, a missing or duplicate entity, a storage failure, too few
 * licenses, or an assignment that cannot be performed.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement;

import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.Calendar;
import java.util.List;

/**
 * Proxy interface to the old license assignment management component.
 */
public interface LicenseAssignmentManager {

   LicenseManager.LicenseInfo updateAssignedLicense(
         String entityId, String licenseKey, String entityDisplayName)
         throws LicenseAssignmentManagerException;

   void removeAssignedLicense(String entityId) throws LicenseAssignmentManagerException;

   List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> queryAssignedLicenses(String entityId)
         throws LicenseAssignmentManagerException;

   List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> queryAssignedLicensesEx(
         String[] entityId, String entityType) throws LicenseAssignmentManagerException;

   com.vmware.vim.binding.vim.LicenseAssignmentManager.FeatureLicenseAvailability[] isFeatureAvailable(
         com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityFeaturePair[] entityFeaturePairArray)
         throws LicenseAssignmentManagerException;

   void updateFeatureInUse(
         String entityId, String feature, boolean add)
         throws LicenseAssignmentManagerException;

   com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment updateEntity(
         String entityId, String entityDisplayName, KeyAnyValue[] property)
         throws LicenseAssignmentManagerException;

   List<com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseAssignment> updateEntitiesProperties(
         com.vmware.vim.binding.vim.LicenseAssignmentManager.EntityArgs[] entityArgs, String productName, boolean reset)
         throws LicenseAssignmentManagerException;

   void registerEntity(
         String entityId, String entityDisplayName, String productId, String productName,
         int licenseUsage, Calendar expiration, String features, String featuresLimit)
         throws LicenseAssignmentManagerException;

   void unregisterEntity(String entityId) throws LicenseAssignmentManagerException;

   void updateUsage(String entityId, int licenseUsage) throws LicenseAssignmentManagerException;

   void uploadLicenseFile(com.vmware.vim.binding.vim.LicenseAssignmentManager.LicenseFileDescriptor licenseFileDescriptor)
         throws LicenseAssignmentManagerException;
}
