/*
 * Builds one claims set, turns it into an HS256-signed token and a signed-then-encrypted token,
 * verifies each with its matching keys and constraints, and prints the claims, then prints the
 * refusal for a mismatched issuer.
 */
import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.jose4j.jwt.consumer.InvalidJwtException;

/**
 * Makes a signed and an encrypted token, verifies both and shows one refusal.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        SecretKey secret = KeyGenerator.getInstance("HmacSHA256").generateKey();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        // The sender's pair signs and verifies, the recipient's pair encrypts and decrypts, so
        // each side uses one half of each pair.
        KeyPair sender = rsa.generateKeyPair();
        KeyPair recipient = rsa.generateKeyPair();

        JwtGenerator generator = new JwtGenerator();
        JwtVerifier verifier = new JwtVerifier();
        // The same builder feeds both tokens; the generator calls create on it again for each
        // token.
        JwtClaimsBuilder claims = new JwtClaimsBuilder().withSubject("alice").withIssuer("example").withCustomClaim("role", "admin");

        String signed = generator.createSignedToken(claims, secret);
        System.out.println("signed:    " + signed);
        System.out.println("claims:    " + verifier.verifySignedToken(signed, secret, new JwtVerificationConstraintBuilder().withRequireSubject().withExpectedIssuer("example")));

        String encrypted = generator.createEncryptedToken(claims, sender.getPrivate(), recipient.getPublic());
        System.out.println("encrypted: " + encrypted);
        // Verification uses the opposite halves: the sender's public key checks the inner
        // signature, the recipient's private key decrypts.
        System.out.println("claims:    " + verifier.verifyEncryptedToken(encrypted, sender.getPublic(), recipient.getPrivate(), new JwtVerificationConstraintBuilder().withExpectedIssuer("example")));

        try {
            // The token's issuer is example, so this expected issuer makes processing throw
            // InvalidJwtException instead of returning claims.
            verifier.verifySignedToken(signed, secret, new JwtVerificationConstraintBuilder().withExpectedIssuer("someone-else"));
        } catch (InvalidJwtException e) {
            System.out.println("refused:   " + e.getMessage());
        }
    }
}
