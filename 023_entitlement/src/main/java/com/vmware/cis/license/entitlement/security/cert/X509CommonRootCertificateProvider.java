/*
 * Supplies the root certificate that signing chains are checked against, and picks the allowed
 * subject common names for each subject type. On the first request it joins five byte arrays, four
 * of them static fields on other classes, and parses the result. The parsed object is cached in a
 * field that subclasses share. Subclasses define the common-name sets through two abstract
 * methods.
 */
package com.vmware.cis.license.entitlement.security.cert;

import com.nimbusds.jose.util.X509CertUtils;
import com.vmware.cis.license.entitlement.EntitlementConstants;
import com.vmware.cis.license.entitlement.management.model.BaseModel;
import com.vmware.cis.license.entitlement.validation.ValidationUtil;
import com.vmware.cis.license.entitlement.validation.exception.ExceptionMessageBuilder;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Set;

public abstract class X509CommonRootCertificateProvider
        implements X509RootCertificateProvider {

    /**
     * Last of the five segments joined in getCertificate, appended after the four outside parts.
     */
    private static final byte[] ROOT_CERTIFICATE_PART_5 = {
            104, 47, 74, 115, 119, 49, 72, 75, 106, 50, 90, 76, 55, 116, 99, 117,
            55, 88, 85, 73, 79, 71, 90, 88, 49, 78, 71, 10, 70, 100, 116, 111,
            109, 47, 68, 122, 77, 78, 85, 43, 77, 101, 75, 78, 104, 74, 55, 106,
            105, 116, 114, 97, 108, 106, 52, 49, 69, 54, 86, 102, 56, 80, 108, 119, 85,
            72, 66, 72, 81, 82, 70, 88, 71, 85, 55, 65, 106, 54, 52, 71,
            120, 74, 85, 84, 70, 121, 56, 98, 74, 90, 57, 49, 10, 56, 114, 71,
            79, 109, 97, 70, 118, 69, 55, 70, 66, 99, 102, 54, 73, 75, 115, 104,
            80, 69, 67, 66, 86, 49, 47, 77, 85, 82, 101, 88, 103, 82, 80, 84,
            113, 104, 53, 85, 121, 107, 119, 55, 43, 85, 48, 98, 54, 76, 74, 51,
            47, 105, 121, 75, 53, 83, 57, 107, 74, 82, 97, 84, 101, 10, 112, 76,
            105, 97, 87, 78, 48, 98, 102, 86, 75, 102, 106, 108, 108, 68, 105, 73,
            71, 107, 110, 105, 98, 86, 98, 54, 51, 100, 68, 99, 89, 51, 102,
            101, 48, 68, 107, 104, 118, 108, 100, 49, 57, 50, 55, 106, 121, 78,
            120, 70, 49, 87, 87, 54, 76, 90, 90, 109, 54, 122, 78, 84, 102,
            108, 10, 77, 114, 89, 61, 10, 45, 45, 45, 45, 45, 69, 78,
            68, 32, 67, 69, 82, 84, 73, 70, 73, 67, 65, 84, 69, 45, 45, 45, 45, 45};

    /**
     * Cache for the parsed root. It stays null until the first getCertificate call, and subclasses
     * can read or set it directly.
     */
    protected X509Certificate x509RootCertificate;

    @Override
    public X509Certificate getCertificate() {
        // Builds and parses only when nothing is cached, so later calls return the same object.
        if (x509RootCertificate == null) {
            // The buffer is sized to the exact sum of the five lengths, so the puts below fill it
            // completely and array() holds no trailing zero bytes.
            final ByteBuffer rootCertificateByteBuffer = ByteBuffer.allocate(
                    BaseModel.RC_PA.length +
                            EntitlementConstants.RC_PB.length +
                            ExceptionMessageBuilder.RC_PC.length +
                            ValidationUtil.RC_PD.length +
                            ROOT_CERTIFICATE_PART_5.length);
            // The put order A, B, C, D, then part 5 is the byte order of the parsed text, so
            // reordering these puts changes what gets parsed.
            rootCertificateByteBuffer.put(BaseModel.RC_PA);
            rootCertificateByteBuffer.put(EntitlementConstants.RC_PB);
            rootCertificateByteBuffer.put(ExceptionMessageBuilder.RC_PC);
            rootCertificateByteBuffer.put(ValidationUtil.RC_PD);
            rootCertificateByteBuffer.put(ROOT_CERTIFICATE_PART_5);
            // The bytes are turned into text with the platform default charset before
            // X509CertUtils parses them.
            x509RootCertificate = X509CertUtils.parse(new String(rootCertificateByteBuffer.array()));
        }
        return x509RootCertificate;
    }

    @Override
    public Set<String> getAllowedSubjectCommonNames(SubjectType subjectType) throws GeneralSecurityException {
        // Sends each subject type to its subclass hook. A null subjectType makes the switch throw
        // NullPointerException.
        switch (subjectType) {
            case DEFAULT:
                return getDefaultAllowedSubjectCommonNames();
            case CRITICAL_INFRA:
                return getCriticalInfrastructureAllowedSubjectCommonNames();
            default:
                throw new GeneralSecurityException("Unsupported subject type: " + subjectType.name());
        }
    }

    protected abstract Set<String> getDefaultAllowedSubjectCommonNames();

    protected abstract Set<String> getCriticalInfrastructureAllowedSubjectCommonNames();
}
