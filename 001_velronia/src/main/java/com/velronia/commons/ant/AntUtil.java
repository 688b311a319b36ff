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

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}

	/** Decrypts with the key; a wrong key or altered text throws. */
	public static String decrypt(String data, String key) throws VelroniaException {
		try {
			byte[] all = Base64.getDecoder().decode(data.trim());
			if (all.length < 12 + 16) {
				throw new VelroniaException("Encrypted text is too short");
			}
			byte[] iv = java.util.Arrays.copyOf(all, 12);
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new VelroniaException("Unable to decrypt. " + e.getMessage(), e);
		}
	}

	/** This machine's host name (from the local resolver), else $HOSTNAME / %COMPUTERNAME%, else "localhost". */
	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			String h = System.getenv("HOSTNAME");
			if (h == null) {
				h = System.getenv("COMPUTERNAME");
			}
			return h == null || h.isEmpty() ? "localhost" : h;
		}
	}
}
