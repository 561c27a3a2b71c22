/*
 * Round-trips tokens from JwtGenerator through JwtVerifier and checks that verification rejects
 * wrong keys, unmet constraints and the wrong kind of token. Keys are made once for the class and
 * shared by every test, while each verification call gets a fresh constraint builder. Where a
 * specific refusal is expected, it is identified by the jose4j error code on the
 * InvalidJwtException.
 */
package de.braretix.jwtfilter.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.ErrorCodes;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class JwtVerifierTest {

    private static final JwtGenerator GENERATOR = new JwtGenerator();
    private static final JwtVerifier VERIFIER = new JwtVerifier();

    /**
     * Set once by makeKeys before any test runs, and only read afterwards.
     */
    private static SecretKey s_secret;
    private static KeyPair s_sender;
    private static KeyPair s_recipient;

    @BeforeAll
    static void makeKeys() throws Exception {
        s_secret = KeyGenerator.getInstance("HmacSHA256").generateKey();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        s_sender = rsa.generateKeyPair();
        s_recipient = rsa.generateKeyPair();
    }

    @Test
    void signedTokenRoundTrip() throws Exception {
        // The same secret signs and verifies, since HS256 is symmetric.
        String token = GENERATOR.createSignedToken(new JwtClaimsBuilder().withSubject("alice").withIssuer("us"), s_secret);

        JwtClaims claims = VERIFIER.verifySignedToken(token, s_secret, new JwtVerificationConstraintBuilder().withRequireSubject().withExpectedIssuer("us"));

        assertEquals("alice", claims.getSubject());
    }

    @Test
    void encryptedTokenRoundTrip() throws Exception {
        String token = GENERATOR.createEncryptedToken(new JwtClaimsBuilder().withSubject("bob").withIssuer("us"), s_sender.getPrivate(), s_recipient.getPublic());

        JwtClaims claims = VERIFIER.verifyEncryptedToken(token, s_sender.getPublic(), s_recipient.getPrivate(), new JwtVerificationConstraintBuilder().withRequireSubject().withExpectedIssuer("us"));

        assertEquals("bob", claims.getSubject());
    }

    @Test
    void refusals() throws Exception {
        // This token carries an issuer and a lifetime but no subject, and the subject and expiry
        // refusals below depend on exactly that.
        String signed = GENERATOR.createSignedToken(new JwtClaimsBuilder().withIssuer("us").withLifetime(10), s_secret);
        // Built from empty claims, it is only ever passed to the wrong verification method.
        String encrypted = GENERATOR.createEncryptedToken(new JwtClaimsBuilder(), s_sender.getPrivate(), s_recipient.getPublic());
        // A second, independently generated HMAC key, so it cannot reproduce the signature made
        // with s_secret.
        SecretKey wrongKey = KeyGenerator.getInstance("HmacSHA256").generateKey();

        assertRefused(ErrorCodes.SIGNATURE_INVALID, () -> VERIFIER.verifySignedToken(signed, wrongKey, new JwtVerificationConstraintBuilder()));
        assertRefused(ErrorCodes.ISSUER_INVALID, () -> VERIFIER.verifySignedToken(signed, s_secret, new JwtVerificationConstraintBuilder().withExpectedIssuer("them")));
        assertRefused(ErrorCodes.SUBJECT_MISSING, () -> VERIFIER.verifySignedToken(signed, s_secret, new JwtVerificationConstraintBuilder().withRequireSubject()));
        // The lifetime given to the token exceeds the maximum future validity allowed here, so the
        // expiry check fails even though the token has not expired.
        assertRefused(ErrorCodes.EXPIRATION_TOO_FAR_IN_FUTURE, () -> VERIFIER.verifySignedToken(signed, s_secret, new JwtVerificationConstraintBuilder().withMaxFutureValidity(5)));
        // These two lines pass one kind of token to the other method; only the exception type is
        // checked, not which check rejected the token.
        assertThrows(InvalidJwtException.class, () -> VERIFIER.verifySignedToken(encrypted, s_secret, new JwtVerificationConstraintBuilder()));
        assertThrows(InvalidJwtException.class, () -> VERIFIER.verifyEncryptedToken(signed, s_sender.getPublic(), s_recipient.getPrivate(), new JwtVerificationConstraintBuilder()));
    }

    private static void assertRefused(int errorCode, Executable verification) {
        // assertThrows returns the caught exception, so its error code can be compared with the
        // expected one.
        assertTrue(assertThrows(InvalidJwtException.class, verification).hasErrorCode(errorCode));
    }
}
