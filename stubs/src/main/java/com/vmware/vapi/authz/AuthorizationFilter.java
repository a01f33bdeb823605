// Stand-in for the vAPI runtime's authorization filter (outside code): asks a PermissionValidator before passing a call on.
package com.vmware.vapi.authz;

import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.DecoratorApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vapi.std.errors.Unauthorized;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every call of the wrapped service requires the given privileges on the service (resource type
 * = service id). A call without authentication result ({@code authn_data_id}) is refused as
 * Unauthenticated; one the validator denies as Unauthorized. The validator gets the user and
 * groups as {@code domain\name}.
 */
public class AuthorizationFilter extends DecoratorApiProvider {
    private final PermissionValidator validator;
    private final Set<String> privileges;

    public AuthorizationFilter(ApiProvider decoratedProvider, PermissionValidator validator, Set<String> privileges) {
        super(decoratedProvider);
        this.validator = validator;
        this.privileges = privileges;
    }

    @Override
    public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
            AsyncHandle<MethodResult> asyncHandle) {
        Object authn = ctx.retrieveSecurityContext() != null
                ? ctx.retrieveSecurityContext().getProperty("authn_data_id") : null;
        if (!(authn instanceof AuthenticationHandler.AuthenticationResult)) {
            refuse(new Unauthenticated(Collections.singletonList(message("vapi.security.authentication.required",
                    "The call of " + serviceId + "." + operationId + " is not authenticated")), null), asyncHandle);
            return;
        }
        AuthenticationHandler.AuthenticationResult result = (AuthenticationHandler.AuthenticationResult) authn;
        Set<String> groups = new HashSet<>();
        if (result.getGroups() != null) {
            for (PrincipalId group : result.getGroups()) {
                groups.add(name(group));
            }
        }
        String user = name(result.getUser());
        if (!validator.validate(user, groups,
                Collections.singletonMap(new ResourceIdentifier(serviceId, null), privileges))) {
            refuse(new Unauthorized(Collections.singletonList(message("vapi.security.authorization.denied",
                    user + " is not authorized to call " + serviceId + "." + operationId)), null), asyncHandle);
            return;
        }
        super.invoke(serviceId, operationId, input, ctx, asyncHandle);
    }

    private static String name(PrincipalId id) {
        return id.getDomain() + "\\" + id.getName();
    }

    private static LocalizableMessage message(String id, String text) {
        return new LocalizableMessage(id, text, Collections.<String>emptyList());
    }

    private static void refuse(com.vmware.vapi.std.errors.Error error, AsyncHandle<MethodResult> asyncHandle) {
        asyncHandle.setResult(MethodResult.newErrorResult((com.vmware.vapi.data.ErrorValue) error._getDataValue()));
    }
}
