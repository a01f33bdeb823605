/*
 * Wraps a ChangeLog under a display name. Both reads go straight to the wrapped log, and only
 * toString differs: it gives the wrapped class's simple name and the name, e.g. "ChangeLogMirror
 * [inventory]" for a mirror named inventory.
 */
package com.vmware.cis.cdc.internal.adapters.vcenter;

import com.vmware.cdc.ChangeList;
import com.vmware.cdc.ChangeLog;
import com.vmware.cdc.exception.SequenceExpiredException;

public final class NamedChangeLog implements ChangeLog {
    private final ChangeLog _changeLog;
    private final String _name;

    public NamedChangeLog(
            final ChangeLog changeLog,
            final String name) {
        assert changeLog != null;
        assert name != null;

        _name = name;
        _changeLog = changeLog;
    }

    @Override
    public ChangeList getChanges(String sequence) throws SequenceExpiredException {
        return _changeLog.getChanges(sequence);
    }

    @Override
    public String getCurrentSequence() {
        return _changeLog.getCurrentSequence();
    }

    @Override
    public String toString() {
        // The simple name comes from the wrapped object's class, not from this wrapper.
        return _changeLog.getClass().getSimpleName() + " [" + _name + "]";
    }
}
