/*
 * Wraps an ApiProvider so that each invoke is checked against privileges before it reaches the
 * wrapped provider. The method's fully qualified name is looked up in IniPrivilegeProvider, and
 * the resulting set is passed to CmPermissionValidator. Only if that check passes is the call
 * forwarded. An AuthorizationException is turned into an unauthorized error result on the same
 * AsyncHandle, so the caller sees an error value rather than a thrown exception.
 */
package com.vmware.cis.services.cm.service.auth;

import com.vmware.vapi.Message;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.DecoratorApiProvider;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.core.MethodResult;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorDefinition;
import com.vmware.vapi.provider.introspection.ErrorAugmentingFilter;
import com.vmware.vapi.std.StandardDataFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class AuthorizationFilter extends DecoratorApiProvider {
  private static final Logger _log =
      Logger.getLogger(AuthorizationFilter.class);

  /**
   * Package-visible set shared by all instances, filled once in the static block below.
   */
  static final Set<ErrorDefinition> AUTHZ_FILTER_ERROR_DEFS = new HashSet<>();

  static {
    AUTHZ_FILTER_ERROR_DEFS.add(
        StandardDataFactory.createStandardErrorDefinition("com.vmware.vapi.std.errors.unauthenticated"));
    AUTHZ_FILTER_ERROR_DEFS.add(
        StandardDataFactory.createStandardErrorDefinition("com.vmware.vapi.std.errors.internal_server_error"));
    AUTHZ_FILTER_ERROR_DEFS.add(
        StandardDataFactory.createStandardErrorDefinition("com.vmware.vapi.std.errors.unauthorized"));
  }

  private final ApiProvider _decoratedProvider;
  private final IniPrivilegeProvider _privilegeProvider;
  private final CmPermissionValidator _permissionValidator;

  public AuthorizationFilter(ApiProvider decoratedApiProvider, IniPrivilegeProvider privs,
                             CmPermissionValidator validator) {
    // The superclass sees the provider through ErrorAugmentingFilter, so the unauthenticated,
    // internal_server_error and unauthorized definitions are added to its declared errors.
    super(new ErrorAugmentingFilter(decoratedApiProvider, AUTHZ_FILTER_ERROR_DEFS));
    this._decoratedProvider = decoratedApiProvider;
    this._privilegeProvider = privs;
    this._permissionValidator = validator;
  }

  @Override
  public void invoke(String serviceId, String operationId, DataValue input, ExecutionContext ctx,
                     final AsyncHandle<MethodResult> asyncHandle) {
    MethodIdentifier method = new MethodIdentifier(new InterfaceIdentifier(serviceId), operationId);
    String fullname = method.getFullyQualifiedName();
    // The privilege provider lowercases this name and strips underscores before lookup, so the INI
    // keys need not match its case.
    Set<String> privs = _privilegeProvider.getPrivilegeInfo(fullname);

    try {
      _permissionValidator.authorizeMethod(ctx, privs);
      // The call goes to the unwrapped provider, not the ErrorAugmentingFilter passed to super.
      // Because forwarding sits inside the try, an AuthorizationException thrown synchronously by
      // that provider also becomes an unauthorized result; any other exception is not caught here.
      _decoratedProvider.invoke(serviceId, operationId, input, ctx, asyncHandle);
    } catch (AuthorizationException e) {
      _log.warn(String.format("invoke: Could not authorize request for method %s: %s",
          method, e.getMessage()));

      Message message =
          new Message("cm.exception.securityError.notAuthorized",
              String.format("Principal %s is not authorized to invoke %s", e.getUserInfo(), fullname),
              new String[] {e.getUserInfo(), fullname});

      // On success this filter sets no result; the wrapped provider sets it on the same handle.
      asyncHandle.setResult(MethodResult.newErrorResult(
          StandardDataFactory.createErrorValueForMessages(
              "com.vmware.vapi.std.errors.unauthorized", Arrays.asList(message))));
    }
  }
}
