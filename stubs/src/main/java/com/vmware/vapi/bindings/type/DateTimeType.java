// Stand-in for the vAPI binding type com.vmware.vapi.bindings.type.DateTimeType (outside code).
package com.vmware.vapi.bindings.type;

/**
 * Type of a point in time (StringValue in ISO 8601 UTC, Java Calendar).
 */
public class DateTimeType implements Type {
}
