package com.velronia.commons.ant;

import com.velronia.commons.exception.VelroniaException;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text decryption with a caller's key, and the local host name.
 * Cipher: AES-256/GCM, key = SHA-256 of the key text; the encrypted form is Base64 of a 12-byte
 * random IV followed by the ciphertext and tag.
 */
public final class AntUtil {

	private AntUtil() {}

	/** Decrypts with the key; a wrong key or altered text throws. */
	public static String decrypt(String data, String key) throws VelroniaException {
		try {
			byte[] all = Base64.getDecoder().decode(data.trim());
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
					new GCMParameterSpec(128, all, 0, 12));
			return new String(c.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new VelroniaException("Unable to decrypt. " + e.getMessage(), e);
		}
	}

	/** This machine's host name (from the local resolver), else "localhost". */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
