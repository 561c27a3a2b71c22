package de.braretix.jwtfilter.generator;

import java.util.concurrent.TimeUnit;

/**
 * Collection of default values for JWTs and JWEs.
 *
 */
public final class TokenProperties {

    /**
     * The default lifetime of a token in minutes.
     */
    public static final long DEFAULT_TOKEN_LIFETIME = TimeUnit.DAYS.toMinutes(365L);

    /**
     * JWE key management algorithm
     */
    public static final String ENCRYPTED_TOKEN_KEY_MANAGEMENT_ALGORITHM = "RSA-OAEP-256";

    /**
     * JWS signing algorithm
     */
    public static final String ENCRYPTED_TOKEN_SIGNING_ALGORITHM = "RS256";

    /**
     * JWE content encryption algorithm
     */
    public static final String ENCRYPTED_TOKEN_CONTENT_ENCRYPTION_ALGORITHM = "A128CBC-HS256";

    /**
     * JWS signing algorithm for non-encrypted signed tokens
     */
    public static final String PLAINTEXT_SIGNED_TOKEN_SIGNING_ALGORITHM = "HS256";

    /**
     * JWT content type header
     */
    static final String CONTENT_TYPE_HEADER = "JWT";

    /**
     * Holds only constants, so no instances are made. DEFAULT_TOKEN_LIFETIME is 525600 minutes,
     * which the verifier narrows to int without loss.
     */
    private TokenProperties() {
        // do not instantiate
    }
}
