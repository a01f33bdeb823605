// Stand-in for the vAPI runtime helper com.vmware.vapi.std.StandardDataFactory (outside code).
package com.vmware.vapi.std;

import com.vmware.vapi.Message;
import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorDefinition;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.internal.bindings.TypeConverterImpl;

import java.util.ArrayList;
import java.util.List;

/** Builds the standard errors (com.vmware.vapi.std.errors.*) as data values. */
public final class StandardDataFactory {
    private StandardDataFactory() {
    }

    public static ErrorDefinition createStandardErrorDefinition(String errorName) {
        // Unlike the vAPI runtime, whose standard error definition also declares the messages and
        // data fields, this stub's definition carries only the name.
        return new ErrorDefinition(errorName);
    }

    /**
     * @param errorName a standard error name, e.g. "com.vmware.vapi.std.errors.unauthorized"
     */
    public static ErrorValue createErrorValueForMessages(String errorName, List<Message> messages) {
        List<LocalizableMessage> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(new LocalizableMessage(m.getId(), m.getDefaultMessage(), m.getArgs()));
        }
        StringBuilder cls = new StringBuilder("com.vmware.vapi.std.errors.");
        for (String part : errorName.substring(errorName.lastIndexOf('.') + 1).split("_")) {
            cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            ApiError error = (ApiError) Class.forName(cls.toString())
                    .getConstructor(List.class, DataValue.class).newInstance(list, null);
            return (ErrorValue) new TypeConverterImpl().convertToVapi(error, error._getType());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a standard error: " + errorName, e);
        }
    }
}
