package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.wefmanager.bean.ResourceDirector;

/**
 * Public-IP discovery: the maker's server answers the address a request came from.
 */
public final class Discovery {

	/** The last address discovered, or null. */
	public static String lastPublicIP = null;

	/** Appends the public address to ip (type is left as it is); false when it cannot be discovered. */
	public static boolean getPublicIPType(StringBuffer ip, StringBuffer type) {
		try {
			lastPublicIP = GeneralUtil.fetchUrl(ResourceDirector.getInstance().getServiceUrl("myip"), 10000).trim();
			ip.append(lastPublicIP);
			return true;
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, Discovery.class, "Unable to discover the public IP address. " + e.getMessage());
			return false;
		}
	}
}
