package com.vmware.cis.data.internal.adapters.tagging;

/**
 * Defines constants related to the tag association model.
 */
public final class TagAssociationModels {

   /** Tag Association model */
   public static final String MODEL_TAG_ASSOCIATION
      = "com.vmware.cis.tagging.TagAssociationModel";

   /** Tag assoc resource type */
   public static final String TYPE_TAG_ASSOCIATION
      = "com.vmware.cis.tagging.TagAssociation";

   /** Tag assoc tag ID property */
   public static final String PROPERTY_TAG_ASSOCIATION_TAG_ID
      = MODEL_TAG_ASSOCIATION + '/' + "tagId";

   /** Tag assoc resource ID property */
   public static final String PROPERTY_TAG_ASSOCIATION_OBJECT_ID
      = MODEL_TAG_ASSOCIATION + '/' + "objectId";
}
