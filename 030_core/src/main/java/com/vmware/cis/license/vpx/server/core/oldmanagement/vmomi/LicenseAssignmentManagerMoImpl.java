/*
 * Exposes the license assignment manager over a VMODL binding by forwarding each Future-based call
 * to an internal manager passed to the constructor. Each such call logs its inputs with license
 * keys masked, calls the internal manager, completes the Future with the result, and logs that
 * result. A LicenseAssignmentManagerException is logged and turned into a binding fault by
 * convertToFault, which picks a fault type from the exception subclass and its reason type. The
 * blocking overloads never compute a result; they throw an AssertionError instead. Assignment
 * lists have their EvaluationKey property stripped before they are returned, and license removal
 * or key updates are refused for assets holding a subscription license.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.cis.license.common.domain.CloudSubscriptionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManagerException;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vim.fault.AlreadyExists;
import com.vmware.vim.binding.vim.fault.LicenseEntityAlreadyExists;
import com.vmware.vim.binding.vim.fault.LicenseEntityNotFound;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.vmomi.core.Future;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EVDATIX adapter for the license assignment manager. Each asynchronous call logs its arguments,
 * delegates, completes the Future, and maps LicenseAssignmentManagerException to the matching
 * EVDATIX fault.
 */
public class LicenseAssignmentManagerMoImpl implements LicenseAssignmentManager {
   /**
    * Reference returned by _getRef for every call. Its type and its value are both the WSDL type
    * name of the internal manager interface, so all instances share one fixed identity.
    */
   private static final ManagedObjectReference LAM_MO_REF =
      new ManagedObjectReference(
         EvdatixUtil.getWsdlTypeName(
           com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManager.class),
         EvdatixUtil.getWsdlTypeName(
            com.vmware.cis.license.vpx.server.core.oldmanagement.LicenseAssignmentManager.class));
   /**
    * Every log call below is guarded by an isInfoEnabled or isErrorEnabled check, so argument
    * dumps are only built when that level is on.
    */
   private static Log _log =
         LogFactory.getLog(LicenseAssignmentManagerMoImpl.class.getName());

   /**
    * Internal manager that does the real work; set once in the constructor and called by every
    * Future-based method and by the subscription check.
    */
   private final com.vmware.cis.license.vpx.server.core.oldmanagement
                                                        .LicenseAssignmentManager _licenseAssignmentManager;

   /**
    * Dumps arguments and most results for the info log.
    */
   private final VimEvdatixObjectDump vimDump = new VimEvdatixObjectDump();
   /**
    * Dumper built with the flag set to true; used only to log the assignment arrays returned by
    * the two query methods.
    */
   private final VimEvdatixObjectDump vimDumpShort = new VimEvdatixObjectDump(true);

   /**
    * License file (dlf) version separator. productVersion arguments can
    * contain this.
    */
   private static final String FILE_VERSION_SEP = ":";


   /**
    * The delegate is stored without a null check, so a null here surfaces as a
    * NullPointerException on the first forwarded call.
    */
   public LicenseAssignmentManagerMoImpl(com.vmware.cis.license.vpx.server.core.oldmanagement
                                            .LicenseAssignmentManager licenseAssignmentManager) {
      _licenseAssignmentManager = licenseAssignmentManager;
   }


   /**
    * Blocking overloads like this one never return; they throw the AssertionError built by
    * createNoServerSideImplAssertionError, so callers must use the overload that takes a Future.
    */
   @Override
   public FeatureLicenseAvailability[] isFeatureAvailable(EntityFeaturePair[] entityFeaturePair) {
        throw createNoServerSideImplAssertionError();
   }


