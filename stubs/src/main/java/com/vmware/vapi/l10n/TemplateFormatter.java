// Stand-in for the vAPI message template formatter com.vmware.vapi.l10n.TemplateFormatter (outside code).
package com.vmware.vapi.l10n;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Fills the arguments into a message template ({@code {0}}, {@code {1}}, ... as in
 * java.text.MessageFormat).
 */
public class TemplateFormatter {

    public String format(String template, String[] args, Locale locale) {
        return new MessageFormat(template, locale != null ? locale : Locale.getDefault()).format(args);
    }
}
