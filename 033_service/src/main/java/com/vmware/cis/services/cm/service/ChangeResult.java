/*
 * Immutable record of a change number plus two flags telling whether topology or service
 * specifications changed; combine merges two such records into one.
 */
package com.vmware.cis.services.cm.service;

/**
 * Outcome of a change: the change number and which kinds of data changed.
 */
public class ChangeResult {

    private final boolean _topologyChanged;
    private final boolean _serviceSpecChanged;
    private final int _changeNumber;

    public ChangeResult(int changeNumber, boolean topologyChanged,
            boolean serviceSpecChanged) {
        _changeNumber = changeNumber;
        _topologyChanged = topologyChanged;
        _serviceSpecChanged = serviceSpecChanged;
    }

    public int getChangeNumber() {
        return _changeNumber;
    }

    public boolean isTopologyChanged() {
        return _topologyChanged;
    }

    public boolean isServiceSpecChanged() {
        return _serviceSpecChanged;
    }

    /**
     * Keeps the larger change number and ORs each flag; for example, (5, true, false) combined
     * with (7, false, false) gives (7, true, false).
     */
    public ChangeResult combine(ChangeResult other) {
        return new ChangeResult(
                (_changeNumber > other._changeNumber) ? _changeNumber
                        : other._changeNumber, _topologyChanged
                        || other._topologyChanged, _serviceSpecChanged
                        || other._serviceSpecChanged);
    }
}
