// Stand-in for the licence management SDK model com.vcf.clmsdk.lms.external.model.Policy (outside code).
package com.vcf.clmsdk.lms.external.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.time.OffsetDateTime;

/** Expiry policy of an entitlement; the grace period is ISO-8601 duration text such as "P7D". */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Policy {
    private OffsetDateTime expirationDate;
    private String gracePeriod;

    public OffsetDateTime getExpirationDate() { return expirationDate; }
    public void setExpirationDate(OffsetDateTime expirationDate) { this.expirationDate = expirationDate; }
    public String getGracePeriod() { return gracePeriod; }
    public void setGracePeriod(String gracePeriod) { this.gracePeriod = gracePeriod; }
}
