// Stand-in for the vAPI standard structure com.vmware.vapi.std.LocalizableMessage (outside code).
package com.vmware.vapi.std;

import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.internal.bindings.StaticStructureBase;

import java.util.List;

/**
 * A message for a user: catalog id, default text and the arguments of the text.
 */
public final class LocalizableMessage extends StaticStructureBase {
    private static final long serialVersionUID = 1L;

    private String id;
    private String defaultMessage;
    private List<String> args;
    private String localized;

    public LocalizableMessage() {
    }

    public LocalizableMessage(String id, String defaultMessage, List<String> args) {
        this.id = id;
        this.defaultMessage = defaultMessage;
        this.args = args;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public List<String> getArgs() {
        return args;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }

    /** @return the text in the caller's language, or null */
    public String getLocalized() {
        return localized;
    }

    public void setLocalized(String localized) {
        this.localized = localized;
    }

    @Override
    public StructType _getType() {
        return StructDefinitions.localizableMessage;
    }

    public static StructType _getClassType() {
        return StructDefinitions.localizableMessage;
    }
}
