// Stand-in for the vAPI standard error com.vmware.vapi.std.errors.Error (outside code).
package com.vmware.vapi.std.errors;

import com.vmware.vapi.bindings.ApiError;
import com.vmware.vapi.bindings.Structure;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.data.DataValue;
import com.vmware.vapi.data.ErrorValue;
import com.vmware.vapi.data.StructValue;
import com.vmware.vapi.internal.bindings.BindingsUtil;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The general error, and base of the other standard errors: messages for the user and optional
 * data. Sent as an ErrorValue named after the error's type.
 */
public class Error extends ApiError {
    private static final long serialVersionUID = 1L;

    private List<LocalizableMessage> messages;
    private DataValue data;

    public Error() {
        this(new ArrayList<LocalizableMessage>(), null);
    }

    public Error(List<LocalizableMessage> messages, DataValue data) {
        this.messages = messages;
        this.data = data;
    }

    public List<LocalizableMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<LocalizableMessage> messages) {
        this.messages = messages;
    }

    public DataValue getData() {
        return data;
    }

    public void setData(DataValue data) {
        this.data = data;
    }

    /**
     * @return the default texts of the messages
     */
    @Override
    public String getMessage() {
        StringBuilder text = new StringBuilder(_getCanonicalName());
        if (messages != null) {
            for (LocalizableMessage message : messages) {
                text.append(": ").append(message.getDefaultMessage());
            }
        }
        return text.toString();
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.error;
    }

    @Override
    public StructValue _getDataValue() {
        ErrorValue value = new ErrorValue(_getType().getName());
        value.setField("messages", BindingsUtil.toDataValue(messages, _getType().getField("messages")));
        value.setField("data", BindingsUtil.toDataValue(data, _getType().getField("data")));
        return value;
    }

    @Override
    public void _validate() {
        _getType().validate(_getDataValue());
    }

    @Override
    public boolean _hasTypeNameOf(Class<? extends Structure> clazz) {
        return BindingsUtil.hasTypeNameOf(_getDataValue(), clazz);
    }

    @Override
    public <T extends Structure> T _convertTo(Class<T> clazz) {
        return BindingsUtil.convertTo(this, clazz);
    }

    @Override
    public String _getCanonicalName() {
        return _getType().getName();
    }

    /**
     * The vAPI builder also offers setData for the optional data field; this stub's build always
     * passes null data, so a built error carries only its messages.
     */
    public static final class Builder {
        private final List<LocalizableMessage> messages;

        public Builder(List<LocalizableMessage> messages) {
            this.messages = messages;
        }

        public Error build() {
            return new Error(messages, null);
        }
    }
}
