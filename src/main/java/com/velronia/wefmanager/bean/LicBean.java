package com.velronia.wefmanager.bean;

import com.velronia.wefmanager.util.SerialValidator;

/**
 * The licence type the program holds: the level SerialValidator gives the stored serial number
 * (0 when none is accepted). Levels 3 and above are the enterprise ones.
 */
public final class LicBean {

	private static LicBean instance = null;

	private int licType;

	private LicBean() {
		update();
	}

	public static synchronized LicBean getInstance() {
		if (instance == null) {
			instance = new LicBean();
		}
		return instance;
	}

	/** Reads the licence level again, after the serial number changed. */
	public void update() {
		licType = new SerialValidator().getLicenseLevel();
	}

	public int getLicType() {
		return licType;
	}

	public boolean isEntOrHigher() {
		return licType >= 3;
	}
}
