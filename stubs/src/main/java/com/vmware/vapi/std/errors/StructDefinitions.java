// Stand-in for the vAPI standard error definitions com.vmware.vapi.std.errors.StructDefinitions (outside code).
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.type.ListType;
import com.vmware.vapi.bindings.type.OpaqueType;
import com.vmware.vapi.bindings.type.OptionalType;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.bindings.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Types of the standard errors: each has the fields messages (list of localizable messages) and
 * data (optional, any value).
 */
public class StructDefinitions {

    public static final StructType error = errorType("error", Error.class);
    public static final StructType alreadyExists = errorType("already_exists", AlreadyExists.class);
    public static final StructType canceled = errorType("canceled", Canceled.class);
    public static final StructType internalServerError = errorType("internal_server_error", InternalServerError.class);
    public static final StructType invalidArgument = errorType("invalid_argument", InvalidArgument.class);
    public static final StructType invalidElementConfiguration = errorType("invalid_element_configuration", InvalidElementConfiguration.class);
    public static final StructType notFound = errorType("not_found", NotFound.class);
    public static final StructType operationNotFound = errorType("operation_not_found", OperationNotFound.class);
    public static final StructType serviceUnavailable = errorType("service_unavailable", ServiceUnavailable.class);
    public static final StructType timedOut = errorType("timed_out", TimedOut.class);
    public static final StructType unauthenticated = errorType("unauthenticated", Unauthenticated.class);
    public static final StructType unauthorized = errorType("unauthorized", Unauthorized.class);
    public static final StructType unsupported = errorType("unsupported", Unsupported.class);

    private static StructType errorType(String name, Class<? extends Error> bindingClass) {
        Map<String, Type> fields = new LinkedHashMap<>();
        fields.put("messages", new ListType(new TypeReference<StructType>() {
            @Override
            public StructType resolve() {
                return com.vmware.vapi.std.StructDefinitions.localizableMessage;
            }
        }));
        fields.put("data", new OptionalType(new OpaqueType()));
        return new StructType("com.vmware.vapi.std.errors." + name, fields, bindingClass, null, false, null, null);
    }
}
