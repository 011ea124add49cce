/*
 * Builds an RSA encryptor around a public key, which toPublicKey parses from encoded bytes. The
 * cipher is set up once in the constructor and reused through the public field.
 */
package alvodor.security;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts with the RSA public key that the device sends during the key exchange.
 */
public class RsaCipher {

    public Cipher ecipher;

    public RsaCipher(RSAPublicKey publicKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key encrypts at most 245
        // bytes per call.
        ecipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ecipher.init(Cipher.ENCRYPT_MODE, publicKey);
    }

    // reads the key as X.509 (DER) encoded
    public static RSAPublicKey toPublicKey(byte[] keyCode)
            throws NoSuchAlgorithmException, InvalidKeyException {
        try {
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyCode));
        } catch (InvalidKeySpecException e) {
            // Spec errors are rethrown as InvalidKeyException, so callers handle one key failure
            // type for both methods.
            throw new InvalidKeyException(e);
        }
    }
}
