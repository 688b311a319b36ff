/*
 * Loads the two-factor records from the properties file once, when the single instance is first
 * requested, and keeps them in memory keyed by lower-cased login. Later changes exist only in
 * memory until saveRecords writes every record back. Each stored value holds the type name, the
 * active flag, the suspension time in ms and the data, in that order. getValidator picks one of
 * three validators by method.
 */
package com.velronia.sradef.config;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.TFARecord.TFAType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The users' two-factor records, kept in config/TwoFactorAuth.properties as
 * login=type|active|disabledUntil|data, and the validator of each method.
 */
public final class TwoFactorAuthManager {

	private static TwoFactorAuthManager instance = null;

	private final File file;
	private final Map<String, TFARecord> records = new HashMap<>();
	private TFAValidator emailValidator = new DefaultEmailValidatorForTFA();
	private TFAValidator smsValidator = new DefaultSmsValidatorForTFA();
	private TFAValidator totpValidator = new DefaultTotpValidatorForTFA();

	private TwoFactorAuthManager() {
		file = new File(StaticConfig.getInstance().getConfigFolder() + "TwoFactorAuth.properties");
		Properties p = StaticConfig.load(file);
		for (String login : p.stringPropertyNames()) {
			// The limit of 4 keeps any '|' inside the data in a[3]. Entries with fewer than four
			// fields are skipped.
			String[] a = p.getProperty(login).split("\\|", 4);
			if (a.length == 4) {
				TFARecord r = new TFARecord();
				r.setUserId(login);
				// An unknown type name, or a suspension time that is not a number, throws here,
				// and no instance is created.
				r.setTfaType(TFAType.valueOf(a[0]));
				r.setActive(Boolean.parseBoolean(a[1]));
				r.setDisabledUntil(Long.parseLong(a[2]));
				r.setTfaData(a[3]);
				// The lower-cased key makes lookups ignore case. The record keeps the file's
				// casing as its userId, and saveRecords writes that casing back.
				records.put(login.toLowerCase(), r);
			}
		}
	}

	public static synchronized TwoFactorAuthManager getInstance() {
		if (instance == null) {
			instance = new TwoFactorAuthManager();
		}
		return instance;
	}

	/**
	 * @return the user's record, or null
	 */
	public synchronized TFARecord getRecord(String login) {
		return login == null ? null : records.get(login.toLowerCase());
	}

	public synchronized void addRecord(TFARecord r) {
		records.put(r.getUserId().toLowerCase(), r);
	}

	public synchronized void saveRecords() {
		Properties p = new Properties();
		for (TFARecord r : records.values()) {
			// The field order must match the split in the constructor, or the records will not
			// load again.
			p.setProperty(r.getUserId(), r.getTfaType().name() + "|" + r.isActive() + "|" + r.getDisabledUntil() + "|" + r.getTfaData());
		}
		try {
			StaticConfig.save(p, file, "Two-factor records");
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to save " + file + ". " + e.getMessage());
		}
	}

	public void setEmailValidator(TFAValidator v) {
		emailValidator = v;
	}

	public void setTotpValidator(TFAValidator v) {
		totpValidator = v;
	}

	/**
	 * @return the validator of the method
	 */
	public TFAValidator getValidator(TFAType type) {
		// Any other type, including null, gets the email validator.
		return type == TFAType.tfaTotp ? totpValidator : type == TFAType.tfaSms ? smsValidator : emailValidator;
	}
}
