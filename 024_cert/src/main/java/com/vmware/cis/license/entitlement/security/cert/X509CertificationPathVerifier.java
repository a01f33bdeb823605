package com.vmware.cis.license.entitlement.security.cert;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Utility class to verify whether a certificate, signed by a trusted Certificate Authority
 * has valid key usages, and subject common name, like:
 * - The certificate should be used for: DigitalSigning and KeyEncipherment
 * - The certificate should be related to one of the expected hosts
 */
public class X509CertificationPathVerifier {
   private static final String CERTIFICATE_TYPE = "X.509";
   private static final String CERTIFICATE_PATH_VALIDATION_ALGORITHM = "PKIX";
   private static final int END_ENTITY_CERTIFICATE_INDEX = 0;
   private static final int COMMON_NAME_PARTS_COUNT = 2;
   private static final int COMMON_NAME_PARTS_VALUE_INDEX = 1;

   /**
    * Verifies that if:
    * - the certificate chain is valid
    * - the certificate chain is valid for the specified date
    * - the end entity certificate is used for digital signing and key encipherment
    * - the end entity certificate is related to one of the expected hosts.
    *
    * @param trustAnchorCertificate      The trust anchor certificate
    * @param certificateChain            The full certificate chain (end entity + intermediate certificates)
    * @param allowedSubjectCommonNames   The allowed subject common name(s) in the end entity certificate.
    * @param certificateValidationDate - the date at which the validity of the full certificate chain is checked.
    * @throws GeneralSecurityException, IllegalArgumentException
    */
   public static void verify(
      X509Certificate trustAnchorCertificate,
      List<X509Certificate> certificateChain,
      Set<String> allowedSubjectCommonNames,
      Date certificateValidationDate) throws GeneralSecurityException, IllegalArgumentException {

      if (trustAnchorCertificate == null) {
         throw new GeneralSecurityException("Root certificate cannot be null");
      }
      // An empty chain is rejected here so the end entity lookup below always has an element.
      if (certificateChain == null || certificateChain.isEmpty()) {
         throw new CertPathValidatorException("Certificate chain cannot be null or empty");
      }
      if (allowedSubjectCommonNames == null || allowedSubjectCommonNames.isEmpty()) {
         throw new CertPathValidatorException("Allowed Subject Names cannot be null or empty");
      }
      if (certificateValidationDate == null) {
         throw new CertPathValidatorException("Certificate validation date cannot be null");
      }

      // The chain must be ordered end entity first, then each issuer, because index 0 is taken as
      // the end entity and the certificate path is built in list order.
      X509Certificate endEntityCertificate = certificateChain.get(END_ENTITY_CERTIFICATE_INDEX);
      // All three checks must pass. Key usage is checked before the chain, and the subject name is
      // checked only after the chain is accepted.
      validateEndEntityCertificateKeyUsage(endEntityCertificate);
      validateCertificateChain(trustAnchorCertificate, certificateChain, certificateValidationDate);
      validateEndEntityCertificateSubjectCommonName(endEntityCertificate, allowedSubjectCommonNames);
   }

   private static void validateCertificateChain(
      X509Certificate trustAnchorCertificate,
      List<X509Certificate> certificateChain,
      Date certificateValidationDate)
      throws CertPathValidatorException {
      try {
         CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
         CertPath certPath = certificateFactory.generateCertPath(certificateChain);

         Set<TrustAnchor> trustAnchors = new HashSet<>();
         // The trust anchor has no name constraints.
         trustAnchors.add(new TrustAnchor(trustAnchorCertificate, null));

         CertPathValidator certPathValidator = CertPathValidator.getInstance(CERTIFICATE_PATH_VALIDATION_ALGORITHM);
         PKIXParameters param = new PKIXParameters(trustAnchors);
         // Revocation checking is off, so no CRL or OCSP data is needed and revoked certificates
         // are not detected.
         param.setRevocationEnabled(false);
         // Validity periods of every certificate are checked at this date instead of the current
         // time.
         param.setDate(certificateValidationDate);

         certPathValidator.validate(certPath, param);
      } catch (InvalidAlgorithmParameterException
         | CertificateException
         | NoSuchAlgorithmException e) {
         // Setup failures are wrapped so callers see CertPathValidatorException, the same type a
         // failed validation throws.
         throw new CertPathValidatorException(e);
      }
   }

   private static void validateEndEntityCertificateSubjectCommonName(
      X509Certificate certificate,
      Set<String> allowedSubjectCommonNames) throws CertificateException {

      List<String> subjectCommonNames = Arrays
         .stream(certificate.getSubjectDN().getName().split(","))
         .filter(part -> part.contains("CN"))
         .collect(Collectors.toList());

      if (subjectCommonNames.isEmpty()) {
         throw new CertificateException("Subject is invalid - no Common Name provided");
      }
      if (subjectCommonNames.size() > 1) {
         throw new CertificateException("Subject is invalid - multiple Common Names provided");
      }

      String subjectCommonNameKeyValue = subjectCommonNames.get(0);
      // For example, "O=Org, CN=host1" gives the part " CN=host1", which splits into " CN" and
      // "host1".
      String[] subjectCommonNameParts = subjectCommonNameKeyValue.split("=");

      // A value that itself contains "=" splits into more than two parts and is rejected.
      if (subjectCommonNameParts.length != COMMON_NAME_PARTS_COUNT) {
         throw new CertificateException("Invalid Common Name in Subject Distinguished Name"
            + subjectCommonNameKeyValue);
      }

      String subjectCommonName = subjectCommonNameParts[COMMON_NAME_PARTS_VALUE_INDEX].trim();
      // The match is exact and case-sensitive against the allowed set, after trimming surrounding
      // spaces.
      if (!allowedSubjectCommonNames.contains(subjectCommonName)) {
         throw new CertificateException("Subject Name is not allowed: " + subjectCommonName);
      }
   }

   private static void validateEndEntityCertificateKeyUsage(X509Certificate certificate)
      throws CertificateException {

      //indeces 0,2: DigitalSignature, KeyEncipherment
      boolean[] keyUsage = certificate.getKeyUsage();
      // A null result means the certificate has no key usage extension, and that is rejected here.
      boolean isUsedForDigitalSigningAndKeyEncipherment = keyUsage != null
         && keyUsage[0]
         && keyUsage[2];
      if (!isUsedForDigitalSigningAndKeyEncipherment) {
         throw new CertificateException("The end entity certificate is expected to be used for 'Digital Signature' &&" +
            " 'Key Encipherment'");
      }
   }
}
