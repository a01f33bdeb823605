/*
 * Read-only pair of a severity name and an offset. The offset is a boxed Long, so getOffset can
 * return null when no value was set.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

public class ThresholdDTO {
    private String severity;
    private Long offset;

    public String getSeverity() {
        return severity;
    }

    public Long getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "ThresholdDTO{" +
                "severity='" + severity + '\'' +
                ", offset=" + offset +
                '}';
    }
}
