package com.cs.software.engine.util.key;

import com.cs.software.engine.util.EnvironmentVariables;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible string encryption (AES/CBC, a random IV a text), shown as Base64 text; the key is derived from the
 * setting STRING_ENCRYPTION_KEY (an environment variable or Java system property).
 */
public class StringEncryption {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_SETTING = "STRING_ENCRYPTION_KEY";
	private static final int IV_LENGTH = 16;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Encrypts a text.
	 *
	 * @param aText the plain text
	 * @return String the cipher text as Base64, null for null
	 */
	public static String getCipherTextDisplay(String aText) {
		if (aText == null)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh IV for each call makes the same text encrypt differently each time.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(aText.getBytes(StandardCharsets.UTF_8));
			// Layout is the 16-byte IV, then the cipher text. "hello" pads to 16 bytes, giving 32
			// bytes and 44 Base64 characters.
			byte[] data = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
			System.arraycopy(cipherText, 0, data, IV_LENGTH, cipherText.length);
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	/**
	 * Decrypts a text made by getCipherTextDisplay.
	 *
	 * @param aCipherText the cipher text as Base64
	 * @return String the plain text, null for null
	 */
	public static String getTextDisplay(String aCipherText) {
		if (aCipherText == null)
			return null;
		try {
			byte[] data = Base64.getDecoder().decode(aCipherText);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first IV_LENGTH bytes are the IV and the rest the cipher text, matching
			// getCipherTextDisplay.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not an encrypted text", e);
		}
	}

	private static SecretKeySpec getKey() throws Exception {
		String keyText = EnvironmentVariables.getEnvVars().getProperty(KEY_SETTING);
		if (keyText == null || keyText.isEmpty())
			throw new Exception("No " + KEY_SETTING + " set");
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
		// The first 16 bytes of the SHA-256 hash make an AES-128 key. Changing the setting leaves
		// earlier texts undecryptable.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
