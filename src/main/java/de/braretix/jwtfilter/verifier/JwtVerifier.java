package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.generator.TokenProperties;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;

/**
 * Checks signed and encrypted tokens against a configured {@link JwtVerificationConstraintBuilder}.
 *
 */
@ParametersAreNonnullByDefault
public final class JwtVerifier {

    /**
     * The claims of an HS256 token whose signature matches the given secret key.
     */
    @Nonnull
    public JwtClaims verifySignedToken(String token, SecretKey secretKey, JwtVerificationConstraintBuilder constraints) throws InvalidJwtException {
        return constraints
                .withSigningAlgorithmConstraint(TokenProperties.PLAINTEXT_SIGNED_TOKEN_SIGNING_ALGORITHM)
                .withRequireSignatureIntegrity(secretKey)
                .create()
                .processToClaims(token);
    }

    /**
     * The claims of a token encrypted for the decryption key and signed by the verification key's owner.
     */
    @Nonnull
    public JwtClaims verifyEncryptedToken(String token, PublicKey verificationKey, PrivateKey decryptionKey, JwtVerificationConstraintBuilder constraints) throws InvalidJwtException {
        return constraints
                .withSigningAlgorithmConstraint(TokenProperties.ENCRYPTED_TOKEN_SIGNING_ALGORITHM)
                .withKeyManagementConstraint(TokenProperties.ENCRYPTED_TOKEN_KEY_MANAGEMENT_ALGORITHM)
                .withEncryptionAlgorithmConstraint(TokenProperties.ENCRYPTED_TOKEN_CONTENT_ENCRYPTION_ALGORITHM)
                .withRequireEncryption(verificationKey, decryptionKey)
                .create()
                .processToClaims(token);
    }
}
