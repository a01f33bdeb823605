/*
 * Names the SPBM resource models and their properties as string constants; each property name is
 * its model name followed by a slash and the property, so STORAGE_COMPATIBILITY_DATASTORE is
 * "com.vmware.api.pbm.placement.StorageCompatibility/datastore". The connector's schemas and the
 * StorageCompatibility provider's property switch use these strings, so they must match the names
 * queries send.
 */
package com.vmware.cis.data.internal.adapters.spbm;

/**
 * {@link SpbmModels} provides access to SPBM models and properties
 * Note: The property names are defined by SPBM cloud model
 */
public final class SpbmModels {
    public static final String MODEL_STORAGE_PROFILE =
                                                        "com.vmware.api.pbm.profile.StorageProfile";
    public static final String PROP_PROF_NAME = MODEL_STORAGE_PROFILE + "/profileName";

    public static final String STORAGE_COMPATIBILITY =
                                         "com.vmware.api.pbm.placement.StorageCompatibility";
    public static final String STORAGE_COMPATIBILITY_PROFILE_NAME = STORAGE_COMPATIBILITY +
                                                                    "/profileName";
    public static final String STORAGE_COMPATIBILITY_DATASTORE = STORAGE_COMPATIBILITY +
                                                                 "/datastore";
    public static final String STORAGE_COMPATIBILITY_PROFILE_ID = STORAGE_COMPATIBILITY +
                                                                  "/profileId";
}
