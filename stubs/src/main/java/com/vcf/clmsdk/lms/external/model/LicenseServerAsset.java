// Stand-in for the licence management SDK model com.vcf.clmsdk.lms.external.model.LicenseServerAsset (outside code).
package com.vcf.clmsdk.lms.external.model;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** The license server an entitlement is bound to; its public key is an RSA JWK in JSON form. */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class LicenseServerAsset {
    private String publicKey;

    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
}
