// Stand-in for the vAPI runtime type com.vmware.vapi.Message (outside code).
package com.vmware.vapi;

import java.util.Arrays;
import java.util.List;

/** A message for the user: its id, default text and arguments. */
public class Message {
    private final String id;
    private final String defaultMessage;
    private final String[] args;

    public Message(String id, String defaultMessage, String... args) {
        this.id = id;
        this.defaultMessage = defaultMessage;
        this.args = args != null ? args : new String[0];
    }

    public String getId() {
        return id;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public List<String> getArgs() {
        return Arrays.asList(args);
    }
}
