package com.vmware.cis.data.internal.adapters.property;

import java.util.Collection;

/**
 * Represents a provider which operates with a particular property to return its value or convert a
 * predicate for that property to a back-compat predicate.
 *
 */
public interface BackCompatProvider {

   /**
    * Return the paths to the properties handled by this provider.
    *
    * @return the {@link Collection} of property paths as strings.
    */
   Collection<String> getProperties();
}
