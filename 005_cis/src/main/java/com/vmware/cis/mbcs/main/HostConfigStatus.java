/*
 * Outcome a config task reports to HostManager to set health status.
 */
package com.vmware.cis.mbcs.main;

enum HostConfigStatus {
   CONFIG_SUCCESS,
   CONFIG_FAILURE,
   CONFIG_RESCHEDULED
}
