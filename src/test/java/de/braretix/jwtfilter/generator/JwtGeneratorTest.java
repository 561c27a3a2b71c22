/*
 * Opens the generator's output with plain jose4j objects to check the headers and claims it
 * writes, and checks that a custom sub claim replaces a subject set earlier on the builder.
 */
package de.braretix.jwtfilter.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.Test;

class JwtGeneratorTest {

    private final JwtGenerator _generator = new JwtGenerator();

    @Test
    void signedTokenIsAnHs256Jws() throws Exception {
        SecretKey key = KeyGenerator.getInstance("HmacSHA256").generateKey();
        JsonWebSignature jws = new JsonWebSignature();
        // The compact string is parsed back into a JWS, and the key is set so that getPayload can
        // check the HMAC signature before returning the claims JSON.
        jws.setCompactSerialization(_generator.createSignedToken(new JwtClaimsBuilder().withSubject("alice"), key));
        jws.setKey(key);

        assertEquals("HS256", jws.getAlgorithmHeaderValue());
        assertEquals("alice", JwtClaims.parse(jws.getPayload()).getSubject());
    }

    @Test
    void encryptedTokenIsAnRs256JwsInsideAJwe() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair sender = rsa.generateKeyPair();
        KeyPair recipient = rsa.generateKeyPair();
        JsonWebEncryption jwe = new JsonWebEncryption();
        // The token is unwrapped in reverse of how it was made: the recipient's private key
        // decrypts the JWE, and its payload is itself a compact JWS checked with the sender's
        // public key.
        jwe.setCompactSerialization(_generator.createEncryptedToken(new JwtClaimsBuilder().withIssuer("me"), sender.getPrivate(), recipient.getPublic()));
        jwe.setKey(recipient.getPrivate());
        JsonWebSignature jws = new JsonWebSignature();
        jws.setCompactSerialization(jwe.getPayload());
        jws.setKey(sender.getPublic());

        assertEquals("RSA-OAEP-256", jwe.getAlgorithmHeaderValue());
        assertEquals("A128CBC-HS256", jwe.getEncryptionMethodHeaderParameter());
        // The content type JWT marks the JWE payload as a nested token rather than raw claims.
        assertEquals("JWT", jwe.getContentTypeHeaderValue());
        assertEquals("RS256", jws.getAlgorithmHeaderValue());
        assertEquals("me", JwtClaims.parse(jws.getPayload()).getIssuer());
    }

    @Test
    void customSubClaimOverridesSubject() throws Exception {
        // Calling withCustomClaim with the name sub after withSubject leaves bob as the subject of
        // the created claims.
        assertEquals("bob", new JwtClaimsBuilder().withSubject("alice").withCustomClaim("sub", "bob").create().getSubject());
    }
}
