package com.vmware.cis.core.util;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants of the access control data.
 */
public final class AclConstants {
   private AclConstants() {
   }

   /**
    * The document that holds the global permissions: the root of every parent chain.
    */
   public static final URI GLOBAL_PERMISSIONS = URI.create("urn:acl:global:permissions");

   /**
    * The global permissions document id in encoded form (see {@link Helper#encode}).
    */
   public static final String GLOBAL_PERMISSIONS_DOC_ENCODED =
         Helper.encode(GLOBAL_PERMISSIONS.toString());

   /**
    * Ids of the built-in roles: administrator (-1), read-only (-2), view (-3), anonymous (-4) and
    * no access (-5).
    */
   public static final Set<Long> BUILT_IN_ROLES_SET = Collections.unmodifiableSet(
         new HashSet<Long>(Arrays.asList(-1L, -2L, -3L, -4L, -5L)));
}
