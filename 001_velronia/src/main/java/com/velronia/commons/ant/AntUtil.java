package com.velronia.commons.ant;

import com.velronia.commons.exception.VelroniaException;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption with a caller's key, and the local host name.
 * Cipher: AES-256/GCM, key = SHA-256 of the key text; the encrypted form is Base64 of a 12-byte
 * random IV followed by the ciphertext and tag.
 */
public final class AntUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	private AntUtil() {}

	private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}

	public static String encrypt(String plain, String key) throws VelroniaException {
		try {
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			byte[] ct = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + ct.length).put(iv).put(ct).array());
		} catch (GeneralSecurityException e) {
			throw new VelroniaException("Unable to encrypt. " + e.getMessage(), e);
		}
	}

	/** Decrypts what encrypt produced with the same key; a wrong key or altered text throws. */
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
