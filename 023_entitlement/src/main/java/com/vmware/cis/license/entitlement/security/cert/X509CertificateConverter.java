/*
 * Turns encoded certificate bytes or text into JCA X509Certificate objects through Bouncy Castle.
 * Every parse failure comes back as a CertificateParsingException, so callers handle one checked
 * type.
 */
package com.vmware.cis.license.entitlement.security.cert;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

public final class X509CertificateConverter {

    private X509CertificateConverter() {
    }

    private static final JcaX509CertificateConverter CONVERTER
            = new JcaX509CertificateConverter();

    /**
     * Wraps the encoded bytes in a Bouncy Castle holder and then converts it. An IOException from
     * the holder or a CertificateException from conversion is rethrown as
     * CertificateParsingException with the cause kept.
     */
    public static X509Certificate getCertificate(byte[] certificateAsBytes)
            throws CertificateParsingException {
        try {
            return CONVERTER.getCertificate(new X509CertificateHolder(certificateAsBytes));
        } catch (CertificateException|IOException e) {
            throw new CertificateParsingException(e);
        }
    }

    /**
     * Encodes the string as UTF-8 and hands it to the byte overload. A null string throws
     * NullPointerException before any parsing starts.
     */
    public static X509Certificate getCertificate(String certificateAsString)
            throws CertificateParsingException {
        return getCertificate(certificateAsString.getBytes(StandardCharsets.UTF_8));
    }

}
