// Stand-in for the vAPI runtime type com.vmware.vapi.l10n.MessageArgConverter (outside code).
package com.vmware.vapi.l10n;

/** Turns message arguments into the strings a localizable message carries. */
public class MessageArgConverter {
    public String[] convertToStrings(Object[] args) {
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = String.valueOf(args[i]);
        }
        return result;
    }
}
