// Stand-in for the vAPI message factory com.vmware.vapi.bindings.LocalizableMessageFactory (outside code).
package com.vmware.vapi.bindings;

import com.vmware.vapi.l10n.MessageArgConverter;
import com.vmware.vapi.l10n.TemplateFormatter;
import com.vmware.vapi.std.LocalizableMessage;

import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds LocalizableMessages from a resource bundle: the bundle's template for the message id,
 * filled with the arguments, is the default message. An id the bundle lacks gives a message
 * saying so.
 */
public class LocalizableMessageFactory {
    private final ResourceBundle bundle;
    private final TemplateFormatter formatter;

    public LocalizableMessageFactory(ResourceBundle bundle, TemplateFormatter formatter) {
        this.bundle = bundle;
        this.formatter = formatter;
    }

    public LocalizableMessage getLocalizableMessage(String id, String... args) {
        String text;
        try {
            text = formatter.format(bundle.getString(id), args, bundle.getLocale());
        } catch (MissingResourceException e) {
            text = "Unknown message " + id + " " + Arrays.toString(args);
        }
        return new LocalizableMessage(id, text, Arrays.asList(args));
    }

    public LocalizableMessage getLocalizableMessage(String id, Object... args) {
        return getLocalizableMessage(id, new MessageArgConverter().convertToStrings(args));
    }
}
