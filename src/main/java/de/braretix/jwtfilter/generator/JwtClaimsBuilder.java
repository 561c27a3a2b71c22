/*
 * Collects an optional subject, issuer, lifetime and custom string claims through chained setters.
 * Each call to create then builds a new jose4j JwtClaims from them. Every result gets a generated
 * JWT ID, an issued-at of now, a not-before two minutes in the past and an expiry lifetime minutes
 * ahead.
 */
package de.braretix.jwtfilter.generator;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.jwt.JwtClaims;

/**
 * Helper to create specifically configured {@link JwtClaims}.
 *
 */
@ParametersAreNonnullByDefault
public class JwtClaimsBuilder {

    private String _subject;
    private String _issuer;
    /**
     * Custom claims are keyed by claim name, so adding a name again replaces its earlier value.
     */
    private Map<String, String> _customClaims = Maps.newHashMap();

    /**
     * Defaults to 365 days, which is 525600 minutes.
     */
    private long _lifetime = TokenProperties.DEFAULT_TOKEN_LIFETIME;

    @Nonnull
    public JwtClaimsBuilder withLifetime(long minutesTillExpiry) {
        // Only stored here; it is read when create runs, so the call order of the setters does not
        // matter.
        this._lifetime = minutesTillExpiry;
        return this;
    }

    @Nonnull
    public JwtClaimsBuilder withSubject(String subject) {
        this._subject = subject;
        return this;
    }

    @Nonnull
    public JwtClaimsBuilder withIssuer(String issuer) {
        this._issuer = issuer;
        return this;
    }

    @Nonnull
    public JwtClaimsBuilder withCustomClaim(String key, String value) {
        this._customClaims.put(key, value);
        return this;
    }

    @Nonnull
    JwtClaims create() {

        JwtClaims claims = new JwtClaims();

        // JWT ID
        claims.setGeneratedJwtId();

        // Issued At
        claims.setIssuedAtToNow();

        // Not Before
        claims.setNotBeforeMinutesInThePast(2);

        // Expiration Time
        claims.setExpirationTimeMinutesInTheFuture(_lifetime);

        // Subject
        Optional.ofNullable(_subject).ifPresent(claims::setSubject);

        // Issuer
        Optional.ofNullable(_issuer).ifPresent(claims::setIssuer);

        // custom claims
        for (Map.Entry<String, String> customClaim : _customClaims.entrySet()) {
            // Custom claims are written after subject and issuer, so a custom claim named "sub" or
            // "iss" replaces the value set above.
            claims.setClaim(customClaim.getKey(), customClaim.getValue());
        }

        return claims;
    }
}
