/*
 * Serves a remote mail peer whose address is local or listed in the XeamsIP setting. An
 * octet-stream request carries a UTF string of XML, a long size and that many email bytes. The
 * email is saved to a temp file, passed to ServerController.detachAttachments, and answered with a
 * UTF response XML, followed for code 1 by the length and bytes of the rewritten email. Any other
 * content type gets only the XML status, with a code taken from the license type; buildResponse
 * produces the XML in both cases.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.util.FileUtil;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.TempFileManager;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.xml.XmlReader;
import com.velronia.commons.util.xml.XmlBuilder;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.sradef.util.VersionManager;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.server2.ServerController;
import com.velronia.wefmanager.detach.DetachResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import javax.servlet.ServletInputStream;

public class XeamsConnector extends MailHelper {

	public static final String CONTENT_TYPE = "Content-type";
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	public static final String MULTIPART_MIXED = "multipart/mixed";
	public static final String MULTIPART = "multipart/";
	public static final String OCTET_STREAM = "application/octet-stream";
	public static final String LOG_STR = "XeamsConnector";

	private String senderIp;

	@Override
	public boolean handle() {
		try {
			boolean isValidIp = false;
			String ipsAllowed = AppConfig.getInstance().getStringValue("XeamsIP");
			// An empty or missing XeamsIP rejects every caller, local ones included; otherwise
			// local addresses pass, and others must equal one trimmed comma-separated entry.
			if(ipsAllowed != null && ipsAllowed.isEmpty() == false) {
				if(com.velronia.commons.ant.CommonUtils.isLocalAddress(request.getRemoteAddr() ) == true) {
					isValidIp = true;
				} else {
					Tokenizer sa = new Tokenizer(ipsAllowed, ',', false);
					for(int index=0; index<sa.countTokens(); index++) {
						if(sa.getToken(index).trim().equals(request.getRemoteAddr()) == true) {
							isValidIp = true;
							break;
						}
					}
				}
			}
			if(isValidIp == false) {
				send401();
				return true;
			}
			String contentType = request.getHeader(CONTENT_TYPE);
			if(contentType != null && contentType.startsWith(OCTET_STREAM) == true) { 
				ServletInputStream servletInput;
				File emailFile = null;
				DetachResult returnValue = null;

				try {
					servletInput = request.getInputStream();
					OutputStream output = response.getOutputStream();
					response.setHeader("X-SynaManBuild", "" + VersionManager.getInstance().getBuildNumber());
	
					//Get the file into some directory
					if(LoggingFW.isDebugEnabled(LOG_STR) == true) { LoggingFW.log(LoggingFW.DEBUG, LOG_STR, "About to receive an incoming message from Xeams running on " + request.getRemoteAddr()); }
					DataInputStream input = new DataInputStream(servletInput);
	
					String message;
					try {
						// The stream order is fixed: the UTF header, then the long size, then the
						// raw email; a header that cannot be read ends with 401.
						message = input.readUTF();
						if(LoggingFW.isDebugEnabled(LOG_STR) == true) { LoggingFW.log(LoggingFW.DEBUG, LOG_STR, "Received a request for file detachment: " + message); }
					} catch(IOException ex) {
						// Invalid request has been fired
						LoggingFW.log(LoggingFW.ERROR, this, "Invalid request sent from client. Cannot continue. Client IP: " + request.getRemoteAddr());
						send401();
						return true;
					}
					XmlReader reader = new XmlReader(message);
					// senderIp is kept in a field and handed to detachAttachments.
					senderIp = reader.getValue("SenderIP");
	
					long emailSize = input.readLong();
					if(LoggingFW.isDebugEnabled(LOG_STR) == true) { LoggingFW.log(LoggingFW.DEBUG, LOG_STR, "Incoming email size: " + GeneralUtil.formatSize(emailSize)); }
	
					// Save the email into a file
					emailFile = TempFileManager.getInstance().createTempFile(null, false, null);
					// A saved file shorter or longer than the declared size is only logged and is
					// still processed.
					FileUtil.copyStreamToFile(emailFile, emailSize, servletInput);
					if(LoggingFW.isDebugEnabled(LOG_STR) == true) { LoggingFW.log(LoggingFW.DEBUG, LOG_STR, "Incoming file saved to " + emailFile); }
	
					if(emailFile.length() != emailSize) {
						LoggingFW.log(LoggingFW.WARN, this, "An incoming email from Xeams is not the expected size. Expected: " + GeneralUtil.formatSize(emailSize) + ". Actual: " + GeneralUtil.formatSize(emailFile.length()));
					}
	
					// Perform the transformation
					DataOutputStream out = new DataOutputStream(output);
					returnValue = ServerController.getInstance().detachAttachments(senderIp, emailFile);
					// Code 2 means no attachment and sends only the XML; code 1 is followed by the
					// output length as a long and then the file bytes, which the peer must read in
					// that order.
					if(returnValue.hasAttachment == false) {
						LoggingFW.log(LoggingFW.WARN, this, "Email received from Xeams without attachment");
						out.writeUTF(buildResponse(2));
					} else {
						out.writeUTF(buildResponse(1));
						out.writeLong(returnValue.outputFile.length());
						FileUtil.copyFileToStream(returnValue.outputFile, output);
						if(LoggingFW.isDebugEnabled(LOG_STR) == true) { LoggingFW.log(LoggingFW.DEBUG, LOG_STR, "Final email size AFTER detaching: " + GeneralUtil.formatSize(returnValue.outputFile.length())); }
						// Both temp files are deleted on success and again in the catch, so a
						// failure does not leave them behind.
						returnValue.outputFile.delete();
					}
					emailFile.delete();
	
					output.flush();
					return true;
				} catch(Throwable thr) {
					if(emailFile != null) { emailFile.delete(); }
					if(returnValue != null && returnValue.outputFile != null) { returnValue.outputFile.delete(); }
					// Errors caused by a SocketException log the cause's message, others log their
					// own; either way the method returns true.
					if(thr.getCause() != null && thr.getCause() instanceof SocketException) {
						LoggingFW.log(LoggingFW.ERROR, this, "Network error occurred. Client IP: " + request.getRemoteAddr() + ". Error: " + thr.getCause().getMessage());
						return true;
					}
					LoggingFW.log(LoggingFW.ERROR, this, "Network error occurred. Client IP: " + request.getRemoteAddr() + ". Error: " + thr.getMessage());
					return true;
				}
			} else {
				int returnCode = 2;
	
				LicBean lic = LicBean.getInstance();
				int licType = lic.getLicType();
				// License types above 2 report code 1, all others code 2.
				if(licType > 2) {
					returnCode = 1;
				}
	
				String xml = buildResponse(returnCode);
				displayXML(xml, "UTF-8");
				return true;
			}
		} catch(RuntimeException ex) {
			LoggingFW.log(LoggingFW.ERROR, this, ex.getMessage(), ex);
		}
		return true;
	}
	
	/**
	 * Builds a SynaManResponse document holding ReturnCode and the current MinEmailSize; if toXml
	 * throws IOException, the plain string Error is returned instead.
	 */
	private static String buildResponse(int code) {
		XmlBuilder response = new XmlBuilder("SynaManResponse");
		response.addElement("ReturnCode", code + "");
		response.addElement("MinEmailSize", ServerController.getInstance().getMinEmailSize() + "");
		
		try {
			return response.toXml();
		} catch (IOException ignore) {}
		return "Error";
	}
}
