package com.vmware.cis.data.internal.provider.schema;

import com.vmware.cis.data.api.QuerySchema;

import java.util.concurrent.Callable;

/**
 * Cache of provider schemas, shared by the connections of all users. The
 * key names the provider kind and version (a schema does not depend on the
 * user).
 */
public interface QuerySchemaCache {

   /**
    * Returns the schema cached under the key, loading and caching it with the
    * loader when there is none. A loader failure is not cached: it is thrown,
    * wrapped in a {@link RuntimeException} when checked.
    */
   QuerySchema get(String key, Callable<QuerySchema> loader);

   /**
    * Returns a schema equal to the given one that is already held by the
    * cache, so equal schemas of many providers share one instance.
    */
   QuerySchema intern(QuerySchema schema);
}
