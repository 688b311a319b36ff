/*
 * Builds a Public-Key-Pins header value from the keystore named by the javax.net.ssl.keyStore
 * system property, computing it once and caching it in a lazily created singleton. getHeader loads
 * the keystore with a type and password taken from system properties, hashes each certificate's
 * public key, and ends the pins with a one-day max-age. Without a keystore file the result is
 * null.
 */
package com.velronia.sradef.servlet.helper;

import com.velronia.commons.util.Base64Util;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Enumeration;

/**
 * Generates HPKP header string
 * 
 */
public final class HpkpHeader {

	private static HpkpHeader instance = null;

	private boolean initialized = false;
	
	private String pinHeader = null;

	private HpkpHeader() {
    }

	public final static HpkpHeader getInstance(){
		
		if( instance == null ){
			instance = new HpkpHeader();
		}
		
		return instance;
	}
	
	public final String getHeader(){
		
		if( initialized ){
			return pinHeader;
		}
		
		// The flag is set before the work, so a failed attempt is not retried. Later calls return
		// the cached value, which is null after a failure.
		initialized = true;
		
		String fileName = System.getProperty("javax.net.ssl.keyStore");
		String keystoreType = System.getProperty("KeystoreTypeForTC", "JKS");
		String password = System.getProperty("SSLCertificatePassword","password");
		
		File keystoreFile;

		if( fileName != null && password != null && (keystoreFile=new File(fileName)).exists() ){
			
			try {
				
				KeyStore ks = KeyStore.getInstance(keystoreType);
		
				InputStream is = new FileInputStream(keystoreFile);
		
				try {
					// - Load the stream
					ks.load(is, password.toCharArray());
				} catch (Exception e) {
					LoggingFW.log(LoggingFW.WARN, this, "Unable to load SSL certficate for HPKP. " + e.getMessage());
					return null;
				} finally {
					// Runs even when loading fails and the method returns null.
					is.close();
				}
		
				StringBuffer buffer = new StringBuffer();
		
				// - See how many certs are in the keystore
				Enumeration enumeration = ks.aliases();
				while (enumeration.hasMoreElements()) {
					
					String alias = (String) enumeration.nextElement();
					java.security.cert.Certificate cert = ks.getCertificate(alias);
					
					// - There should only be 1 cert in the keystore, but just in case there is more
					// we will add multiple pin-sha256 entries
					MessageDigest digest = MessageDigest.getInstance("SHA-256");
					// Each alias adds one pin: the SHA-256 digest of the encoded public key,
					// Base64 encoded.
					byte[] derivedBytes = digest.digest(cert.getPublicKey().getEncoded());
					
					// Example: two aliases yield pin-sha256="A";pin-sha256="B"; max-age=86400,
					// since 24*60*60 seconds is 86400.
					buffer.append("pin-sha256=\"").append(new String(Base64Util.encode(derivedBytes))).append("\";");
				}
				
				// - Add a max age
				buffer.append(" max-age=" + (24 * 60 * 60) );
		
				pinHeader = buffer.toString();
			}catch (Exception e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to load HPKP header. " + e.getMessage());
			}
		}

		return pinHeader;
	}
}
