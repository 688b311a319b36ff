package com.velronia.wefmanager.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The tip the explorer shows about the licence: the trial days left, or that the trial is over.
 * A licensed installation shows none.
 */
public class UsageTipBuilder {

	public String getUsageTip(HttpServletRequest req, HttpServletResponse resp) {
		if (new SerialValidator().getLicenseLevel() >= 2) {
			return "";
		}
		int days = SerialValidator.getTrialDaysRemaining();
		if (days < 0) {
			return "The trial period is over. Please ask the administrator to purchase a licence.";
		}
		return "Trial version: " + days + (days == 1 ? " day" : " days") + " left.";
	}
}
