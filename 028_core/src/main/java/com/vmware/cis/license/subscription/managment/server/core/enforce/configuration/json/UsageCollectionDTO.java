/*
 * Read-only holder pairing a nested JobDTO with a manifest string. toString embeds the job's own
 * toString and quotes the manifest.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

public class UsageCollectionDTO {
    private JobDTO job;
    private String manifest;

    public JobDTO getJob() {
        return job;
    }

    public String getManifest() {
        return manifest;
    }

    @Override
    public String toString() {
        return "UsageCollectionDTO{" +
                "job=" + job +
                ", manifest='" + manifest + '\'' +
                '}';
    }
}
