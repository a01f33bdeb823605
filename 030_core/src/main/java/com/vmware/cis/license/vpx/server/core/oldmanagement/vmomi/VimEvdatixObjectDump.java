/*
 * Extends the generic EVDATIX object dump with text renderers for license infos, license
 * assignments, evaluation infos, entity-feature pairs, feature availability and key-value pairs.
 * The overridden dumpCustomTypes hook picks a renderer by the value's runtime type, and the
 * superclass handles anything that does not match. Each license and assignment renderer has a
 * single-line short form, chosen by the inherited dumpShort flag, and a long labelled form. The
 * assignment renderer calls dumpLicenseInfo, and the property renderers call
 * dumpProductNameVersion and dumpEvaluationInfo, with nested values going back through dumpObject.
 * Property arrays are printed in two passes: known keys first in a fixed order, then every other
 * non-null property on its own line, with the static key sets deciding which keys count as known.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vmomi;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixObjectDump;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.LicenseAssignmentManager;
import com.vmware.vim.binding.vim.LicenseManager;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adds renderers for license types to the generic EVDATIX dump. License and evaluation keys are
 * passed through LicenseUtil.maskLicenseKey before they are printed.
 */
public class VimEvdatixObjectDump extends EvdatixObjectDump {
   /**
    * Defaults to the long, multi-field format by passing false for dumpShort.
    */
   public VimEvdatixObjectDump() {
      this(false);
   }

   /**
    * The flag is kept by the superclass and read as this.dumpShort by the renderers below to
    * choose the single-line form.
    */
   public VimEvdatixObjectDump(boolean dumpShort) {
      super(dumpShort);
   }

   /**
    * Returns the literal "null" for a null input. The key is masked once up front, so every branch
    * below prints only the masked form.
    */
   protected String dumpLicenseInfo(LicenseManager.LicenseInfo info) {
      if (info == null) {
         return "null";
      } else {
         String licenseKey = info.getLicenseKey();
         if (!Util.isNullOrEmpty(licenseKey)) {
            licenseKey = LicenseUtil.maskLicenseKey(licenseKey);
         }

         String name = info.getName();
         String editionKey = info.getEditionKey();
         String costUnit = info.getCostUnit();
         int total = info.getTotal();
         Integer used = info.getUsed();
         KeyValue[] labels = info.getLabels();
         KeyAnyValue[] properties = info.getProperties();
         StringBuilder sb = new StringBuilder();
         // The short form returns early in two cases; when the key is empty and the edition is not
         // "Unlicensed", control falls through to the long form below.
         if (this.dumpShort) {
            if (Util.isNullOrEmpty(licenseKey) && "Unlicensed".equals(editionKey)) {
               return "Unlicensed";
            }

            // The leading newline puts each short license on its own line, and
            // dumpLicenseAssignment trims it off again. Without a name, only the masked key is
            // printed.
            if (!Util.isNullOrEmpty(licenseKey)) {
               sb.append("\n");
               if (Util.isNullOrEmpty(name)) {
                  sb.append(licenseKey);
               } else {
                  sb.append("{").append(licenseKey);
                  if (!Util.isNullOrEmpty(editionKey)) {
                     sb.append(" ").append(editionKey);
                  }

                  // Usage is shown only when it is positive, otherwise the total only when that is
                  // positive: used 3 and total 10 give " used: (3 of 10)", used null or 0 with
                  // total 16 gives " total: 16", and both zero print neither.
                  if (used != null && used > 0) {
                     sb.append(" used: (").append(used);
                     sb.append(" of ").append(total).append(")");
                  } else if (total > 0) {
                     sb.append(" total: ").append(total);
                  }

                  sb.append(" name: ").append(addQuotesIfNeeded(name));
                  sb.append("}");
               }

               return sb.toString();
            }
         }

         // In the long form the key label is always written, even for a null or empty key, while
         // the other text fields appear only when non-empty; total is always printed because it is
         // a primitive int.
         sb_append(sb, "LicenseInfo ", licenseKey);
         if (!Util.isNullOrEmpty(name)) {
            sb_append(sb, " name: ", name);
         }

         if (!Util.isNullOrEmpty(editionKey)) {
            sb_append(sb, " editionKey: ", editionKey);
         }

         if (!Util.isNullOrEmpty(costUnit)) {
            sb_append(sb, " costUnit: ", costUnit);
         }

         sb_append(sb, " total: ", total);
         if (used != null) {
            sb_append(sb, " used: ", used);
         }

         if (!Util.isNullOrEmpty(labels)) {
            sb_append(sb, " labels: ", dumpObject(labels));
         }

         if (!Util.isNullOrEmpty(properties)) {
            // Properties go through the specialised renderer rather than dumpObject, so product,
            // version, features, addons and nested licenses are grouped and unknown keys follow
            // them.
            sb_append(sb, " properties: ", dumpLicenseInfoProperties(properties));
         }

         return sb.toString();
      }
   }

