package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.wefmanager.bean.ResourceDirector;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Public-IP discovery: the maker's server answers the address a request came from. The type is
 * "direct" when that address belongs to an interface of this machine, else "nat".
 */
public final class Discovery {

	/** The last address discovered, or null. */
	public static String lastPublicIP = null;

	private Discovery() {
	}

	/** Appends the public address and its type; false when it cannot be discovered. */
	public static boolean getPublicIPType(StringBuffer ip, StringBuffer type) {
		try {
			String answer = GeneralUtil.fetchUrl(ResourceDirector.getInstance().getServiceUrl("myip"), 10000).trim();
			InetAddress addr = InetAddress.getByName(answer);
			ip.append(answer);
			type.append(NetworkInterface.getByInetAddress(addr) != null ? "direct" : "nat");
			lastPublicIP = answer;
			return true;
		} catch (VelroniaException | java.io.IOException e) {
			LoggingFW.log(40000, Discovery.class, "Unable to discover the public IP address. " + e.getMessage());
			return false;
		}
	}
}
