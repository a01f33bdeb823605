package com.vmware.cis.license.vpx.server.core.oldmanagement.impl;

import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.misc.ExpirationUtil;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for accessing the expiration properties of VSphere objects.
 */
public class LicenseExpirationUtil {

   /**
    * Embed the expiry date information onto the license.
    *
    * @param licenseExpiryDate
    *           Calendar object to indicate license expiry, null indicates no expiry
    * @param licenseInfo
    *           LicenseInfo object to which embeded to, cannot be null
    */
   public static void embedExpiryInformation(
                  Calendar licenseExpiryDate,
                  LicenseManager.LicenseInfo licenseInfo) {
      if (licenseInfo == null) {
         throw new IllegalArgumentException("LicenseInfo is required");
      }

      // The properties array is copied into a list, edited, and then written back as a new array.
      // Edits to the list reach the LicenseInfo only through the setProperties call below.
      ArrayList<KeyAnyValue> properties =
                     EvdatixUtil.createExtensibleList(licenseInfo.getProperties());

      embedExpiryInformation(licenseExpiryDate, properties);

      licenseInfo.setProperties(properties.toArray(new KeyAnyValue[properties.size()]));
   }

/**
 * Embed the expiry date information onto the evaluation.
 */
   static void embedExpiryInformation(
                  Calendar evalExpiry,
                  LicenseAssignmentManager.LicenseAssignment assignment) {
      if (assignment == null) {
         throw new IllegalArgumentException("LicenseAssignment is required");
      }

      // KeyAnyValue[] -> ArrayList<KeyAnyValue>
      ArrayList<KeyAnyValue> properties =
                     EvdatixUtil.createExtensibleList(assignment.getProperties());

      embedEvalExpiryInformation(evalExpiry, properties);

      assignment.setProperties(properties.toArray(new KeyAnyValue[properties.size()]));
   }

/**
 * Embed an evaluation expiry into a set of properties
 */
   public static void embedEvalExpiryInformation(
                  Calendar evalExpiry,
                  ArrayList<KeyAnyValue> properties) {
      // Any existing "Evaluation" entry is removed first. A null expiry then clears it, and a
      // non-null expiry replaces it instead of adding a second entry.
      EvdatixUtil.removeKeyValue("Evaluation", properties);

      if (evalExpiry != null) {
         ArrayList<KeyAnyValue> evaluationProperties = new ArrayList<KeyAnyValue>();
         // The expiry keys sit inside the EvaluationInfo's own properties, nested under the
         // "Evaluation" key, not at the top level.
         embedExpiryInformation(evalExpiry, evaluationProperties);

         LicenseManager.EvaluationInfo eval = new LicenseManager.EvaluationInfo();
         eval.setProperties(evaluationProperties.toArray(new KeyAnyValue[evaluationProperties.size()]));
         EvdatixUtil.addKeyValue("Evaluation", eval, properties);
      }
   }

/**
 * Embeds expiry date information into the given properties collection
 */
   public static void embedExpiryInformation(
                  Calendar expiryDate,
                  ArrayList<KeyAnyValue> props) {
      // All three keys are cleared before new ones are added. Otherwise stale hours or minutes
      // could outlive a new date. A null date leaves none of them.
      EvdatixUtil.removeKeyValue("expirationHours", props);
      EvdatixUtil.removeKeyValue("expirationMinutes", props);
      EvdatixUtil.removeKeyValue("expirationDate", props);

      if (expiryDate != null) {
         List<KeyAnyValue> expirationProperties = ExpirationUtil.getExpirationProperties(expiryDate);

         for (KeyAnyValue keyAnyValue : expirationProperties) {
            props.add(keyAnyValue);
         }
      }
   }

/**
 * Get an expiry date from an array of properties
 */
   public static Date getExpiry(KeyAnyValue[] licenseInfoProperties) {
      // The values must be a Calendar and Longs, or these casts throw ClassCastException.
      Calendar expirationDate = (Calendar) EvdatixUtil.findFirstValue("expirationDate", licenseInfoProperties);
      Long expirationHours = (Long) EvdatixUtil.findFirstValue("expirationHours", licenseInfoProperties);
      Long expirationMinutes = (Long) EvdatixUtil.findFirstValue("expirationMinutes", licenseInfoProperties);

      // An absolute expirationDate takes precedence over the relative hours and minutes.
      if (expirationDate != null) {
         return expirationDate.getTime();
      }

      if ((expirationHours == null) && (expirationMinutes == null)) {
         return null;
      }

      // A missing part counts as 0, and the result is relative to now. For example, hours=2 and
      // minutes=30 give now + 7,200,000 + 1,800,000 = now + 9,000,000 ms.
      long hours = (expirationHours != null) ? expirationHours.longValue() : 0L;
      long minutes = (expirationMinutes != null) ? expirationMinutes.longValue() : 0L;
      return new Date(System.currentTimeMillis() + hours * 3600000L + minutes * 60000L);
   }

/**
 * Retrieves an evaluation expiry date and converts it into an EvaluationInfo object for use with
 * the VIM API.
 *
 * @param evalExpiry
 *           The expiry as a Calendar object and may be null.
 * @return The converted evaluation info object, or null if the expiry is null
 */
   public static LicenseManager.EvaluationInfo getEvalExpiryAsEvaluationInfo(
                  Calendar evalExpiry) {
      if (evalExpiry == null) {
         return null;
      }

      ArrayList<KeyAnyValue> evaluationProperties = new ArrayList<KeyAnyValue>();
      embedExpiryInformation(evalExpiry, evaluationProperties);

      LicenseManager.EvaluationInfo eval = new LicenseManager.EvaluationInfo();
      eval.setProperties(evaluationProperties
                     .toArray(new KeyAnyValue[evaluationProperties.size()]));
      return eval;
   }

/**
 * Retrieves the evaluation expiry date from the license assignment as an EvaluationInfo value
 * object
 *
 * @param assignment The assignment, may be null
 * @return The EvaluationInfo VIM object, or null if there are no evaluation or no expiry embedded
 *         in the evaluation.
 */
   public static LicenseManager.EvaluationInfo getEvalExpiryAsEvaluationInfo(
                  LicenseAssignmentManager.LicenseAssignment assignment) {
      if (assignment == null || assignment.getProperties() == null) {
         return null;
      }

      // The stored EvaluationInfo itself is returned, not a copy.
      LicenseManager.EvaluationInfo eval =
                     (LicenseManager.EvaluationInfo) EvdatixUtil.findFirstValue(
                                    "Evaluation",
                                    assignment.getProperties());
      return eval;
   }

/**
 * Extracts the evaluation expiry date as a Calendar object, from the LicenseAssignment object
 */
   public static Calendar getEvalExpiry(
                  LicenseAssignmentManager.LicenseAssignment assignment) {
      LicenseManager.EvaluationInfo eval = getEvalExpiryAsEvaluationInfo(assignment);
      return getEvalExpiry(eval);
   }

/**
 * Extracts the expiry date as a Calendar object from the given EvaluationInfo object
 */
   public static Calendar getEvalExpiry(
                  LicenseManager.EvaluationInfo eval) {
      if ((eval == null) || (eval.getProperties() == null)) {
         return null;
      }
      Calendar expirationDate =
                     (Calendar) EvdatixUtil.findFirstValue("expirationDate",
                                    eval.getProperties());

      // Returns a clone, so changing the result does not alter the stored date.
      return (expirationDate != null) ? (Calendar) expirationDate.clone() : null;
   }

/**
 * Get an expiry date from the given LicenseInfo object.
 *
 * @param licenseInfo
 *           The LicenseInfo to get the expiry from, may be null
 * @return The Calendar value for the expiry, or null if no date present
 */
   public static Calendar getLicenseExpiry(
                  LicenseManager.LicenseInfo licenseInfo) {
      if ((licenseInfo == null) || (licenseInfo.getProperties() == null)) {
         return null;
      }
      Calendar expirationDate =
                     (Calendar) EvdatixUtil.findFirstValue("expirationDate",
                                    licenseInfo.getProperties());

      return (expirationDate != null) ? (Calendar) expirationDate.clone() : null;
   }

/**
 * Update both the evaluation and license expiry dates of an assignment to ensure that they are
 * consistent.
 */
   public static void updateExpiries(
                  LicenseAssignmentManager.LicenseAssignment assignment) {
      // Re-embedding rebuilds the expiry keys from expirationDate alone. An evaluation without
      // that key is removed, and hours or minutes without a date are dropped.
      if (assignment != null) {
         Calendar evalExpiry = getEvalExpiry(assignment);
         embedExpiryInformation(evalExpiry, assignment);

         LicenseManager.LicenseInfo licenseInfo = assignment.getAssignedLicense();
         updateExpiries(licenseInfo);
      }
   }

/**
 * Re-embed the license expiry of the given license info
 */
   public static void updateExpiries(LicenseManager.LicenseInfo licenseInfo) {
      if (licenseInfo != null) {
         Calendar licenseExpiryDate = getLicenseExpiry(licenseInfo);
         embedExpiryInformation(licenseExpiryDate, licenseInfo);
      }
   }

/**
 * Has the current point in time passed the expiry date
 */
   public static boolean hasExpired(
                  LicenseManager.LicenseInfo licenseInfo) {
      // A null license, or one with no expirationDate, never counts as expired. An expiry exactly
      // equal to now is not yet expired.
      if (licenseInfo == null) {
         return false;
      }
      Calendar expiryDate = getLicenseExpiry(licenseInfo);
      if (expiryDate != null) {
         Date today = new Date();
         return expiryDate.getTime().before(today);
      }
      return false;
   }
}
