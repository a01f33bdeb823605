package com.vmware.cis.authorization.client;

import java.net.URI;

/**
 * Supplies the document hierarchy the authorization data does not hold: the document whose
 * permissions apply to a document, its parent and its alternative (virtual) parent.
 */
public interface DocHierarchyPlugin {
   /**
    * @return the owning document, or null if the plugin does not know
    */
   URI getOwningDoc(URI docUri);

   /**
    * @return the parent document, or null if there is none
    */
   URI getParentDoc(URI docUri);

   /**
    * @return the alternative parent document, or null if there is none
    */
   URI getAlternativeParentDoc(URI docUri);
}
