// Stand-in for the vAPI CIS task status binding com.vmware.cis.task.Status (outside code).
package com.vmware.cis.task;

/**
 * The state of a task.
 */
public enum Status {
    PENDING, RUNNING, BLOCKED, SUCCEEDED, FAILED
}
