package org.renvaro.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.renvaro.data.Pair;
import org.renvaro.main.KLogger;

/**
 * RSA-AES hybrid encryption system.
 * The RSA public key is used to encrypt the generated AES key which encrypts the given data.
 * <p>
 * {@link RSAAESHybrid#enabled} is set to <code>false</code> if the cryptographic system wasn't able to initialize on the server.
 * Any method that relies heavily on RSA/AES will check if the system is enabled or not.
 *
 * @see RSAAESHybrid#getMainMethod(String)
 */
public final class RSAAESHybrid {
    /**
     * These are full Cipher transformations. KeyGenerator and KeyFactory get only the part before
     * the first '/', e.g. "AES".
     */
    public static final String AES_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    public static final String RSA_CIPHER_ALGORITHM = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";

    private static final PublicKey publicKey;

    /**
     * One AES key is generated per class load and reused by every encrypt call.
     */
    private static final SecretKey aesKey;

    private static final boolean enabled;

    static {
        // Any failure below leaves enabled false and the keys null.
        boolean success = true;
        SecretKey aes = null;
        PublicKey rsaKey = null;
        try {
            // 128bit AES
            final KeyGenerator generator = KeyGenerator.getInstance(getMainMethod(AES_CIPHER_ALGORITHM));
            generator.init(128);
            aes = generator.generateKey();

            // RSA public key
            final KeyFactory keyFactory = KeyFactory.getInstance(getMainMethod(RSA_CIPHER_ALGORITHM));
            rsaKey = keyFactory.generatePublic(new X509EncodedKeySpec(new byte[]{/* X.509 encoded RSA public key */}));

            encrypt("Hello World!".getBytes());
        } catch (Throwable ex) {
            // A logger failure is caught separately, so nothing escapes static initialization and
            // leaves the class unusable.
            try {
                if (KLogger.isDebugging()) ex.printStackTrace();
            } catch (Throwable loggerError) {
                loggerError.printStackTrace();
            }
            success = false;
        }
        aesKey = aes;
        publicKey = rsaKey;
        enabled = success;
    }

    /**
     * @param method the full method
     * @return the algorithm name before the first '/'
     */
    public static String getMainMethod(String method) {
        // The input must contain '/'. Otherwise indexOf returns -1 and substring throws.
        return method.substring(0, method.indexOf('/'));
    }

    /**
     * <p>Encrypt a byte array. {@link RSAAESHybrid#enabled} must be true.</p>
     * <p>This combines the RSA-encrypted AES key and the AES-encrypted bytes and encodes them into a string.</p>
     *
     * @param bytes data
     * @return Base64 GZIP compressed string with the encrypted key and data, or null if disabled or failed
     */
    public static Pair<String, Pair<byte[], byte[]>> encrypt(byte[] bytes) {
        // Returns the encoded string together with the raw pair it was built from.
        if (!enabled) return null;

        try {
            final Pair<byte[], byte[]> pair = encrypt0(bytes);
            // The RSA-encrypted key comes first and the AES data after it. splitString relies on
            // this order.
            final byte[] merged = merge(pair.getKey(), pair.getValue());

            // The steps are merge, then GZIP, then Base64, then a UTF-8 string. splitString
            // reverses them in the opposite order.
            final String result = new String(Base64.getEncoder().encode(GZIPCompressor.compress(merged)), StandardCharsets.UTF_8);
            return Pair.of(result, pair);
        } catch (Exception ex) {
            if (KLogger.isDebugging()) ex.printStackTrace();
            return null;
        }
    }

    /**
     * Concatenates the two arrays. For example, 256 and 32 bytes give 288, with first occupying
     * indices 0 to 255.
     */
    public static byte[] merge(byte[] first, byte[] second) {
        final int firstLength = first.length;
        final int secondLength = second.length;
        final byte[] bytes = new byte[firstLength + secondLength];
        System.arraycopy(first, 0, bytes, 0, firstLength);
        System.arraycopy(second, 0, bytes, firstLength, secondLength);
        return bytes;
    }

    public static Pair<byte[], byte[]> splitString(String input) {
        final byte[] bytes = GZIPCompressor.decompress(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)));

        // 256 bytes is the RSA ciphertext size for a 2048-bit key (2048 / 8). Shorter input makes
        // the aes array size negative and throws.
        final int mid = 256;
        byte[] rsa = new byte[mid];
        byte[] aes = new byte[bytes.length - mid];

        for (int i = 0; i < bytes.length; i++) {
            if (i < mid) rsa[i] = bytes[i];
            else aes[i - mid] = bytes[i];
        }

        return Pair.of(rsa, aes);
    }

    /**
     * @param bytes bytes to encrypt
     * @return Pair of RSA-encrypted AES key, dataEncrypted
     * @throws Exception throwable
     */
    public static Pair<byte[], byte[]> encrypt0(byte[] bytes) throws Exception {
        final Cipher rsaCipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With a 2048-bit key this produces the 256-byte block that splitString expects.
        byte[] aesKey = rsaCipher.doFinal(RSAAESHybrid.aesKey.getEncoded());

        final Cipher aesCipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
        aesCipher.init(Cipher.ENCRYPT_MODE, RSAAESHybrid.aesKey);
        byte[] data = aesCipher.doFinal(bytes);

        return Pair.of(aesKey, data);
    }

    public static byte[] decrypt0(PrivateKey privateKey, byte[] aesKey, byte[] bytes) throws Exception {
        final Cipher rsaCipher = Cipher.getInstance(RSA_CIPHER_ALGORITHM);
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] aes = rsaCipher.doFinal(aesKey);

        // Rebuilds the AES key from the decrypted raw bytes, using the algorithm name "AES".
        final SecretKey key = new SecretKeySpec(aes, 0, aes.length, getMainMethod(AES_CIPHER_ALGORITHM));
        final Cipher aesCipher = Cipher.getInstance(AES_CIPHER_ALGORITHM);
        aesCipher.init(Cipher.DECRYPT_MODE, key);

        return aesCipher.doFinal(bytes);
    }

    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(getMainMethod(RSA_CIPHER_ALGORITHM));
        // 2048 bits matches the 256-byte RSA block assumed in splitString.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static void generateAndPrintKeyPair() {
        try {
            final KeyPair pair = generateKeyPair();
            System.out.println("AES: " + Arrays.toString(aesKey.getEncoded()));
            System.out.println("Private: " + Arrays.toString(pair.getPrivate().getEncoded()));
            System.out.println("Public: " + Arrays.toString(pair.getPublic().getEncoded()));
        } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
            throw new RuntimeException(ex);
        }
    }
}
