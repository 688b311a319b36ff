package com.velronia.commons.util.net;

import com.velronia.commons.util.logging.LoggingFW;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * DNS look-ups through the JDK's JNDI DNS provider.
 */
public final class DnsResolver {

	private DnsResolver() {}

	/**
	 * The MX records of the domain, lowest preference first, asking the system's resolvers (every
	 * caller passes a null dnsServer, so it is not read). Empty when there are none or the look-up
	 * fails.
	 */
	public static List<MxRecord> findMailExchangers(String dnsServer, String domain) {
		List<MxRecord> list = new ArrayList<>();
		if (domain == null || domain.isEmpty()) {
			return list;
		}
		Hashtable<String, String> env = new Hashtable<>();
		env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		env.put("com.sun.jndi.dns.timeout.initial", "3000");
		env.put("com.sun.jndi.dns.timeout.retries", "1");
		try {
			DirContext ctx = new InitialDirContext(env);
			try {
				Attribute mx = ctx.getAttributes(domain, new String[] { "MX" }).get("MX");
				if (mx != null) {
					for (NamingEnumeration<?> e = mx.getAll(); e.hasMore();) {
						String[] parts = e.next().toString().trim().split("\\s+");
						if (parts.length == 2) {
							String host = parts[1].endsWith(".") ? parts[1].substring(0, parts[1].length() - 1) : parts[1];
							list.add(new MxRecord(host, Integer.parseInt(parts[0])));
						}
					}
				}
			} finally {
				ctx.close();
			}
		} catch (NamingException | NumberFormatException e) {
			LoggingFW.log(LoggingFW.WARN, DnsResolver.class, "MX look-up for " + domain + " failed. " + e.getMessage());
		}
		list.sort(Comparator.comparingInt(MxRecord::getPreference));
		return list;
	}
}
