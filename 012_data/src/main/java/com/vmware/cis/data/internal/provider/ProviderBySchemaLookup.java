package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.provider.DataProvider;

import java.util.List;

/**
 * Finds which of several data providers serves a resource model or a
 * property, by their schemas.
 */
public interface ProviderBySchemaLookup {

   /**
    * @return the union of the schemas of all providers
    */
   QuerySchema getSchema();

   /**
    * @return the providers whose schema has the model, in provider order;
    *         empty when none has it
    */
   List<DataProvider> getProvidersForModel(String resourceModel);

   /**
    * @return the providers whose schema has the property of the model (or a
    *         property it is a path below, such as "config" for
    *         "config/name"), in provider order; empty when none has it
    */
   List<DataProvider> getProvidersForProperty(String resourceModel, String simpleProperty);

   /**
    * @return the info of the property in the first provider that has it, or
    *         null
    */
   PropertyInfo getPropertyInfo(String resourceModel, String simpleProperty);
}
