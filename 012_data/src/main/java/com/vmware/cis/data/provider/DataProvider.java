package com.vmware.cis.data.provider;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;

/**
 * A source of resources that answers queries on the models of its schema.
 */
public interface DataProvider {

   ResultSet executeQuery(Query query);

   QuerySchema getSchema();
}
