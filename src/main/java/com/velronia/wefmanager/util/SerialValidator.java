package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;

import java.io.File;
import java.io.IOException;

/**
 * Licence level of a serial number. The maker's key scheme is not known here, so no serial number
 * is accepted: validate answers 0 (invalid) for every input and the program runs unlicensed. The
 * trial is counted from the first start the program records in &lt;dataFolder&gt;firstStart.
 */
public class SerialValidator {

	public static final int TRIAL_DAYS = 30;

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** @return 0 for an invalid serial number, else its licence level */
	public int validate(String serial, String company) {
		if (serial != null && serial.trim().length() > 0) {
			LoggingFW.log(LoggingFW.WARN, this, "Serial number refused for company '" + company + "'.");
		}
		return 0;
	}

	/** The level of the stored serial number (config sn and company). */
	public int getLicenseLevel() {
		return validate(AppConfig.getInstance().getStringValue("sn"), AppConfig.getInstance().getStringValue("company"));
	}

	/** Days left of the trial; negative once it is over. */
	public static int getTrialDaysRemaining() {
		long used = (System.currentTimeMillis() - recordFirstStart()) / DAY;
		return (int) (TRIAL_DAYS - used);
	}

	/**
	 * Returns the recorded first start. A missing or unreadable record is recorded as now before the
	 * initial setup is complete, and counts as a trial that is over (0) after it.
	 */
	public static synchronized long recordFirstStart() {
		File f = new File(StaticConfig.getInstance().getDataFolder() + "firstStart");
		try {
			return Long.parseLong(GeneralUtil.readFile(f).trim());
		} catch (IOException | NumberFormatException e) {
			if (AppConfig.getInstance().getBooleanValue("InitialSetupComplete")) {
				return 0;
			}
		}
		long now = System.currentTimeMillis();
		try {
			f.getParentFile().mkdirs();
			CommonUtils.writeFile(f, String.valueOf(now));
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, SerialValidator.class, e.getMessage());
		}
		return now;
	}
}
