package com.vmware.cis.license.common.domain;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.common.misc.Pair;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.impl.cis.license.FeatureImpl;
import com.vmware.vim.binding.impl.cis.license.management.FeatureUsageImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for feature-related stuff.
 */
public class FeatureUtil {

   // used to check if an InUseFeature same feature id has valid capacity
   private static final int UNLIMITED_FEATURE_CAPACITY = 0;

   /**
    * Holds up to 40 FeatureImpl objects so repeated ids can reuse one instance; least recently
    * used ids beyond that are rebuilt on their next request.
    */
   private static final Cache<String, FeatureImpl> _featureIdToFeatureCache = new LruCacheImpl<String, FeatureImpl>(
         40);

   /**
    * For given featureId returns a feature
    */
   public static final FeatureImpl buildFeature(String featureId) {
      // Lookup and insert are separate cache calls, so concurrent callers for the same uncached id
      // may each get a new instance; equal ids do not imply the same object.
      FeatureImpl feature = _featureIdToFeatureCache.get(featureId);
      if (feature == null) {
         feature = new FeatureImpl(featureId);
         _featureIdToFeatureCache.put(featureId, feature);
      }
      return feature;
   }

   /**
    * Create the new feature usage class for the input FeatureId.
    *
    * @param featureId
    *           the feature id.
    * @param isInUse
    *           indicates if the feature is in use.
    * @return the newly created feature usage
    */
   public static final FeatureUsage buildFeatureUsage(String featureId,
                                                      boolean isInUse) {
      // Goes through the feature cache, so the usage may share its Feature instance with other
      // callers.
      FeatureUsage featureUsage = buildFeatureUsage(buildFeature(featureId),
                                                    isInUse);
      return featureUsage;
   }

   /**
    * Create the new feature usage class based on the input Feature object.
    *
    * @param feature
    *           the feature.
    * @param isInUse
    *           indicates if the feature is in use.
    * @return the newly created feature usage
    */
   public static final FeatureUsage buildFeatureUsage(Feature feature,
                                                      boolean isInUse) {
      FeatureUsage featureUsage = new FeatureUsageImpl();
      featureUsage.setFeature(feature);
      featureUsage.setInUse(isInUse);
      return featureUsage;
   }

   /**
    * Create an array of feature usages that corresponds to the input features.
    * All of the usages will be marked as features not in use.
    */
   public static FeatureUsage[] buildFeaturesUsageForRemove(List<Feature> featuresToRemove) {
      // A null list throws NullPointerException; an empty list yields an empty array.
      List<FeatureUsage> featuresUsage = new ArrayList<>();

      for (Feature featureToRemove : featuresToRemove) {
         FeatureUsage featureUsage = FeatureUtil.buildFeatureUsage(featureToRemove,
                                                                  false);
         featuresUsage.add(featureUsage);
      }

      return featuresUsage.toArray(new FeatureUsage[featuresUsage.size()]);
   }