   /**
    * Renders an assignment as one brace-delimited line in short mode or as a labelled field list
    * in long mode; a null assignment gives "null".
    */
   protected String dumpLicenseAssignment(LicenseAssignmentManager.LicenseAssignment assignment) {
      if (assignment == null) {
         return "null";
      } else {
         String entityId = assignment.getEntityId();
         String scope = assignment.getScope();
         String entityDisplayName = assignment.getEntityDisplayName();
         LicenseManager.LicenseInfo assignedLicense = assignment.getAssignedLicense();
         KeyAnyValue[] properties = assignment.getProperties();
         StringBuilder sb = new StringBuilder();
         if (this.dumpShort) {
            sb_append(sb, "{", entityId);
            if (!Util.isNullOrEmpty(scope)) {
               sb_append(sb, " scope: ", scope);
            }

            // dumpProductNameVersion yields null only when both name and version are empty, so a
            // lone name or a lone version still prints.
            if (!Util.isNullOrEmpty(properties)) {
               String productName = (String)EvdatixUtil.findFirstValue("ProductName", properties);
               String productVersion = (String)EvdatixUtil.findFirstValue("ProductVersion", properties);
               String productNameVersion = this.dumpProductNameVersion(productName, productVersion);
               if (productNameVersion != null) {
                  sb_append(sb, " product: ", productNameVersion);
               }

               String fileVersion = (String)EvdatixUtil.findFirstValue("FileVersion", properties);
               if (!Util.isNullOrEmpty(fileVersion)) {
                  sb_append(sb, " fileVersion: ", fileVersion);
               }
            }

            if (!Util.isNullOrEmpty(entityDisplayName)) {
               sb_append(sb, " name: ", entityDisplayName);
            }

            if (!Util.isNullOrEmpty(properties)) {
               Integer entityCost = (Integer)EvdatixUtil.findFirstValue("entityCost", properties);
               // A cost of zero or less is left out of the short form, the same as a missing one.
               if (entityCost != null && entityCost > 0) {
                  sb_append(sb, " cost: ", entityCost);
               }

               List<Object> inUseFeatures = EvdatixUtil.findAllValues("inUseFeatures", properties);
               if (!Util.isNullOrEmpty(inUseFeatures)) {
                  // All inUseFeatures entries are collected, not just the first, so each repeated
                  // key adds a feature to the list.
                  sb_append(sb, " inUse: ", Arrays.toString(inUseFeatures.toArray()));
               }
            }

            if (assignedLicense != null) {
               String licenseStr = this.dumpLicenseInfo(assignedLicense);
               // The short license text begins with a newline, which trim removes; any remaining
               // newlines, such as the property lines of a long-form license, become "|" so the
               // assignment stays on one line.
               licenseStr = licenseStr.trim().replace("\n", "|");
               sb_append(sb, " license: ", licenseStr);
            }

            sb_append(sb, "}");
            return sb.toString();
         } else {
            sb_append(sb, "LicenseAssignment ", entityId);
            if (!Util.isNullOrEmpty(scope)) {
               sb_append(sb, " scope: ", scope);
            }

            if (!Util.isNullOrEmpty(entityDisplayName)) {
               sb_append(sb, " entityDisplayName: ", entityDisplayName);
            }

            if (assignedLicense != null) {
               sb_append(sb, " assignedLicense: ", this.dumpLicenseInfo(assignedLicense));
            }

            if (!Util.isNullOrEmpty(properties)) {
               sb_append(sb, " properties: ", this.dumpLicenseAssignmentProperties(properties));
            }

            return sb.toString();
         }
      }
   }