   @Override
   public void isFeatureAvailable(EntityFeaturePair[] entityFeaturePair,
                                  Future<FeatureLicenseAvailability[]> result) {
      // Only LicenseAssignmentManagerException is caught; any other exception leaves this method
      // without the Future being completed. The same holds for every Future-based method below.
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("isFeatureAvailable entityFeaturePair: %s",
                                     vimDump.dumpObject(entityFeaturePair)));
         }

         // The feature array goes back as the delegate returned it; unlike the assignment queries,
         // nothing is filtered here.
         FeatureLicenseAvailability[] features =
                  _licenseAssignmentManager.isFeatureAvailable(entityFeaturePair);
         // The Future is completed before the result is logged, so the caller is not held up by
         // building the dump.
         result.set(features);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("isFeatureAvailable result: %s", vimDump.dumpObject(features)));
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         // The returned fault becomes the Future's exception; see convertToFault for how each
         // exception subclass and reason type is mapped.
         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public LicenseAssignment[] queryAssignedLicenses(String entityId) {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Returns the licenses assigned to a single entity. The delegate's list is filtered in place
    * and then copied into an array, so an empty list yields an empty array.
    */
   @Override
   public void queryAssignedLicenses(String entityId,
                                     Future<LicenseAssignment[]> result) {
       try {
           if (_log.isInfoEnabled()) {
               _log.info(String.format("queryAssignedLicenses entityId: '%s'", entityId));
           }
           List<LicenseAssignment> assignments =
                   _licenseAssignmentManager.queryAssignedLicenses(entityId);
           // Strips each assignment's EvaluationKey property before the result is set, so the key
           // never reaches the caller or the log line below.
           filterEvaluationKeyProperty(assignments);
           LicenseAssignment[] assignmentsArr =
                                  assignments.toArray(new LicenseAssignment[assignments.size()]);
           result.set(assignmentsArr);

           if (_log.isInfoEnabled()) {
               _log.info(String.format("queryAssignedLicenses result: %s",
                                    vimDumpShort.dumpObject(assignmentsArr)));
           }
        } catch (LicenseAssignmentManagerException e) {
           if (_log.isErrorEnabled()) {
               _log.error(e.getMessage(), e);
           }

           Exception exception = convertToFault(e);
           result.setException(exception);
        }
   }


   @Override
   public LicenseAssignment[] queryAssignedLicensesEx(String[] entityIds, String scope) {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Same flow as queryAssignedLicenses, but for several entity ids at once; scope is passed
    * through to the delegate unchanged.
    */
   @Override
   public void queryAssignedLicensesEx(String[] entityIds, String scope,
                                       Future<LicenseAssignment[]> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryAssignedLicensesEx scope: '%s' entityIds: %s",
                                     scope, vimDump.dumpObject(entityIds)));
         }

         List<LicenseAssignment> assignments =
                                _licenseAssignmentManager.queryAssignedLicensesEx(entityIds, scope);
         filterEvaluationKeyProperty(assignments);
         LicenseAssignment[] assignmentsArr =
                           assignments.toArray(new LicenseAssignment[assignments.size()]);
         result.set(assignmentsArr);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("queryAssignedLicensesEx result: %s",
                                  vimDumpShort.dumpObject(assignmentsArr)));
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public LicenseAssignment updateEntity(String entityId, String scope, KeyAnyValue[] args) {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Forwards the key/value arguments for one entity and returns the single updated assignment.
    * Unlike the list-returning methods, this result is not passed through
    * filterEvaluationKeyProperty.
    */
   @Override
   public void updateEntity(String entityId, String scope, KeyAnyValue[] args,
                            com.vmware.vim.vmomi.core.Future<LicenseAssignment> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateEntity entityId: '%s' scope: '%s' args: %s",
                                    entityId, scope, vimDump.dumpObject(args)));
         }

         LicenseAssignment assignment =
                  _licenseAssignmentManager.updateEntity(entityId, scope, args);
         result.set(assignment);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateEntity result: %s",
                                     vimDump.dumpObject(assignment)));
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public LicenseAssignment[] updateEntitiesProperties(EntityArgs[] entitiesArgs,
                                                       String scope, boolean returnResult) {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Bulk property update. returnResult is handed to the delegate, and whatever list the delegate
    * returns is filtered and converted like the query results.
    */
   @Override
   public void updateEntitiesProperties(EntityArgs[] entitiesArgs, String scope,
                                        boolean returnResult,
                                        Future<LicenseAssignment[]> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateEntitiesProperties scope: '%s' returnResult: '%b' entitiesArgs: %s",
                                    scope, returnResult, vimDump.dumpObject(entitiesArgs)));
         }

         List<LicenseAssignment> assignments =
                  _licenseAssignmentManager.updateEntitiesProperties(
                                                      entitiesArgs, scope, returnResult);
         filterEvaluationKeyProperty(assignments);
         LicenseAssignment[] assignmentsArr =
                   assignments.toArray(new LicenseAssignment[assignments.size()]);
         result.set(assignmentsArr);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateEntitiesProperties result: %s",
                                     vimDump.dumpObject(assignmentsArr)));
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public void registerEntity(String entityId,
                              String productName,
                              String productVersion,
                              String displayName,
                              Integer cost,
                              Calendar evaluationExpiry,
                              String evaluationKey) {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Interface overload that takes an optional license file version appended to productVersion
    * after a colon. productVersion must not be null, because indexOf is called on it and the
    * resulting NullPointerException is not caught.
    */
   @Override
   public void registerEntity(String entityId,
                              String productName,
                              String productVersion,
                              String displayName,
                              Integer cost,
                              Calendar evaluationExpiry,
                              String evaluationKey,
                              Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            // The evaluation key is masked before it is logged; the other arguments are logged as
            // given.
            _log.info(String.format("registerEntity entityId: '%s'\n productName: '%s'\n " +
                                      "productVersion: '%s'\n displayName: '%s'\n cost: '%s'\n " +
                                      "evaluationExpiry: '%s'\n evaluationKey: '%s'",
                                    entityId, productName, productVersion,
                                    displayName, cost, vimDump.dumpObject(evaluationExpiry),
                                    LicenseUtil.maskLicenseKey(evaluationKey)));
         }

         // A missing cost is sent to the delegate as 0.
         int costInt = cost != null ? cost.intValue() : 0;

         String fileVersion = null;
         // Splits at the first colon only. Example: "6.0:2" gives productVersion "6.0" and
         // fileVersion "2"; "6.0:2:3" gives "6.0" and "2:3"; "6.0" has no colon, so fileVersion
         // stays null.
         int indx = productVersion.indexOf(FILE_VERSION_SEP);
         if (indx != -1) {
            fileVersion = productVersion.substring(indx + 1).trim();
            productVersion = productVersion.substring(0, indx).trim();
            // A colon with nothing after it, such as "6.0: ", trims to an empty string and is sent
            // as null, the same as having no file version.
            if (fileVersion.length() == 0) {
               fileVersion = null;
            }
         }

         // The trimmed productVersion and the parsed file version go to the delegate's
         // eight-argument registerEntity, which both registerEntity overloads use.
         _licenseAssignmentManager.registerEntity(
                     entityId, productName, productVersion,
                     displayName, costInt,
                     evaluationExpiry, evaluationKey, fileVersion);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("registerEntity DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   public void registerEntity(String entityId,
                              String productName,
                              String productVersion,
                              String displayName,
                              Integer cost,
                              Calendar evaluationExpiry,
                              String evaluationKey,
                              String licenseFileVersion) {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Overload that takes the license file version as its own argument. productVersion is passed
    * through untouched with no colon split, and licenseFileVersion may be null.
    */
   public void registerEntity(String entityId,
                              String productName,
                              String productVersion,
                              String displayName,
                              Integer cost,
                              Calendar evaluationExpiry,
                              String evaluationKey,
                              String licenseFileVersion,
                              Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format(
                              "registerEntity entityId: '%s'\n productName: '%s'\n " +
                              "productVersion: '%s'\n displayName: '%s'\n cost: '%s'\n " +
                              "evaluationExpiry: '%s'\n evaluationKey: '%s'\n " +
                              "licenseFileVersion: '%s'",
                              entityId, productName, productVersion,
                              displayName, cost, vimDump.dumpObject(evaluationExpiry),
                              LicenseUtil.maskLicenseKey(evaluationKey), licenseFileVersion));
         }

         // Same null-to-0 rule for cost as the other registerEntity overload.
         int costInt = cost != null ? cost.intValue() : 0;

         _licenseAssignmentManager.registerEntity(
                              entityId, productName, productVersion,
                              displayName, costInt,
                              evaluationExpiry, evaluationKey, licenseFileVersion);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("registerEntity DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public void removeAssignedLicense(String entityId) throws LicenseEntityNotFound {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Removes the license assigned to an entity, but only after the subscription check has passed.
    */
   @Override
   public void removeAssignedLicense(String entityId, Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("removeAssignedLicense entityId: '%s'", entityId));
         }

         // Runs before the delegate call, so an asset holding a subscription license is left
         // untouched. The check fails with InvalidArgument LICENSE_KEY_NOT_ASSIGNABLE, which the
         // catch block turns into an InvalidArgument fault naming "licenseKey".
         validateAssetIsNotSubscription(entityId);
         _licenseAssignmentManager.removeAssignedLicense(entityId);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("removeAssignedLicense DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public void unregisterEntity(String entityId) throws LicenseEntityNotFound {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Forwards to the delegate with no subscription check; the Future is completed only after the
    * delegate returns.
    */
   @Override
   public void unregisterEntity(String entityId, Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("unregisterEntity entityId: '%s'", entityId));
         }

         _licenseAssignmentManager.unregisterEntity(entityId);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("unregisterEntity DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public LicenseManager.LicenseInfo updateAssignedLicense(String entity,
                                            String licenseKey,
                                            String entityDisplayName)
                                                   throws LicenseEntityNotFound {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Assigns licenseKey to the entity. The key is masked in the log, and the subscription check
    * runs first with the key attached, so it is carried in the exception raised when the asset is
    * under subscription.
    */
   @Override
   public void updateAssignedLicense(String entityId,
                                     String licenseKey, String entityDisplayName,
                                     Future<LicenseManager.LicenseInfo> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateAssignedLicense entityId: '%s' " +
                                    "licenseKey: '%s' entityDisplayName: '%s'",
                                    entityId, LicenseUtil.maskLicenseKey(licenseKey), entityDisplayName));
         }

         validateAssetIsNotSubscription(entityId, licenseKey);
         LicenseManager.LicenseInfo info = _licenseAssignmentManager.updateAssignedLicense(entityId,
                                                      licenseKey, entityDisplayName);
         result.set(info);

         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateAssignedLicense result: %s",
                                    vimDump.dumpObject(info)));
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public void updateFeatureInUse(String entityId, String feature, boolean inUse)
                                                   throws LicenseEntityNotFound {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Forwards the feature usage flag unchanged; a missing entity surfaces through the NotFound
    * mapping in convertToFault.
    */
   @Override
   public void updateFeatureInUse(String entityId, String feature, boolean inUse,
                                  Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateFeatureInUse entityId: '%s' feature: '%s' inUse: '%b'",
                                    entityId, feature, inUse));
         }

         _licenseAssignmentManager.updateFeatureInUse(entityId, feature, inUse);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("updateFeatureInUse DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public void updateUsage(String entityId, int value) throws LicenseEntityNotFound {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * value is passed through unchecked; the delegate's InvalidArgument USAGE_ARG_ERROR maps to an
    * InvalidArgument fault naming "usage".
    */
   @Override
   public void updateUsage(String entityId, int value, Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("updateUsage entityId: '%s' value: '%d'", entityId, value));
         }

         _licenseAssignmentManager.updateUsage(entityId, value);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("updateUsage DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }


   @Override
   public void uploadLicenseFile(LicenseFileDescriptor licenseFile)
                                                   throws AlreadyExists {
      throw createNoServerSideImplAssertionError();
   }

   /**
    * Forwards the descriptor unchanged. A duplicate file maps through AlreadyExists
    * DLF_ALREADY_EXISTS, and bad content, name or properties map to InvalidArgument faults naming
    * the matching licenseFile field.
    */
   @Override
   public void uploadLicenseFile(LicenseFileDescriptor licenseFile,
                                 Future<Void> result) {
      try {
         if (_log.isInfoEnabled()) {
            _log.info(String.format("uploadLicenseFile licenseFile: '%s'",
                                    vimDump.dumpObject(licenseFile)));
         }

         _licenseAssignmentManager.uploadLicenseFile(licenseFile);

         result.set();

         if (_log.isInfoEnabled()) {
            _log.info("uploadLicenseFile DONE");
         }
      } catch (LicenseAssignmentManagerException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }

         Exception exception = convertToFault(e);
         result.setException(exception);
      }
   }

   /**
    * Always returns the same shared static reference.
    */
   @Override
   public ManagedObjectReference _getRef() {
      return LAM_MO_REF;
   }

   /**
    * Filters out EvaluationKey properties from the given list of
    * LicenseAssignments.
    *
    * @param assignments
    *           List of LicenseAssignments.
    */
   static void filterEvaluationKeyProperty(Collection<LicenseAssignmentManager.LicenseAssignment> assignments)
   {
      // A null collection is ignored.
      if (assignments != null) {
         for (LicenseAssignment assignment : assignments) {
            // Copies each assignment's properties into a list, removes the entries keyed
            // "EvaluationKey", and writes a new array back to the assignment. The objects are
            // changed in place, and the array is replaced even when no such key was present.
            ArrayList<KeyAnyValue> properties = EvdatixUtil.createExtensibleList(assignment.getProperties());
            EvdatixUtil.removeKeyValue("EvaluationKey", properties);
            assignment.setProperties(properties.toArray(new KeyAnyValue[properties.size()]));
         }
      }
   }


   /**
    * Checks the exception subclasses in a fixed order and uses the first match. Each helper then
    * picks a fault by reason type or subclass and returns null when nothing matches. The assert
    * only runs when assertions are enabled; otherwise a null is returned as is.
    */
   public static Exception convertToFault(LicenseAssignmentManagerException e) {
      Exception fault = null;

      if(e instanceof LicenseAssignmentManagerException.AlreadyExists) {
         fault = createFaultFromAlreadyExistsException((LicenseAssignmentManagerException.AlreadyExists) e);
      } else if(e instanceof LicenseAssignmentManagerException.InvalidArgument) {
         fault = createFaultFromInvalidArgumentException((LicenseAssignmentManagerException.InvalidArgument) e);
      } else if(e instanceof LicenseAssignmentManagerException.LicenseAssignmentFailed) {
         fault = createFaultFromLicenseAssignmentFailedException((LicenseAssignmentManagerException.LicenseAssignmentFailed) e);
      } else if(e instanceof LicenseAssignmentManagerException.NotEnoughLicenses) {
         fault = createFaultFromNotEnoughLicensesException((LicenseAssignmentManagerException.NotEnoughLicenses) e);
      } else if(e instanceof LicenseAssignmentManagerException.NotFound) {
         fault = createFaultFromNotFoundException((LicenseAssignmentManagerException.NotFound) e);
      } else if(e instanceof LicenseAssignmentManagerException.StorageException) {
         fault = createFaultFromStorageException((LicenseAssignmentManagerException.StorageException) e);
      }

      assert fault != null;

      return fault;
   }


   /**
    * The storage exception's message becomes a generic RuntimeFault; no reason type is checked.
    */
   private static Exception createFaultFromStorageException(LicenseAssignmentManagerException.StorageException e) {
      return new RuntimeFault(e.getMessage());
   }


   /**
    * ENTITY_ALREADY_EXISTS_ERROR becomes LicenseEntityAlreadyExists, and DLF_ALREADY_EXISTS
    * becomes the generic AlreadyExists. Both are built from the exception's argument value.
    */
   private static Exception createFaultFromAlreadyExistsException(LicenseAssignmentManagerException.AlreadyExists e) {
      if(e.getReasonType() == LicenseAssignmentManagerException.AlreadyExists.ReasonType.ENTITY_ALREADY_EXISTS_ERROR) {
         return new LicenseEntityAlreadyExists(e.getArgumentValue());
      } else if(e.getReasonType() == LicenseAssignmentManagerException.AlreadyExists.ReasonType.DLF_ALREADY_EXISTS) {
         return new com.vmware.vim.binding.vim.fault.AlreadyExists(e.getArgumentValue());
      }
      return null;
   }


   /**
    * Each reason type becomes an InvalidArgument fault carrying only the name of the bad
    * parameter, for example DLF_INVALID_NAME gives "licenseFile.name". The offending value itself
    * is not carried over.
    */
   private static Exception createFaultFromInvalidArgumentException(LicenseAssignmentManagerException.InvalidArgument e) {
      if(e.getReasonType() == LicenseAssignmentManagerException.InvalidArgument.ReasonType.ENTITY_ID_ERROR) {
         return new com.vmware.vim.binding.vmodl.fault.InvalidArgument("entityId");
      } else if(e.getReasonType() == LicenseAssignmentManagerException.InvalidArgument.ReasonType.LICENSE_KEY_NOT_ASSIGNABLE) {
         return new com.vmware.vim.binding.vmodl.fault.InvalidArgument("licenseKey");
      } else if(e.getReasonType() == LicenseAssignmentManagerException.InvalidArgument.ReasonType.USAGE_ARG_ERROR) {
         return new com.vmware.vim.binding.vmodl.fault.InvalidArgument("usage");
      } else if(e.getReasonType() == LicenseAssignmentManagerException.InvalidArgument.ReasonType.DLF_INVALID_CONTENT) {
         return new com.vmware.vim.binding.vmodl.fault.InvalidArgument("licenseFile.content");
      } else if(e.getReasonType() == LicenseAssignmentManagerException.InvalidArgument.ReasonType.DLF_INVALID_NAME) {
         return new com.vmware.vim.binding.vmodl.fault.InvalidArgument("licenseFile.name");
      } else if(e.getReasonType() == LicenseAssignmentManagerException.InvalidArgument.ReasonType.DLF_INVALID_PROPERTIES) {
         return new com.vmware.vim.binding.vmodl.fault.InvalidArgument("licenseFile.properties");
      }
      return null;
   }


   /**
    * Picks a builder from LicenseAssignmentErrorUtil by the concrete subclass (key/entity
    * mismatch, downgrade disallowed, or other); any other subclass gives null.
    */
   private static Exception createFaultFromLicenseAssignmentFailedException(LicenseAssignmentManagerException.LicenseAssignmentFailed e) {
      if(e instanceof LicenseAssignmentManagerException.LicenseAssignmentFailedKeyEntityMismatch) {
         return LicenseAssignmentErrorUtil.createFaultForKeyEntityMismatch((LicenseAssignmentManagerException.LicenseAssignmentFailedKeyEntityMismatch) e);
      } else if(e instanceof LicenseAssignmentManagerException.LicenseAssignmentFailedDowngradeDisallowed) {
         return LicenseAssignmentErrorUtil.createFaultForDowngradeDisallowed((LicenseAssignmentManagerException.LicenseAssignmentFailedDowngradeDisallowed) e);
      } else if(e instanceof LicenseAssignmentManagerException.LicenseAssignmentFailedOther) {
         return LicenseAssignmentErrorUtil.createFaultForAssignmentFailedOther((LicenseAssignmentManagerException.LicenseAssignmentFailedOther) e);
      }

      return null;
   }


   /**
    * Same subclass-to-builder dispatch for the four kinds of insufficient license: feature
    * unavailable, key expired, limit exceeded, or evaluation unsupported.
    */
   private static Exception createFaultFromNotEnoughLicensesException(LicenseAssignmentManagerException.NotEnoughLicenses e) {
      if(e instanceof LicenseAssignmentManagerException.NotEnoughLicensesFeatureUnavailable) {
         return LicenseAssignmentErrorUtil.createFaultForFeatureUnavailable((LicenseAssignmentManagerException.NotEnoughLicensesFeatureUnavailable) e);
      } else if(e instanceof LicenseAssignmentManagerException.NotEnoughLicensesLicenseKeyExpired) {
         return LicenseAssignmentErrorUtil.createFaultForLicenseKeyExpired((LicenseAssignmentManagerException.NotEnoughLicensesLicenseKeyExpired) e);
      } else if(e instanceof LicenseAssignmentManagerException.NotEnoughLicensesLicenseLimitExceeded) {
         return LicenseAssignmentErrorUtil.createFaultForLicenseLimitExceeded((LicenseAssignmentManagerException.NotEnoughLicensesLicenseLimitExceeded) e);
      } else if(e instanceof LicenseAssignmentManagerException.NotEnoughLicensesEvalUnsupported) {
         return LicenseAssignmentErrorUtil.createFaultForEvalUnsupported((LicenseAssignmentManagerException.NotEnoughLicensesEvalUnsupported) e);
      }

      return null;
   }


   /**
    * ENTITY_NOT_FOUND_ERROR becomes LicenseEntityNotFound built from the argument value;
    * NO_REGISTERED_ASSETS becomes a RuntimeFault carrying the message.
    */
   private static Exception createFaultFromNotFoundException(LicenseAssignmentManagerException.NotFound e) {
      if(e.getReasonType() == LicenseAssignmentManagerException.NotFound.ReasonType.ENTITY_NOT_FOUND_ERROR) {
         return new com.vmware.vim.binding.vim.fault.LicenseEntityNotFound(e.getArgumentValue());
      } else if(e.getReasonType() == LicenseAssignmentManagerException.NotFound.ReasonType.NO_REGISTERED_ASSETS) {
         return new RuntimeFault(e.getMessage());
      }
      return null;
   }


   /**
    * Builds, but does not throw, the error; each blocking overload throws what this returns.
    */
   private AssertionError createNoServerSideImplAssertionError() {
      return EvdatixUtil.createNoServerSideImplAssertionError();
   }

   /**
    * Used by removeAssignedLicense, where there is no key to report, so the exception carries a
    * null license key.
    */
   private void validateAssetIsNotSubscription(String entityId)
         throws LicenseAssignmentManagerException {
      validateAssetIsNotSubscription(entityId, null);
   }

   /**
    * Validates that the given asset is not under subscription, otherwise
    * throws an InvalidArgument exception.
    *
    * @param entityId
    *           ID of the asset we want to validate
    * @throws LicenseAssignmentManagerException
    */
   private void validateAssetIsNotSubscription(String entityId, String licenseKey)
         throws LicenseAssignmentManagerException {
      // An empty or null entity id skips the check entirely and lets the delegate handle the id.
      if (Util.isNullOrEmpty(entityId)) {
         return;
      }
      // Reads the assignments from the delegate directly, so the properties are unfiltered. No
      // assignments means nothing to check.
      List<LicenseAssignment> assignments =
            _licenseAssignmentManager.queryAssignedLicenses(entityId);
      if (Util.isNullOrEmpty(assignments)) {
         return;
      }

      for (LicenseAssignment assignment : assignments) {
         // Inspects the assigned license's properties, not the assignment's own, and throws as
         // soon as any one of them is a subscription license.
         KeyAnyValue[] properties = assignment.getAssignedLicense()
               .getProperties();
         if (CloudSubscriptionUtil.isSubscriptionLicense(properties)) {
            throw new LicenseAssignmentManagerException.InvalidArgument(
                  LicenseAssignmentManagerException.InvalidArgument.ReasonType.LICENSE_KEY_NOT_ASSIGNABLE,
                  licenseKey,
                  "Serial keys cannot be assigned to an asset under subscription.");
         }
      }
   }

}
