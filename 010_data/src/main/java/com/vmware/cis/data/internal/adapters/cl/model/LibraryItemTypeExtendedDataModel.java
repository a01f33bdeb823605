/*
 * Binds the item model's name property to the single field of the library item query model.
 */
package com.vmware.cis.data.internal.adapters.cl.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;

@QueryModel("com.vmware.content.library.Item")
public class LibraryItemTypeExtendedDataModel {

   public @Property("com.vmware.content.library.ItemModel/name") String name;

}
