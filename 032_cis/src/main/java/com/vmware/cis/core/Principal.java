package com.vmware.cis.core;

/**
 * A user or a group, as the authorization code sees it.
 */
public interface Principal {
   String getName();

   boolean isGroup();

   /**
    * @return true when this principal is the given one (same name and kind), or belongs to the
    *         given group
    */
   boolean matches(Principal principal);

   /**
    * Brings the principal's data (e.g. its groups) up to date.
    *
    * @return false when that failed
    */
   boolean refresh();

   /**
    * Releases what the principal holds; it is not used afterwards.
    */
   void close();
}
