/*
 * Wraps one jose4j JwtConsumerBuilder, and every chained method changes that same builder. Public
 * methods set the subject, issuer and future-validity rules. Package-private methods set algorithm
 * whitelists and choose either encryption with an RSA key pair or signature integrity with a
 * secret key. create adds the required ID, issued-at, not-before and expiration claims and the max
 * future validity, then builds the consumer.
 */
package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.generator.TokenProperties;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

/**
 * Helper to create a specifically configured {@link JwtConsumer}.
 *
 */
@ParametersAreNonnullByDefault
public final class JwtVerificationConstraintBuilder {

    private final JwtConsumerBuilder _consumerBuilder = new JwtConsumerBuilder();

    /**
     * Matches the generator's default lifetime, so a token made with the default still passes. Its
     * 525600 minutes fit in an int, so the cast keeps the value.
     */
    private int _maxFutureValidityInMinutes = (int) TokenProperties.DEFAULT_TOKEN_LIFETIME;

    @Nonnull
    public JwtVerificationConstraintBuilder withRequireSubject() {
        _consumerBuilder.setRequireSubject();
        return this;
    }

    @Nonnull
    public JwtVerificationConstraintBuilder withExpectedIssuer(String expectedIssuer) {
        _consumerBuilder.setExpectedIssuer(expectedIssuer);
        return this;
    }

    @Nonnull
    public JwtVerificationConstraintBuilder withMaxFutureValidity(int futureValidityInMinutes) {
        this._maxFutureValidityInMinutes = futureValidityInMinutes;
        return this;
    }

    /*
     * security configuration
     */

    @Nonnull
    JwtVerificationConstraintBuilder withSigningAlgorithmConstraint(String... whitelistedAlgorithms) {
        // Only the listed JWS signature algorithms are accepted, and any other is rejected during
        // consumption.
        _consumerBuilder.setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, whitelistedAlgorithms));
        return this;
    }

    @Nonnull
    JwtVerificationConstraintBuilder withEncryptionAlgorithmConstraint(String... whitelistedAlgorithms) {
        // Restricts the JWE content encryption algorithm, which is separate from the key
        // management whitelist below.
        _consumerBuilder.setJweContentEncryptionAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, whitelistedAlgorithms));
        return this;
    }

    @Nonnull
    JwtVerificationConstraintBuilder withKeyManagementConstraint(String... whitelistedAlgorithms) {
        // Restricts the JWE key management algorithm, the one that wraps the content key.
        _consumerBuilder.setJweAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST, whitelistedAlgorithms));
        return this;
    }

    @Nonnull
    JwtVerificationConstraintBuilder withRequireEncryption(PublicKey verificationKey, PrivateKey decryptionKey) {
        // The private key decrypts the outer JWE and the public key checks the signature of the
        // token inside it.
        _consumerBuilder.setEnableRequireEncryption()
                .setVerificationKey(verificationKey)
                .setDecryptionKey(decryptionKey);

        return this;
    }

    @Nonnull
    JwtVerificationConstraintBuilder withRequireSignatureIntegrity(SecretKey secretKey) {
        // Sets the same verification key as the encryption path, so whichever of the two methods
        // runs last decides the key.
        _consumerBuilder.setEnableRequireIntegrity()
                .setVerificationKey(secretKey);

        return this;
    }

    /*
     * general constraints
     */

    @Nonnull
    private JwtConsumerBuilder addSecureDefaults(JwtConsumerBuilder consumerBuilder) {
        // Requires exactly the four claims that JwtClaimsBuilder.create always sets, so tokens
        // missing any of them fail.
        return consumerBuilder
                .setRequireJwtId()
                .setRequireIssuedAt()
                .setRequireNotBefore()
                .setRequireExpirationTime();
    }

    @Nonnull
    JwtConsumer create() {
        // The max future validity is applied only here, so it may be set before or after the other
        // constraints.
        return addSecureDefaults(_consumerBuilder)
                .setMaxFutureValidityInMinutes(_maxFutureValidityInMinutes)
                .build();
    }
}
