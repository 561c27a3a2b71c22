package de.braretix.jwtfilter.generator;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.crypto.SecretKey;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

/**
 * Turns a configured {@link JwtClaimsBuilder} into a signed or an encrypted token.
 *
 */
@ParametersAreNonnullByDefault
public final class JwtGenerator {

    /**
     * A JWS over the claims, signed with HS256 and the given secret key.
     */
    @Nonnull
    public String createSignedToken(JwtClaimsBuilder claimsBuilder, SecretKey signingKey) throws JoseException {
        return sign(claimsBuilder, TokenProperties.PLAINTEXT_SIGNED_TOKEN_SIGNING_ALGORITHM, signingKey);
    }

    /**
     * The claims signed with RS256 and the sender's key, then encrypted for the recipient's key.
     */
    @Nonnull
    public String createEncryptedToken(JwtClaimsBuilder claimsBuilder, PrivateKey signingKey, PublicKey encryptionKey) throws JoseException {
        JsonWebEncryption jwe = new JsonWebEncryption();
        jwe.setAlgorithmHeaderValue(TokenProperties.ENCRYPTED_TOKEN_KEY_MANAGEMENT_ALGORITHM);
        jwe.setEncryptionMethodHeaderParameter(TokenProperties.ENCRYPTED_TOKEN_CONTENT_ENCRYPTION_ALGORITHM);
        jwe.setContentTypeHeaderValue(TokenProperties.CONTENT_TYPE_HEADER);
        jwe.setKey(encryptionKey);
        jwe.setPayload(sign(claimsBuilder, TokenProperties.ENCRYPTED_TOKEN_SIGNING_ALGORITHM, signingKey));
        return jwe.getCompactSerialization();
    }

    @Nonnull
    private String sign(JwtClaimsBuilder claimsBuilder, String algorithm, Key key) throws JoseException {
        JsonWebSignature jws = new JsonWebSignature();
        jws.setPayload(claimsBuilder.create().toJson());
        jws.setAlgorithmHeaderValue(algorithm);
        jws.setKey(key);
        return jws.getCompactSerialization();
    }
}