   /**
    * Determine if the input {@code inUseFeature} is supported. The
    * {@code inUseFeature} is supported if at least one member of
    * {@code supportedCapacityFeatures} contains the same feature (and an
    * acceptable capacity!).
    *
    * If {@code supportedCapacityFeatures} is null or empty - the method returns
    * false.
    *
    * @param inUseFeature
    *           a feature that the client wants to use
    * @param supportedCapacityFeatures
    *           The features supported by the licensed products.
    * @return true if the feature is supported. False otherwise.
    */
   public static boolean isFeatureSupported(Feature inUseFeature,
                                            Feature[] supportedCapacityFeatures) {
      // With no supported features nothing is supported, whatever the in-use capacity.
      if (Util.isNullOrEmpty(supportedCapacityFeatures)) {
         return false;
      }

      for (Feature supportedFeature : supportedCapacityFeatures) {
         // Compares the full id strings, which carry the "id:value" capacity suffix, not just the
         // id part.
         if (isFeatureIdAndCapacitySupported(inUseFeature.getId(),
                                             supportedFeature.getId())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Determine if the input {@code inUseFeature} is supported. The
    * {@code inUseFeature} is supported if at least one member of
    * {@code supportedCapacityFeatures} contains the same feature (and an
    * acceptable capacity!).
    *
    * If {@code supportedCapacityFeatures} is null or empty - the method returns
    * false.
    *
    * @param inUseFeature
    *           a feature that the client wants to use
    * @param supportedCapacityFeatures
    *           The features supported by the licensed products.
    * @return true if the feature is supported. False otherwise.
    */
   public static boolean isFeatureSupported(String inUseFeature,
                                            String[] supportedCapacityFeatures) {
      if (Util.isNullOrEmpty(supportedCapacityFeatures)) {
         return false;
      }

      for (String supportedFeature : supportedCapacityFeatures) {
         if (isFeatureIdAndCapacitySupported(inUseFeature, supportedFeature)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Compares two features (already in format featureID:value) to verify that
    * the id and capacity of the inUse feature are supported by the supported
    * feature's id and capacity. Feature id should be equal and capacity of
    * inUseFeature less than or equal to the supportedFeature's capacity.
    *
    * @param inUseFeature
    *           The feature in use.
    * @param supportedCapacityFeature
    *           The supported feature.
    * @return return true if inUseFeature feature is supported by the
    *         supportedCapacityFeature. Otherwise returns false.
    */
   static boolean isFeatureIdAndCapacitySupported(String inUseFeature,
                                                  String supportedCapacityFeature) {
      // Example: in-use "f:5" is supported by "f:8" and by "f:0" (0 means unlimited), but not by
      // "f:4". A missing or unparsable value counts as 1, so "f:2" is not supported by plain "f".
      Pair<String, Integer> inUserFeaturePair = FeatureUtil
            .getFeatureIdAndValue(inUseFeature);
      Pair<String, Integer> supportedCapacityFeaturePair = FeatureUtil
            .getFeatureIdAndValue(supportedCapacityFeature);
      // if feature id does not match the feature IS NOT supported
      if (!inUserFeaturePair.getFirst()
            .equals(supportedCapacityFeaturePair.getFirst())) {
         return false;
      }
      // if the inUseFeature capacity is invalid the feature IS NOT
      // supported
      if (supportedCapacityFeaturePair.getSecond() != UNLIMITED_FEATURE_CAPACITY
            && inUserFeaturePair.getSecond() > supportedCapacityFeaturePair
                  .getSecond()) {
         return false;
      }

      return true;
   }

   /**
    * Returns the in-use features that are not supported by the
    * supportedCapacityFeatures. Returns null if inUseFeatures is null or
    * empty, and all inUseFeatures if supportedCapacityFeatures is null or
    * empty.
    *
    * @param inUseFeatures
    *           The features that we want to check.
    * @param supportedCapacityFeatures
    *           The features supported by the licensed products.
    */
   public static List<Feature> getUnsupportedFeatures(Feature[] inUseFeatures,
                                                      Feature[] supportedCapacityFeatures) {
      if (Util.isNullOrEmpty(inUseFeatures)) {
         return null;
      }

      if (Util.isNullOrEmpty(supportedCapacityFeatures)) {
         // Arrays.asList gives a fixed-size list backed by the caller's array, unlike the
         // ArrayList returned below, so callers must not add to or remove from it.
         return Arrays.asList(inUseFeatures);
      }

      List<Feature> unsupportedFeatures = new ArrayList<>();
      for (Feature feature : inUseFeatures) {
         // Each occurrence is checked separately, so duplicates in inUseFeatures stay duplicated
         // in the result.
         if (!isFeatureSupported(feature, supportedCapacityFeatures)) {
            unsupportedFeatures.add(feature);
         }
      }
      return unsupportedFeatures;
   }

   /**
    * Returns the in-use features that are not supported by the
    * supportedCapacityFeatures. Returns null if inUseFeatures is null or
    * empty, and all inUseFeatures if supportedCapacityFeatures is null or
    * empty.
    *
    * @param inUseFeatures
    *           The features that we want to check.
    * @param supportedCapacityFeatures
    *           The features supported by the licensed products.
    */
   public static String[] getUnsupportedFeatures(String[] inUseFeatures,
                                                 Feature[] supportedCapacityFeatures) {
      if (Util.isNullOrEmpty(inUseFeatures)) {
         return null;
      }

      if (Util.isNullOrEmpty(supportedCapacityFeatures)) {
         // Returns the caller's array itself, not a copy; duplicates are kept here and in the loop
         // below.
         return inUseFeatures;
      }

      List<String> unsupportedFeatures = new ArrayList<>();
      for (String featureId : inUseFeatures) {
         // Feature objects come from the shared cache; only their full id strings are compared.
         Feature feature = FeatureUtil.buildFeature(featureId);
         if (!isFeatureSupported(feature, supportedCapacityFeatures)) {
            unsupportedFeatures.add(featureId);
         }
      }
      return unsupportedFeatures.toArray(new String[unsupportedFeatures.size()]);
   }

   /**
    * Returns the in-use features that are not supported by the
    * supportedCapacityFeatures, without duplicates. Returns null if
    * inUseFeatures is null or empty, and all inUseFeatures if
    * supportedCapacityFeatures is null or empty.
    *
    * @param inUseFeatures
    *           The features that we want to check.
    * @param supportedCapacityFeatures
    *           The features supported by the licensed products.
    */
   public static String[] getUnsupportedFeatures(String[] inUseFeatures,
                                                 String[] supportedCapacityFeatures) {
      if (Util.isNullOrEmpty(inUseFeatures)) {
         return null;
      }

      if (Util.isNullOrEmpty(supportedCapacityFeatures)) {
         return inUseFeatures;
      }

      // LinkedHashSet drops repeated in-use strings while keeping first-seen order; unlike the
      // Feature[] overloads, each duplicate appears once.
      Set<String> conflictingFeaturesResult = new LinkedHashSet<>();

      if (inUseFeatures != null) {
         for (String inUseFeature : inUseFeatures) {
            if (!isFeatureSupported(inUseFeature, supportedCapacityFeatures)) {
               conflictingFeaturesResult.add(inUseFeature);
            }
         }
      }
      return conflictingFeaturesResult.toArray(new String[conflictingFeaturesResult.size()]);
   }

   /**
    * Builds the feature usages required for replace features operation. The
    * arguments passed to replace features operation dictate which features
    * should be added and which should be removed.
    */
   public static FeatureUsage[] buildFeaturesUsageForReplace(String[] newInUseFeatures,
                                                             Feature[] existingInUseFeatures) {
      // newInUseFeatures must be non-null because it is iterated directly; existingInUseFeatures
      // may be null or empty. In-use usages come first, then the not-in-use ones.
      List<FeatureUsage> result = new ArrayList<>();

      // add the enabled features
      Set<String> realNewFeatureIds = new HashSet<>();
      for (String newInUseFeature : newInUseFeatures) {
         FeatureUsage featureUsageToAdd = buildFeatureUsage(newInUseFeature, true);
         result.add(featureUsageToAdd);

         // Ids are matched without their value, so existing "f:4" with new "f:8" yields only an
         // in-use usage for "f:8" and no not-in-use usage for "f:4".
         realNewFeatureIds.add(FeatureUtil.getFeatureIdAndValue(newInUseFeature).getFirst());
      }

      // Now add, as not in use, the features that are currently enabled, but
      // whose feature id is not present in the modifications
      if (!Util.isNullOrEmpty(existingInUseFeatures)) {
         for (Feature existingInUseFeature : existingInUseFeatures) {
            // check if the feature id is present in the new enabled features
            Pair<String, Integer> pair = FeatureUtil.getFeatureIdAndValue(existingInUseFeature.getId());
            if (!realNewFeatureIds.contains(pair.getFirst())) {
               FeatureUsage featureUsageToRemove = buildFeatureUsage(existingInUseFeature, false);
               result.add(featureUsageToRemove);
            }
         }
      }

      return result.toArray(new FeatureUsage[result.size()]);
   }

   /**
    * The method merges newFeaturesUsage with existingInUseFeatures. The result
    * is an array of features that should remain.
    */
   public static String[] mergedFeaturesUsageForReplace(FeatureUsage[] newFeaturesUsage,
                                                        String[] existingInUseFeatures) {
      // Insertion-ordered: in-use strings from the new usages first, then surviving existing ones;
      // exact duplicate strings appear once.
      Set<String> mergedFeatureIds = new LinkedHashSet<>();

      Set<String> realFeatureIdsToAdd = new HashSet<>();
      Set<String> realFeatureIdsToRemove = new HashSet<>();
      for (FeatureUsage featureUsage : newFeaturesUsage) {
         Pair<String, Integer> pair = FeatureUtil.getFeatureIdAndValue(featureUsage.getFeature().getId());

         if (featureUsage.isInUse()) {
            mergedFeatureIds.add(featureUsage.getFeature().getId());
            realFeatureIdsToAdd.add(pair.getFirst());
         } else {
            // Removal matches by id only, so a not-in-use "b" also drops an existing "b:3".
            realFeatureIdsToRemove.add(pair.getFirst());
         }
      }

      // Now add the features that are currently enabled, but whose
      // feature id is not present in the new features or in the features
      // to remove
      if (!Util.isNullOrEmpty(existingInUseFeatures)) {
         // Example: new usages a:2 in use and b not in use; existing a:1, b:3, c. Result is a:2,
         // c, because a:1 is replaced, b:3 is removed and c is untouched.
         for (String existingFeatureInUse : existingInUseFeatures) {
            // check if the feature id is present in the new enabled
            // features or features to remove
            Pair<String, Integer> pair = FeatureUtil.getFeatureIdAndValue(existingFeatureInUse);
            if (!realFeatureIdsToAdd.contains(pair.getFirst())
                  && !realFeatureIdsToRemove.contains(pair.getFirst())) {
               mergedFeatureIds.add(existingFeatureInUse);
            }
         }
      }

      return mergedFeatureIds.toArray(new String[mergedFeatureIds.size()]);
   }

   /**
    * Given array of features return array consisting of their ids
    * 
    * @param features
    *           array of features
    * @return array of featureIds
    */
   public static String[] getFeatureIds(Feature[] features) {
      List<String> featureIds = new ArrayList<>();
      // Null or empty input gives an empty array, whereas the FeatureUsage overloads throw
      // NullPointerException on null.
      if (!Util.isNullOrEmpty(features)) {
         for (Feature cisInUseFeature : features) {
            featureIds.add(cisInUseFeature.getId());
         }
      }
      return featureIds.toArray(new String[featureIds.size()]);
   }

   /**
    * Given array of feature usages return array consisting of their feature ids
    * 
    * @param featuresUsage
    *           array of feature usages
    * @return array of featureIds
    */
   public static String[] getFeatureIds(FeatureUsage[] featuresUsage) {
      List<String> featureIds = new ArrayList<>();
      for (FeatureUsage usage : featuresUsage) {
         featureIds.add(usage.getFeature().getId());
      }
      return featureIds.toArray(new String[featureIds.size()]);
   }

   /**
    * Given array of feature usages return a list consisting of their feature ids
    * 
    * @param featuresUsage
    *           array of feature usages
    * @return list of featureIds
    */
   public static List<String> getFeatureIdsAsList(FeatureUsage[] featuresUsage) {
      List<String> featureIds = new ArrayList<>();
      for (FeatureUsage usage : featuresUsage) {
         featureIds.add(usage.getFeature().getId());
      }
      return featureIds;
   }

   /**
    * Parses a {@code feature} (already in format featureID:value) to retrieve
    * its id and value. The part before the first colon is the feature ID and
    * the part after it is the feature value. If it does not have a colon
    * separator, or the value is not a number, then the entire feature string
    * is used as featureID, and a default value of 1 is assigned.
    *
    * @param feature
    *           the feature
    * @return the feature id and value
    */
   static Pair<String, Integer> getFeatureIdAndValue(String feature) {
      // Splits at the first colon only: "f:3" gives (f, 3) and "f" gives (f, 1). If
      // Integer.parseInt rejects the part after the colon, as for "f:x", "f:", "a:b:3" or a value
      // beyond int range, the whole string becomes the id with value 1. A null feature throws
      // NullPointerException.
      String realFeatureId = feature;
      Integer value = 1;

      int sepIndex = feature.indexOf(":");
      if (sepIndex != -1) {
         realFeatureId = feature.substring(0, sepIndex);
         try {
            value = Integer.parseInt(feature.substring(sepIndex + 1));
         } catch (NumberFormatException e) {
            // there was a parsing error. So the real feature id is the
            // complete string, and the default value of 1 is used.
            realFeatureId = feature;
            value = 1;
         }
      }

      return new Pair<>(realFeatureId, value);
   }
}
