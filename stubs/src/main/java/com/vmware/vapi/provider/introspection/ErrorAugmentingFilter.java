// Stand-in for the vAPI runtime type com.vmware.vapi.provider.introspection.ErrorAugmentingFilter (outside code).
package com.vmware.vapi.provider.introspection;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.DecoratorApiProvider;
import com.vmware.vapi.data.ErrorDefinition;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds error definitions to those every operation of the wrapped provider declares (the stand-in
 * runtime has no introspection service to report them); calls pass through unchanged.
 */
public class ErrorAugmentingFilter extends DecoratorApiProvider {
    private final Set<ErrorDefinition> errorDefinitions;

    public ErrorAugmentingFilter(ApiProvider decoratedProvider, Set<ErrorDefinition> errorDefinitions) {
        super(decoratedProvider);
        this.errorDefinitions = new HashSet<>(errorDefinitions);
    }

    public Set<ErrorDefinition> getErrorDefinitions() {
        return Collections.unmodifiableSet(errorDefinitions);
    }
}
