/*
 * Builds RSA key pairs and X.509 v3 certificates with BouncyCastle for the certificate and
 * entitlement tests. issue builds every certificate. It signs with SHA256withRSA, marks basic
 * constraints and key usage as critical, and takes serial numbers from one shared counter.
 * selfSignedRoot is issue with no issuer. NOT_AFTER is fixed once when the class loads, so all
 * certificates share one end date and tests can compute a time just past it.
 */
package com.vmware.cis.license.entitlement.security.cert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test key pairs and certificates made with BouncyCastle: a root, a CA under it and end entity
 * certificates, valid from a day ago for a year.
 */
public final class TestCertificates {
   /**
    * Shared expiry, one year after class loading; X509CertificationPathVerifierTest adds a day to
    * it to get an expired time.
    */
   public static final Date NOT_AFTER = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
   /**
    * Bit mask for end entity certificates. CA certificates ignore the keyUsage argument and get
    * keyCertSign only.
    */
   public static final int SIGN_AND_ENCIPHER = KeyUsage.digitalSignature | KeyUsage.keyEncipherment;
   /**
    * Starts at 1 and increments atomically, so certificates get distinct serials, e.g. 1, 2, 3 for
    * root, intermediate and leaf.
    */
   private static final AtomicLong SERIAL = new AtomicLong(1);

   private TestCertificates() {
   }

   public static KeyPair rsaKeyPair() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
   }

   /** Issues a certificate; a null issuer makes it self-signed. */
   public static X509Certificate issue(String subject, PublicKey subjectKey, X509Certificate issuer,
         PrivateKey issuerKey, boolean ca, int keyUsage) throws Exception {
      // With no issuer the subject also becomes the issuer name. issuerKey must then be the
      // subject's own private key, as selfSignedRoot passes.
      X500Name issuerName = new X500Name(issuer == null ? subject : issuer.getSubjectX500Principal().getName());
      JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
            BigInteger.valueOf(SERIAL.getAndIncrement()),
            new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)), NOT_AFTER,
            new X500Name(subject), subjectKey);
      builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
      // For a CA the keyUsage argument is ignored. For example, selfSignedRoot passes 0, which
      // would otherwise mean no usage at all.
      builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign : keyUsage));
      return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
   }

   public static X509Certificate selfSignedRoot(String subject, KeyPair keyPair) throws Exception {
      // ca is true and keyUsage is 0, and the certificate is signed with its own private key.
      return issue(subject, keyPair.getPublic(), null, keyPair.getPrivate(), true, 0);
   }
}
