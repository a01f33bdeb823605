/*
 * Contract for a source of a trusted root certificate and, for each subject type, the set of
 * signer subject common names it accepts.
 */
package com.vmware.cis.license.entitlement.security.cert;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Set;

public interface X509RootCertificateProvider {

    enum SubjectType {
        DEFAULT,
        CRITICAL_INFRA
    }

    X509Certificate getCertificate();
    Set<String> getAllowedSubjectCommonNames(SubjectType subjectType) throws GeneralSecurityException ;
}
