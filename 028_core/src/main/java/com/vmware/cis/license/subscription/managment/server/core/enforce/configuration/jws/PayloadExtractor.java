/*
 * Unwraps a signed JWS string and hands its payload on to another serializer. fromString first
 * calls extractPayload, which parses the compact JWS, checks its signature against the fixed P-256
 * public key, and returns the payload as text. Only after that does it pass the text to the
 * delegate given at construction. Parse errors, a failed signature check and library errors all
 * surface as IOException, so the delegate is reached only with a payload whose signature verified.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.jws;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.util.Base64URL;
import com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.SubscriptionConfiguration;

import java.io.IOException;
import java.text.ParseException;

public class PayloadExtractor implements SubscriptionConfiguration.Serializer {

    /**
     * Names the expected signing algorithm. The key below is built with the same ES256 value.
     */
    final static JWSAlgorithm ALGORITHM = JWSAlgorithm.ES256;
    /**
     * EC public key on curve P-256, given by its two Base64URL coordinates and tagged with ES256
     * and a key ID. It holds no private part, so it can verify signatures but not create them.
     */
    public final static ECKey PUBLIC_KEY =  new ECKey.Builder(Curve.P_256, new Base64URL("OWvQ612BEtEbD98rvkqPXKumD-rNwfclcId5znqNzv0"), new Base64URL("Lj48b8yvIhcpmMT_3qeuFSluPYjjqLTiFNWi6gKphWU"))
            .algorithm(JWSAlgorithm.ES256)
            .keyID("subscription-licensing")
            .build();

    private final SubscriptionConfiguration.Serializer _delegateSerializer;

    PayloadExtractor(SubscriptionConfiguration.Serializer delegateSerializer) {
        _delegateSerializer = delegateSerializer;
    }

    String extractPayload(String jwsString) throws IOException {
        try {
            final JWSObject parsed = JWSObject.parse(jwsString);

            // A new verifier is built on every call from the shared static key.
            JWSVerifier verifier = new ECDSAVerifier(PUBLIC_KEY);
            // verify reports a bad signature by returning false rather than throwing, so that case
            // is turned into an IOException here.
            if (!parsed.verify(verifier)) {
                throw new IOException("Not valid");
            }

            return parsed.getPayload().toString();
        } catch (ParseException e) {
            throw new IOException("Payload is not in JWS format", e);
        } catch (JOSEException e) {
            throw new IOException(e);
        }
    }

    @Override
    public SubscriptionConfiguration fromString(String contents) throws IOException {
        final String extracted = extractPayload(contents);

        // The delegate sees only the extracted payload, never the JWS header or signature.
        return _delegateSerializer.fromString(extracted);
    }
}
