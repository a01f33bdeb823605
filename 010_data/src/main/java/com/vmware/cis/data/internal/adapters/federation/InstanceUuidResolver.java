package com.vmware.cis.data.internal.adapters.federation;

/**
 * Resolves an item to the service instance UUID that owns the item.
 *
 */
public interface InstanceUuidResolver {
   /**
    * Obtains a service instance UUID for the provided data item.
    * @param data a data item whose service instance UUID will be obtained.
    * @return an identifier as a <b>String</b> of the data item's service instance.
    *
    */
   String getInstanceUuid(Object data);
}
