package com.velronia.sradef.config;

/**
 * A user's two-factor setting: method, its data (address or secret), whether
 * it is on, and until when it is suspended.
 */
public class TFARecord {

	public enum TFAType { tfaEmail, tfaSms, tfaTotp }

	private String userId;
	private TFAType tfaType = TFAType.tfaEmail;
	private String tfaData = "";
	private boolean active;
	private long disabledUntil;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public TFAType getTfaType() {
		return tfaType;
	}

	public void setTfaType(TFAType tfaType) {
		this.tfaType = tfaType;
	}

	/**
	 * @return "email", "sms" or "totp"
	 */
	public String getTfaTypeAsString() {
		return tfaType.name().substring(3).toLowerCase();
	}

	public String getTfaData() {
		return tfaData;
	}

	public void setTfaData(String tfaData) {
		this.tfaData = tfaData == null ? "" : tfaData;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getDisabledUntil() {
		return disabledUntil;
	}

	public void setDisabledUntil(long disabledUntil) {
		this.disabledUntil = disabledUntil;
	}
}
