/*
 * Tests X509CertificationPathVerifier.verify against a three-level chain built once: a root, an
 * issuing CA, and a leaf whose common name is allowed. The chain is passed leaf first and without
 * the root. The root is given separately as the anchor, together with the allowed names and the
 * validation time. The good chain is accepted. Each refusal case changes a single input (the
 * anchor, the time, the allowed names or the leaf's key usage) and checks whether a path
 * validation exception or a certificate exception results.
 */
package com.vmware.cis.license.entitlement.security.cert;

import static com.vmware.cis.license.entitlement.security.cert.TestCertificates.SIGN_AND_ENCIPHER;
import static com.vmware.cis.license.entitlement.security.cert.TestCertificates.issue;
import static com.vmware.cis.license.entitlement.security.cert.TestCertificates.rsaKeyPair;
import static com.vmware.cis.license.entitlement.security.cert.TestCertificates.selfSignedRoot;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class X509CertificationPathVerifierTest {
   private static final Set<String> ALLOWED = Set.of("entitlements.test");
   private static X509Certificate root;
   private static X509Certificate intermediate;
   private static X509Certificate leaf;
   /**
    * Kept so the refusal test can issue another leaf under the same intermediate.
    */
   private static KeyPair intermediateKeys;

   @BeforeAll
   static void makeChain() throws Exception {
      KeyPair rootKeys = rsaKeyPair();
      intermediateKeys = rsaKeyPair();
      root = selfSignedRoot("CN=Test Root", rootKeys);
      intermediate = issue("CN=Test Issuing CA", intermediateKeys.getPublic(), root, rootKeys.getPrivate(), true, 0);
      // The subject has O as well as CN, so the name check has to find entitlements.test inside a
      // multi-part name.
      leaf = issue("O=Test, CN=entitlements.test", rsaKeyPair().getPublic(), intermediate,
            intermediateKeys.getPrivate(), false, SIGN_AND_ENCIPHER);
   }

   @Test
   void acceptsChainIssuedByTheGivenRoot() throws Exception {
      X509CertificationPathVerifier.verify(root, List.of(leaf, intermediate), ALLOWED, new Date());
   }

   @Test
   void refusesChainsBreakingARule() throws Exception {
      X509Certificate otherRoot = selfSignedRoot("CN=Other Root", rsaKeyPair());
      // An unrelated root cannot anchor the chain, so path validation fails.
      assertThrows(CertPathValidatorException.class, () -> X509CertificationPathVerifier.verify(
            otherRoot, List.of(leaf, intermediate), ALLOWED, new Date()));

      // One day past the shared NOT_AFTER, when every certificate in the chain has expired.
      Date afterExpiry = new Date(TestCertificates.NOT_AFTER.getTime() + TimeUnit.DAYS.toMillis(1));
      assertThrows(CertPathValidatorException.class, () -> X509CertificationPathVerifier.verify(
            root, List.of(leaf, intermediate), ALLOWED, afterExpiry));

      // The path is valid but the CN is not allowed, so the failure is a CertificateException
      // rather than a path exception.
      assertThrows(CertificateException.class, () -> X509CertificationPathVerifier.verify(
            root, List.of(leaf, intermediate), Set.of("other.test"), new Date()));

      // Issued with digital signature only, without key encipherment. It is refused even though
      // its name and chain are correct.
      X509Certificate signOnly = issue("CN=entitlements.test", rsaKeyPair().getPublic(), intermediate,
            intermediateKeys.getPrivate(), false, KeyUsage.digitalSignature);
      assertThrows(CertificateException.class, () -> X509CertificationPathVerifier.verify(
            root, List.of(signOnly, intermediate), ALLOWED, new Date()));
   }
}