   protected String dumpKeyValue(KeyValue keyValue) {
      // Prints key=value; the key is printed as it is, and only the value goes through
      // addQuotesIfNeeded.
      return String.format("%s=%s", keyValue.getKey(), addQuotesIfNeeded(keyValue.getValue()));
   }

   protected String dumpEntityFeaturePair(LicenseAssignmentManager.EntityFeaturePair entityFeaturePair) {
      // Pipe-separated, e.g. entity "host-12" and feature "f1" give "host-12|f1".
      return String.format("%s|%s", entityFeaturePair.getEntityId(), entityFeaturePair.getFeature());
   }

   protected String dumpFeatureLicenseAvailability(LicenseAssignmentManager.FeatureLicenseAvailability featureAvailability) {
      LicenseAssignmentManager.EntityFeaturePair entityFeaturePair = featureAvailability.getEntityFeature();
      // For example, the pair above with licensed true gives "{host-12|f1 licensed: true}".
      return String.format("{%s licensed: %b}", this.dumpEntityFeaturePair(entityFeaturePair), featureAvailability.isLicensed());
   }

   /**
    * These are the keys that dumpLicenseInfoProperties prints itself; its final loop skips them so
    * they are not printed twice.
    */
   protected static Set<String> getLicProcessedProperties() {
      Set<String> processedProperties = new HashSet<>();
      processedProperties.add("ProductName");
      processedProperties.add("ProductVersion");
      processedProperties.add("FileVersion");
      processedProperties.add("feature");
      processedProperties.add("addon");
      processedProperties.add("LicenseInfo");
      return processedProperties;
   }

   /**
    * Output is "[", the known entries each followed by a comma (the last one too), then the
    * remaining properties one per line, then a newline and "]". properties must be non-null,
    * because the final loop reads its length directly.
    */
   protected String dumpLicenseInfoProperties(KeyAnyValue[] properties) {
      String productName = (String)EvdatixUtil.findFirstValue("ProductName", properties);
      String productVersion = (String)EvdatixUtil.findFirstValue("ProductVersion", properties);
      String fileVersion = (String)EvdatixUtil.findFirstValue("FileVersion", properties);
      List<Object> features = EvdatixUtil.findAllValues("feature", properties);
      List<Object> addons = EvdatixUtil.findAllValues("addon", properties);
      List<Object> licenseInfos = EvdatixUtil.findAllValues("LicenseInfo", properties);
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      String productNameVersion = this.dumpProductNameVersion(productName, productVersion);
      if (productNameVersion != null) {
         sb_append(sb, "product=", productNameVersion);
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(fileVersion)) {
         sb_append(sb, "fileVersion=", fileVersion);
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(features)) {
         sb_append(sb, "features=", this.dumpObject(features.toArray()));
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(addons)) {
         sb_append(sb, "addons=", this.dumpObject(addons.toArray()));
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(licenseInfos)) {
         Iterator<Object> iterator = licenseInfos.iterator();

         while(iterator.hasNext()) {
            Object licenseInfo = iterator.next();
            String value = null;
            // a nested license info with the same file version would dump this one again
            if (licenseInfo instanceof LicenseManager.LicenseInfo) {
               LicenseManager.LicenseInfo inLic = (LicenseManager.LicenseInfo)licenseInfo;
               if (inLic.getProperties() != null) {
                  String inFileVersion = (String)EvdatixUtil.findFirstValue("FileVersion", inLic.getProperties());
                  // When the outer fileVersion is null, equals fails, so the nested license is
                  // dumped in full.
                  if (!Util.isNullOrEmpty(inFileVersion) && inFileVersion.equals(fileVersion)) {
                     value = "<recursion>";
                  }
               }
            }

            if (value == null) {
               value = this.dumpObject(licenseInfo);
            }

            sb_append(sb, "licenseInfo=", value);
            sb.append(',');
         }
      }

      // Any property whose key is not in LIC_PROCESSED_PROPERTIES is appended on its own line;
      // null array slots are skipped.
      for(int i = 0; i < properties.length; ++i) {
         KeyAnyValue property = properties[i];
         if (property != null && !LIC_PROCESSED_PROPERTIES.contains(property.getKey())) {
            sb.append("\n");
            sb.append(this.dumpKeyAnyValue(property));
            sb.append(',');
         }
      }

      sb.append("\n");
      sb.append(']');
      return sb.toString();
   }

