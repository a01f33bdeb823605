/*
 * Checks a parsed JWS against a trusted root. It reads the x5c certificate chain, the entitlement
 * class and the issued-at time from the JWS header. It then validates the chain against the
 * provider's root at that time, using the common names allowed for that class. Finally it checks
 * the signature with the public key of the first chain certificate. All three header reads run
 * before chain validation, so a missing or malformed header value fails the call early.
 */
package com.vmware.cis.license.entitlement.security.jws;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.util.Base64;
import com.vmware.cis.license.entitlement.security.cert.X509CertificateConverter;
import com.vmware.cis.license.entitlement.security.cert.X509CertificationPathVerifier;
import com.vmware.cis.license.entitlement.security.cert.X509RootCertificateProvider;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class EntitlementJwsSignatureVerifier {

    private static final String ENTITLEMENT_TOKEN_ISSUED_AT_EPOCH_SECONDS = "iat";
    private static final String ENTITLEMENT_CLASS = "entitlement_class";
    /**
     * The first x5c entry is treated as the signer's certificate, and the signature check uses the
     * key from that entry.
     */
    private static final int END_ENTITY_CERTIFICATE_INDEX = 0;

    private final X509RootCertificateProvider x509RootCertificateProvider;

    public EntitlementJwsSignatureVerifier(X509RootCertificateProvider x509RootCertificateProvider) {
        this.x509RootCertificateProvider = x509RootCertificateProvider;
    }

    public void verify(JWSObject jwsObject) throws GeneralSecurityException, JOSEException {

        final List<X509Certificate> x5cCertificateChain = parseJwsHeaderX5cCertificateChain(jwsObject.getHeader());
        final X509RootCertificateProvider.SubjectType subjectType = getSubjectType(jwsObject.getHeader());
        final Date certificateValidationDate = getCertificateValidationDate(jwsObject.getHeader());

        X509CertificationPathVerifier.verify(
                x509RootCertificateProvider.getCertificate(),
                x5cCertificateChain,
                x509RootCertificateProvider.getAllowedSubjectCommonNames(subjectType),
                certificateValidationDate);

        // Runs only after X509CertificationPathVerifier.verify returns without throwing.
        validateJwsSignature(jwsObject, x5cCertificateChain.get(END_ENTITY_CERTIFICATE_INDEX));
    }

    /**
     * A missing x5c header gives an empty list rather than null. Each entry is Base64-decoded and
     * converted in header order. The first entry that cannot be parsed stops the loop with
     * CertificateParsingException.
     */
    private static List<X509Certificate> parseJwsHeaderX5cCertificateChain(JWSHeader jwsHeader) throws CertificateParsingException {
        List<byte[]> x5cCertificateChainAsBytes =
                Optional.ofNullable(jwsHeader.getX509CertChain())
                        .orElse(Collections.emptyList())
                        .stream()
                        .map(Base64::decode)
                        .collect(Collectors.toList());

        List<X509Certificate> x5cCertificateChain = new ArrayList<>();
        for (byte[] x5cCertificateBytes : x5cCertificateChainAsBytes) {
            x5cCertificateChain.add(X509CertificateConverter.getCertificate(x5cCertificateBytes));
        }
        return x5cCertificateChain;
    }

    /**
     * Reads the custom iat header, which must be present, as whole epoch seconds. For example,
     * 1000 becomes new Date(1000000). A non-numeric value throws NumberFormatException, which is
     * not a JOSEException.
     */
    private static Date getCertificateValidationDate(JWSHeader jwsHeader) throws JOSEException {
        String epochSeconds =
                Optional.ofNullable(jwsHeader.getCustomParam(ENTITLEMENT_TOKEN_ISSUED_AT_EPOCH_SECONDS))
                        .orElseThrow(() -> new JOSEException("Missing header: " + ENTITLEMENT_TOKEN_ISSUED_AT_EPOCH_SECONDS))
                        .toString();
        return new Date(Long.parseLong(epochSeconds) * 1000);
    }

    /**
     * The entitlement_class value must exactly match an enum constant name, case included, such as
     * DEFAULT or CRITICAL_INFRA. Any other value, or a missing header, becomes a JOSEException.
     */
    private static X509RootCertificateProvider.SubjectType getSubjectType(JWSHeader jwsHeader) throws JOSEException {
        String entitlementClass =
                Optional.ofNullable(jwsHeader.getCustomParam(ENTITLEMENT_CLASS))
                        .orElseThrow(() -> new JOSEException("Missing header: " + ENTITLEMENT_CLASS))
                        .toString();
        try {
            return X509RootCertificateProvider.SubjectType.valueOf(entitlementClass);
        } catch(IllegalArgumentException e) {
            throw new JOSEException("Unsupported entitlement class: " + entitlementClass);
        }
    }

    private static void validateJwsSignature(JWSObject jwsObject, X509Certificate endEntityCertificate) throws CertificateException, JOSEException {
        JWSVerifier jwsVerifier = getJwsVerifier(endEntityCertificate);
        // A false result from verify means the signature does not match, and it is turned into an
        // exception so callers see only success or a throw.
        if (!jwsObject.verify(jwsVerifier)) {
            throw new JOSEException("JWS signature is not valid");
        }
    }

    /**
     * Chooses RSA or EC verification from the type of the certificate's public key. Any other key
     * type is rejected with CertificateException.
     */
    private static JWSVerifier getJwsVerifier(X509Certificate endEntityCertificate) throws JOSEException, CertificateException {
        if (endEntityCertificate.getPublicKey() instanceof RSAPublicKey) {
            return new RSASSAVerifier(RSAKey.parse(endEntityCertificate));
        } else if (endEntityCertificate.getPublicKey() instanceof ECPublicKey ) {
            return new ECDSAVerifier(ECKey.parse(endEntityCertificate));
        } else {
            throw new CertificateException("Unsupported public key algorithm: " +
                    endEntityCertificate.getPublicKey().getAlgorithm());
        }
    }

}
