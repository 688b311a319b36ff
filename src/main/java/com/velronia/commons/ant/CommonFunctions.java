package com.velronia.commons.ant;

import com.velronia.commons.util.logging.LoggingFW;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Pattern tests and facts about this machine's network interfaces.
 */
public final class CommonFunctions {

	private CommonFunctions() {}

	/** True when regex matches somewhere in text. */
	public static boolean containsMatch(String text, String regex, boolean caseSensitive) {
		return text != null && Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(text).find();
	}

	/**
	 * The addresses of the interfaces that are up: IPv4 always, loopback, IPv6 and link-local
	 * ones only when asked; at most max of them (0 = all).
	 */
	public static String[] getIpAddresses(boolean loopback, boolean ipv6, boolean linkLocal, int max) {
		List<String> list = new ArrayList<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (ni.isUp() && (loopback || !a.isLoopbackAddress()) && (ipv6 || !(a instanceof Inet6Address))
							&& (linkLocal || !a.isLinkLocalAddress()) && (max <= 0 || list.size() < max)) {
						list.add(a.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			LoggingFW.log(LoggingFW.WARN, CommonFunctions.class, "Unable to list network interfaces. " + e.getMessage());
		}
		return list.toArray(new String[0]);
	}

	/**
	 * An id of this machine: the hardware addresses of its network interfaces, sorted and
	 * joined, followed by the host name when withHostName (the host name alone when there is no
	 * hardware address).
	 */
	public static String getMachineId(boolean withHostName) {
		List<String> macs = new ArrayList<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0 && !ni.isLoopback()) {
					macs.add(HexFormat.of().withUpperCase().formatHex(mac));
				}
			}
		} catch (SocketException e) {
			LoggingFW.log(LoggingFW.WARN, CommonFunctions.class, "Unable to list network interfaces. " + e.getMessage());
		}
		Collections.sort(macs);
		String id = String.join("-", macs);
		return id.isEmpty() || withHostName ? id + (id.isEmpty() ? "" : "@") + AntUtil.getHostName() : id;
	}
}
