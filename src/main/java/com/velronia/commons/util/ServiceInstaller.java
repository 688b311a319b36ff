// Stand-in for the Windows service manager: none is reachable here, so install and uninstall only report the command.
package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;
import java.util.Properties;

/**
 * Installs or removes the program as a Windows service through the Apache Commons Daemon
 * service exe (procrun: "exe //IS//name --option=value ..."); subclasses name the service,
 * classes and paths.
 */
public abstract class ServiceInstaller {

	protected abstract String getClassPathForLoader();

	protected abstract String getLogPath();

	protected abstract String getServiceDescription();

	protected abstract String getServiceExeFileName();

	protected abstract String getServiceName();

	protected abstract String getStartClass();

	protected abstract String getStopClass();

	/** Checks the class path before an install; nothing to check by default. */
	protected void ensureJARFileExists() {
	}

	/** The JVM options of the service for the given working folder. */
	protected abstract String buildOptionsString(String path);

	/**
	 * "-Duser.dir=&lt;path&gt;", then ";-Xmx&lt;jvm.max.memory&gt;" when that property is set, as
	 * procrun's --JvmOptions expects.
	 */
	protected String buildOptionsString(String path, Properties props) {
		String mem = props.getProperty("jvm.max.memory", "").trim();
		return "-Duser.dir=" + path + (mem.length() > 0 ? ";-Xmx" + mem : "");
	}

	private static String quote(String s) {
		return s.indexOf(' ') >= 0 ? "\"" + s + "\"" : s;
	}

	/** Appends the install command, its arguments separated by separator. */
	public void buildCommandLineForInstall(StringBuffer sb, String separator) {
		String path = new File(".").getAbsoluteFile().getParent();
		String[] args = { quote(new File(path, getServiceExeFileName()).getPath()), "//IS//" + getServiceName(),
				"--DisplayName=" + quote(getServiceName()), "--Description=" + quote(getServiceDescription()),
				"--Startup=auto", "--Jvm=auto", "--Classpath=" + quote(getClassPathForLoader()),
				"--StartPath=" + quote(path), "--StartMode=jvm", "--StartClass=" + getStartClass(), "--StartMethod=start",
				"--StopMode=jvm", "--StopClass=" + getStopClass(), "--StopMethod=stop",
				"--LogPath=" + quote(getLogPath()), "--StdOutput=auto", "--StdError=auto",
				"--JvmOptions=" + quote(buildOptionsString(path)) };
		sb.append(String.join(separator, args));
	}

	/** Appends the uninstall command, its arguments separated by separator. */
	public void buildCommandLineForUninstall(StringBuffer sb, String separator) {
		String path = new File(".").getAbsoluteFile().getParent();
		sb.append(quote(new File(path, getServiceExeFileName()).getPath())).append(separator).append("//DS//").append(getServiceName());
	}

	public void installService(boolean start) throws VelroniaException {
		ensureJARFileExists();
		StringBuffer sb = new StringBuffer();
		buildCommandLineForInstall(sb, " ");
		throw new VelroniaException("No Windows service manager found. Run this command on Windows to install the service: " + sb);
	}

	public void uninstallService() throws VelroniaException {
		StringBuffer sb = new StringBuffer();
		buildCommandLineForUninstall(sb, " ");
		throw new VelroniaException("No Windows service manager found. Run this command on Windows to remove the service: " + sb);
	}
}
