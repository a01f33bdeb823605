package com.vmware.cis.license.embedded.server.core.dlf;

/**
 * Listens for events pushed form {@link DlfProvider}s.
 *
 */
public interface DlfProviderEventListener {
    /**
     * Types of events pushed by {@link DlfProvider}s.
     *
     */
    enum EventType {
        /**
         * The only event type. The firing provider is passed with it, so one listener can tell
         * several providers apart.
         */
        DORMANT_LICENSE_FILES_CHANGED,
    }

    /**
     * Notification upon events.
     *
     * @param dlfProvider
     *            DLF provider that fires the event
     * @param eventType
     *            Event type
     */
    void handleEvent(DlfProvider dlfProvider, EventType eventType);
}
