/*
 * Creates self-signed RSA certificates together with their private keys, using the Bouncy Castle
 * provider. A Builder first generates a 2048-bit key pair. It then sets the given distinguished
 * name as both issuer and subject, picks a random non-negative serial number and a default
 * validity of one day. Callers may change the validity, add DNS or IP subject alternative names
 * and request a subject key identifier, and then call generateCertificate, which adds those
 * extensions and signs with the same key pair. The static generateCertificate methods run this
 * sequence with only a start date and day count, and add no extensions.
 */
package com.vmware.cis.common.sso;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificateGenerator {
    public static final String KEY_ALG = "RSA";
    public static final String SIG_ALG = "SHA256WithRSA";
    public static final int KEY_BITS = 2048;

    public static class CertificateGenerationException extends Exception {
        private static final long serialVersionUID = 1L;

        public CertificateGenerationException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Shared by every Builder, and accessed only while synchronized on it, so concurrent builders
     * do not use it at the same time.
     */
    private static final Random RANDOM = new Random();
    /**
     * Clearing the top bit of a random long keeps the serial number non-negative: for example, -1
     * (all bits set) becomes 9223372036854775807.
     */
    private static final long signMask = 0x7FFFFFFFFFFFFFFFL;
    
    /**
     * Pairs the signed certificate with the private key that signed it; because the certificate is
     * self-signed, this key also matches the certificate's public key.
     */
    public static class CertificateAndPrivateKey {
        private final X509Certificate _certificate;
        private final PrivateKey _privateKey;
        
        public X509Certificate getCertificate() {
            return _certificate;
        }
        public PrivateKey getPrivateKey() {
            return _privateKey;
        }
        public CertificateAndPrivateKey(X509Certificate cert, PrivateKey key) {
            _certificate = cert;
            _privateKey = key;
        }
    }
    
    /**
     * Holds one generator and one key pair for its whole life, so every setting made before
     * generateCertificate applies to the certificate signed with that pair.
     */
    public static class Builder {
        private final X509V3CertificateGenerator _certGen;
        private final KeyPair _keyPair;

        private ArrayList<GeneralName> _subjectAltNames;
        private boolean _addSubjectKeyIdentifier;
        
        public Builder(String ownerDn) throws CertificateGenerationException {
            try {
                // Registers Bouncy Castle so that the "BC" provider name used for key generation
                // and signing can be resolved; if the provider is already installed, addProvider
                // leaves it in place.
                Security.addProvider(new BouncyCastleProvider());
                _certGen = new X509V3CertificateGenerator();
                KeyPairGenerator kpGen = KeyPairGenerator.getInstance(KEY_ALG, BouncyCastleProvider.PROVIDER_NAME);
                kpGen.initialize(KEY_BITS);
                _keyPair = kpGen.generateKeyPair();
                _subjectAltNames = new ArrayList<GeneralName>();
                _addSubjectKeyIdentifier = false;

                X500Principal x500Principal = new X500Principal(ownerDn);
                synchronized(RANDOM) {
                    _certGen.setSerialNumber(BigInteger.valueOf(RANDOM.nextLong() & signMask));
                }
                _certGen.setIssuerDN(x500Principal);
                _certGen.setSubjectDN(x500Principal);
                _certGen.setPublicKey(_keyPair.getPublic());
                _certGen.setSignatureAlgorithm(SIG_ALG);
                // Default validity is one day from now; setLifetimeInterval replaces both bounds.
                setLifetimeIntervalImpl(new Date(), 1);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new CertificateGenerationException(e);
            }
        }

        public void setLifetimeInterval(int validDays) {
            setLifetimeIntervalImpl(new Date(), validDays);
        }
        
        public void setLifetimeInterval(Date startDate, int validDays) {
            setLifetimeIntervalImpl(startDate, validDays);
        }
        
        private void setLifetimeIntervalImpl(Date startDate, int validDays) {
            // The long factors force long arithmetic, so large day counts do not overflow int. For
            // example, 365 days gives 31,536,000 seconds, which is then 31,536,000,000 ms added to
            // the start.
            long validSeconds = validDays * 24L * 60L * 60L;
            Date endDate = new Date();
            endDate.setTime(startDate.getTime() + (validSeconds * 1000L));
            // A new Date is built here, so the generator does not hold the caller's object.
            _certGen.setNotBefore(new Date(startDate.getTime()));
            _certGen.setNotAfter(endDate);
        }
        
        public void addDnsName(String dnsName) {
            _subjectAltNames.add(new GeneralName(GeneralName.dNSName, dnsName));
        }

        /**
         * InetAddress.getByName turns a literal IPv4 address into 4 bytes and an IPv6 address into
         * 16, which become the octet string of the iPAddress name; a string that is not a literal
         * is resolved as a host name. An unknown host is rethrown as IllegalArgumentException.
         */
        public void addIpAddress(String ipAddress) {
            try {
                final InetAddress address = InetAddress.getByName(ipAddress);
                _subjectAltNames.add(
                        new GeneralName(GeneralName.iPAddress, new DEROctetString(address.getAddress())));
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public void addSubjectKeyIdentifier() {
            _addSubjectKeyIdentifier = true;
        }

        
        public CertificateAndPrivateKey generateCertificate() throws CertificateGenerationException {
            try {
                // The extension is added only when at least one name was collected; all names go
                // into one non-critical extension, in the order they were added.
                if (_subjectAltNames.size() > 0) {
                    final GeneralNames sanGeneralNames =
                            GeneralNames.getInstance(
                                    new DERSequence(
                                            _subjectAltNames.toArray(new GeneralName[0])));
                    _certGen.addExtension(X509Extensions.SubjectAlternativeName, false, sanGeneralNames);
                }
                if (_addSubjectKeyIdentifier) {
                    // The identifier is derived from this builder's own public key.
                    final JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
                    _certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false, 
                            extUtils.createSubjectKeyIdentifier(_keyPair.getPublic()));
                }
                // Signing with the pair's own private key makes the certificate self-signed.
                X509Certificate cert = _certGen.generate(_keyPair.getPrivate(), "BC");
                return new CertificateAndPrivateKey(cert, _keyPair.getPrivate());
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new CertificateGenerationException(e);
            }
        }
    }
    
    public static CertificateAndPrivateKey generateCertificate(String ownerDn, int validDays) 
            throws CertificateGenerationException {
        return generateCertificate(ownerDn, new Date(), validDays);
    }
    
    /**
     * The Builder's default one-day interval is replaced by startDate and validDays before
     * signing.
     */
    public static CertificateAndPrivateKey generateCertificate(String ownerDn, Date startDate, int validDays) 
            throws CertificateGenerationException {
        Builder b = new Builder(ownerDn);
        b.setLifetimeInterval(startDate, validDays);
        return b.generateCertificate();
    }
    
}
