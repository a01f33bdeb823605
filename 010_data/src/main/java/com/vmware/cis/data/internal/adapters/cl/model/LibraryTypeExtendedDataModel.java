/*
 * Binds the library model's name property to the single field of the library query model.
 */
package com.vmware.cis.data.internal.adapters.cl.model;

import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryModel;

@QueryModel("com.vmware.content.Library")
public class LibraryTypeExtendedDataModel {

   public @Property("com.vmware.content.LibraryModel/name") String name;
}
