package com.vmware.cis.data.internal.adapters.tagging;

/**
 * Class that contains the models and properties of inventory service
 * tag associations.
 */
public final class InvSvcTagAssociationModels {

   /**
    * Property names are this model name followed by a slash and a field, such as "/tag".
    */
   public static final String MODEL_INV_SVC_TAG_ASSOCIATION = "inventoryservice:InventoryServiceTagAssociation";
   public static final String PROPERTY_INV_SVC_TAG_ASSOCIATION_TAG = MODEL_INV_SVC_TAG_ASSOCIATION + "/tag";
   public static final String PROPERTY_INV_SVC_TAG_ASSOCIATION_ENTITY = MODEL_INV_SVC_TAG_ASSOCIATION + "/entity";
}
