// Stand-in for the vAPI authorization hook com.vmware.vapi.authz.PermissionValidator (outside code).
package com.vmware.vapi.authz;

import java.util.Map;
import java.util.Set;

/**
 * Decides whether a user, member of the given groups (names as {@code domain\name}), holds the
 * privileges a call requires on each resource.
 */
public interface PermissionValidator {

    boolean validate(String userName, Set<String> groups, Map<ResourceIdentifier, Set<String>> requiredPrivileges);
}
