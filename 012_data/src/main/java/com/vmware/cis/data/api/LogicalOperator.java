package com.vmware.cis.data.api;

/**
 * Operator that joins the criteria of a {@link Filter}.
 */
public enum LogicalOperator {
   AND, OR
}
