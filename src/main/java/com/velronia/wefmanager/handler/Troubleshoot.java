/*
 * Runs a set of diagnostics for one request and passes the results to TroubleshootResults.jsp as
 * request attributes. It checks whether a newer version exists, which configured HTTP ports an
 * external scan service reports open, whether test mail reaches the admin and then a second
 * recipient, and how the local firewall treats those ports. When the skip parameter is present,
 * each section sets the same attributes to fixed values and does no network or firewall work, so
 * the page gets the same attribute names either way.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.util.VersionManager;
import com.velronia.wefmanager.util.PortScanResult;
import com.velronia.wefmanager.util.firewall.FirewallManager;

import java.util.List;

public class Troubleshoot extends SynaManHandler {

	/**
	 * Returns false only when the version check throws, and then sets connToInternet to false and
	 * usingLatestVersion to true. With skip present it reports an outdated version and a working
	 * connection without contacting anything.
	 */
	private boolean checkVersionAndConnectivity() {
		boolean b = true;
		if (request.getParameter("skip") != null) {
			request.setAttribute("usingLatestVersion", "false");
			request.setAttribute("connToInternet", "true");
		} else {
			try {
				VersionManager vm = VersionManager.getInstance();
				if (vm.checkForNewVersion()){
					request.setAttribute("usingLatestVersion", "false");
				} else {
					request.setAttribute("usingLatestVersion", "true");
				}
			} catch (VelroniaException e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to check for new version. " + e.getMessage(), e);
				request.setAttribute("connToInternet", "false");
				request.setAttribute("usingLatestVersion", "true"); //We were not able to determine true or false, so set it to true for no alarm 
				b = false;
			}
			// b is still true here only if checkForNewVersion returned normally, and that is taken
			// as proof of internet access.
			if (b) {
				request.setAttribute("connToInternet", "true");
			}
		}
		return b;
	}
	
	@Override
	public boolean handle() {
		super.handle();

		// st=cf clears the firewall manager before any check runs, so the firewall section below
		// reads its state after the clear.
		String stParameterValue = request.getParameter("st");
		if (stParameterValue != null 
				&& stParameterValue.equals("cf")) {
			FirewallManager.getInstance().clear();
		}
		
		// The boolean result is ignored; only the attributes it sets reach the page.
		checkVersionAndConnectivity();
		
		//
		// check http ports
		int ports[] = { AppConfig.getInstance().getIntValue("httpPort", -1),
				AppConfig.getInstance().getIntValue("httpPort2", -1),
				AppConfig.getInstance().getIntValue("httpPortSSL", -1) };
		// Codes per port: 0 means not checked (skip, or no port above zero), 1 means the scan
		// listed it as open, 2 means it was not listed, and 3 means the scan request or its
		// parsing threw.
		int portCheckResults[] = { 0, 0, 0 };
		String baseUrl = AppConfig.getInstance().getStringValue(
				"http://vendor.example/", "http://vendor.example/");
		StringBuffer portList = new StringBuffer();
		int portAtIndex = -1;
		if (request.getParameter("skip") != null) {
			request.setAttribute("httpPortResults", "" + portCheckResults[0]);
			request.setAttribute("httpPort2Results", "" + portCheckResults[1]);
			request.setAttribute("httpPortSSLResults", "" + portCheckResults[2]);

			// httpPort
			request.setAttribute("httpPort", ports[0]);

			// httpPort2
			request.setAttribute("httpPort2", ports[1]);

			// httpPortSSL
			request.setAttribute("httpPortSSL", ports[2]);
		} else {
			// Builds a comma-separated list of the ports above zero, so 8080, -1, 8443 gives
			// "8080,8443". A comma is added only before the second and later entries.
			for (int i = 0; i < ports.length; i++) {
				portAtIndex = ports[i];
				if (portAtIndex > 0) {
					if (portList.length() > 0) {
						portList.append(",");
					}
					portList.append(portAtIndex);
				}
			}
			// [path]app?operation=pscan&pr=port1,port2,port3
			if (portList.length() > 0) {
				// The scan service receives the port list as the pr query value.
				String url = baseUrl + "app?operation=pscan&pr=" + portList.toString();
				try {
					String portCheckResponse = GeneralUtil.fetchUrl(url, 30000);
					PortScanResult portChecker = new PortScanResult(portCheckResponse);
					List portCheckerResult = portChecker.getOpenPorts();
					// A port left at -1 is not in the request, so it is never listed as open and
					// gets code 2 here.
					if (portCheckerResult.contains(ports[0])){
						portCheckResults[0] = 1;
					} else {
						portCheckResults[0] = 2;
					}

					if (portCheckerResult.contains(ports[1])){
						portCheckResults[1] = 1;
					} else {
						portCheckResults[1] = 2;
					}

					if (portCheckerResult.contains(ports[2])){
						portCheckResults[2] = 1;
					} else {
						portCheckResults[2] = 2;
					}

				} catch (Throwable e) {
					LoggingFW.log(LoggingFW.ERROR, this, e.getMessage());
					// Any Throwable, including a failed fetch or an unreadable reply, marks all
					// three ports with 3.
					portCheckResults[0] = 3;
					portCheckResults[1] = 3;
					portCheckResults[2] = 3;
				}
			}
			request.setAttribute("httpPortResults", "" + portCheckResults[0]);
			request.setAttribute("httpPort2Results", "" + portCheckResults[1]);
			request.setAttribute("httpPortSSLResults", "" + portCheckResults[2]);

			// httpPort
			request.setAttribute("httpPort", ports[0]);

			// httpPort2
			request.setAttribute("httpPort2", ports[1]);

			// httpPortSSL
			request.setAttribute("httpPortSSL", ports[2]);
		}//end of if(request.getParameter("skip") != null) 


		//
		// See if we can send emails
		//
		int rc = 0;
		// email starts as the admin address. After a successful first send it is replaced by the
		// troubleshooting recipient, so the adminEmail attribute then carries that second address.
		String errorMsg = "", email = AppConfig.getInstance().getStringValue(
				"adminEmail");
		if (request.getParameter("skip") != null) {
			request.setAttribute("smtpRC", "" + rc);
			request.setAttribute("smtpError", errorMsg);
			request.setAttribute("adminEmail", email);
		} else {

			Mailer mailer = getMailer("TS Tester");

			String testEmailSubject = "Testing email connectivity in SynaMan", testEmailBody = "This is a test. This message is generated when troubleshooting SynaMan. Please ignore.";
			try {
				mailer.sendMail(email, "", "", testEmailSubject,
						testEmailBody);
			} catch (VelroniaException e) {
				// Mailer error code 1 gives rc 1 and any other failure gives rc 2. The second send
				// is attempted only while rc is still 0.
				if (e.getErrorCode() == 1) {
					rc = 1;
				} else {
					rc = 2;
				}
				errorMsg = e.getMessage();
			}

			// Also send an email to the troubleshooting recipient
			if (rc == 0) {
				email = AppConfig.getInstance()
						.getStringValue("tsRecipient",
								"tsTester@vendor.example");
				try {
					mailer.sendMail(email, "", "",
							testEmailSubject, testEmailBody);
					rc = 100; // success
				} catch (VelroniaException e) {
					errorMsg = e.getMessage();
					rc = 3; // Delivery to the troubleshooting recipient failed
				}
			}
			request.setAttribute("smtpRC", "" + rc);
			request.setAttribute("smtpError", errorMsg);
			request.setAttribute("adminEmail", email);
		}

		//
		// Check the local firewall state of the configured ports
		//
		if (request.getParameter("skip") != null){
			request.setAttribute("showLocalFW", "true");
			request.setAttribute("localFWStatus", "passed");
			request.setAttribute("lfwDescrip", "Ok");
		} else {
			int localFWType = FirewallManager.getInstance().getFirewallType();
			// The local firewall section is shown for types 100, 1 and 200. The per-port checks
			// below run only for type 1, so for 100 and 200 the status stays passed with an empty
			// description.
			if (localFWType == 100 || localFWType == 1
					|| localFWType == 200) {
				request.setAttribute("showLocalFW", "true");
			} else {
				request.setAttribute("showLocalFW", "false");
			}
			String localStatus = "passed";
			StringBuffer lfw_descrip = new StringBuffer();
			if (localFWType == 1) {
				// Every port is checked even after an earlier one fails, so the description covers
				// all three.
				if (checkPortConfigured(lfw_descrip, AppConfig.getInstance()
						.getIntValue("httpPort", -1)) == false) {
					localStatus = "failed";
				}

				if (checkPortConfigured(lfw_descrip, AppConfig.getInstance()
						.getIntValue("httpPort2", -1)) == false) {
					localStatus = "failed";
				}

				if (checkPortConfigured(lfw_descrip, AppConfig.getInstance()
						.getIntValue("httpPortSSL", -1)) == false) {
					localStatus = "failed";
				}

			}
			request.setAttribute("localFWStatus", localStatus);
			request.setAttribute("lfwDescrip", lfw_descrip);			
		}
		
		dispatchToJsp("TroubleshootResults.jsp");
		return true;
	}

	/**
	 * Appends the local firewall state of the given port to lfw_descrip.
	 * Returns false if the port is disabled or not configured.
	 */
	private static boolean checkPortConfigured(StringBuffer lfw_descrip, int portValue) {
		// A port of zero or below counts as passing and adds no text.
		if (portValue > 0) {
			int firewallState = FirewallManager.getInstance()
					.getPortState(portValue);
			// Only states 3, 4 and 2 are handled. Any other state adds nothing and still returns
			// true.
			if (firewallState == 3) {
				lfw_descrip.append("Port ").append(portValue)
						.append(" is configured<br>");
			} else if (firewallState == 4) {
				lfw_descrip.append("Port ").append(portValue)
						.append(" is configured but is disabled<br>");
				return false;
			} else if (firewallState == 2) {
				lfw_descrip.append("Port ").append(portValue)
						.append(" is <b>NOT</b> configured<br>");
				return false;
			}
		}
		return true;
	}

}