   /**
    * These are the keys that dumpLicenseAssignmentProperties prints itself; its final loop skips
    * them.
    */
   protected static Set<String> getAsnProcessedProperties() {
      Set<String> processedProperties = new HashSet<>();
      processedProperties.add("ProductName");
      processedProperties.add("ProductVersion");
      processedProperties.add("FileVersion");
      processedProperties.add("CostUnit");
      processedProperties.add("entityCost");
      processedProperties.add("EvaluationKey");
      processedProperties.add("Evaluation");
      processedProperties.add("inUseFeatures");
      return processedProperties;
   }

   /**
    * Uses the same two-pass layout as dumpLicenseInfoProperties. entityCost is printed here even
    * when it is zero, unlike in the short assignment form.
    */
   protected String dumpLicenseAssignmentProperties(KeyAnyValue[] properties) {
      String productName = (String)EvdatixUtil.findFirstValue("ProductName", properties);
      String productVersion = (String)EvdatixUtil.findFirstValue("ProductVersion", properties);
      String fileVersion = (String)EvdatixUtil.findFirstValue("FileVersion", properties);
      String costUnit = (String)EvdatixUtil.findFirstValue("CostUnit", properties);
      Integer entityCost = (Integer)EvdatixUtil.findFirstValue("entityCost", properties);
      String evaluationKey = (String)EvdatixUtil.findFirstValue("EvaluationKey", properties);
      LicenseManager.EvaluationInfo evaluation = (LicenseManager.EvaluationInfo)EvdatixUtil.findFirstValue("Evaluation", properties);
      List<Object> inUseFeatures = EvdatixUtil.findAllValues("inUseFeatures", properties);
      StringBuilder sb = new StringBuilder();
      sb.append("[");
      String productNameVersion = this.dumpProductNameVersion(productName, productVersion);
      if (productNameVersion != null) {
         sb_append(sb, "product=", productNameVersion);
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(fileVersion)) {
         sb_append(sb, "fileVersion=", fileVersion);
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(costUnit)) {
         sb_append(sb, "costUnit=", costUnit);
         sb.append(',');
      }

      if (entityCost != null) {
         sb_append(sb, "entityCost=", entityCost);
         sb.append(',');
      }

      String key;
      // Only null is tested here, so an empty evaluation key still produces an entry, after
      // masking.
      if (evaluationKey != null) {
         key = LicenseUtil.maskLicenseKey(evaluationKey);
         sb_append(sb, "evaluationKey=", key);
         sb.append(',');
      }

      if (evaluation != null) {
         sb_append(sb, "evaluation=", this.dumpEvaluationInfo(evaluation));
         sb.append(',');
      }

      if (!Util.isNullOrEmpty(inUseFeatures)) {
         sb_append(sb, "inUseFeatures=", this.dumpObject(inUseFeatures.toArray()));
         sb.append(',');
      }

      for(int i = 0; i < properties.length; ++i) {
         KeyAnyValue property = properties[i];
         if (property != null && !ASN_PROCESSED_PROPERTIES.contains(property.getKey())) {
            sb.append("\n");
            sb.append(this.dumpKeyAnyValue(property));
            sb.append(',');
         }
      }

      sb.append("\n");
      sb.append(']');
      return sb.toString();
   }

   /**
    * Returns null only when both parts are null or empty; otherwise String.format prints a missing
    * part as "null", so ("Prod", null) gives "{Prod, null}".
    */
   protected String dumpProductNameVersion(String productName, String productVersion) {
      return Util.isNullOrEmpty(productName) && Util.isNullOrEmpty(productVersion) ? null : String.format("{%s, %s}", productName, productVersion);
   }

   /**
    * Returns "null" for a null info or a null property array. Each field is optional: hours 48 and
    * minutes 30 give "{hours: 48 minutes: 30}", while missing hours leave a leading space, as in
    * "{ minutes: 30}"; the date goes through the inherited dumpCalendar.
    */
   protected String dumpEvaluationInfo(LicenseManager.EvaluationInfo value) {
      if (value == null) {
         return "null";
      } else {
         KeyAnyValue[] properties = value.getProperties();
         if (properties == null) {
            return "null";
         } else {
            Long hours = (Long)EvdatixUtil.findFirstValue("expirationHours", properties);
            Long minutes = (Long)EvdatixUtil.findFirstValue("expirationMinutes", properties);
            Calendar date = (Calendar)EvdatixUtil.findFirstValue("expirationDate", properties);
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            if (hours != null) {
               sb.append("hours: ").append(hours);
            }

            if (minutes != null) {
               sb.append(" minutes: ").append(minutes);
            }

            if (date != null) {
               sb.append(" date: ").append(this.dumpCalendar(date));
            }

            sb.append("}");
            return sb.toString();
         }
      }
   }

   /**
    * The types are tried in order and the first match wins; when no branch produces text, the
    * superclass renders the value.
    */
   @Override
   protected String dumpCustomTypes(String name, Object value) {
      String valueStr = null;
      if (value instanceof LicenseManager.LicenseInfo) {
         valueStr = this.dumpLicenseInfo((LicenseManager.LicenseInfo)value);
      } else if (value instanceof LicenseAssignmentManager.LicenseAssignment) {
         valueStr = this.dumpLicenseAssignment((LicenseAssignmentManager.LicenseAssignment)value);
      } else if (value instanceof LicenseManager.EvaluationInfo) {
         valueStr = this.dumpEvaluationInfo((LicenseManager.EvaluationInfo)value);
      } else if (value instanceof LicenseAssignmentManager.EntityFeaturePair) {
         valueStr = this.dumpEntityFeaturePair((LicenseAssignmentManager.EntityFeaturePair)value);
      } else if (value instanceof LicenseAssignmentManager.FeatureLicenseAvailability) {
         valueStr = this.dumpFeatureLicenseAvailability((LicenseAssignmentManager.FeatureLicenseAvailability)value);
      } else if (value instanceof KeyValue) {
         valueStr = this.dumpKeyValue((KeyValue)value);
      } else if (value instanceof String) {
         // mask string values whose name suggests a license key
         name = name.toLowerCase();
         // name is lowercased in place, so matching ignores case: "LicenseKey" and "hostEvalKey"
         // both match. A string that matches neither is passed to the superclass with the
         // lowercased name. name must be non-null for string values.
         if (name.contains("licensekey") || name.contains("evalkey")) {
            valueStr = LicenseUtil.maskLicenseKey((String)value);
         }
      }

      if (valueStr == null) {
         valueStr = super.dumpCustomTypes(name, value);
      }

      return valueStr;
   }

   /**
    * Both sets are built once when the class is initialised and are shared by every instance.
    */
   protected static Set<String> LIC_PROCESSED_PROPERTIES = getLicProcessedProperties();
   protected static Set<String> ASN_PROCESSED_PROPERTIES = getAsnProcessedProperties();
}
