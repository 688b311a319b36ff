package com.velronia.wefmanager.util;

import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.util.VersionManager;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeUtility;

public final class PublicLink{
	String linkId;
	long expirationDate;
	String fileNames;
	String path;
	boolean upload;
	String mountPoint;
	String creator;
	boolean notify;
	int limit;
	String recipientName;
	String recipientEmail;

	public PublicLink(PublicLinkManager aManager){
		// The manager is not kept
	}

	final String toLine(){
		// Encode before writing
		String aPathStr = path;
		String aFilesStr = fileNames;
		try{
			aPathStr = MimeUtility.encodeText(aPathStr, "UTF-8", null);
			aFilesStr = MimeUtility.encodeText(aFilesStr, "UTF-8", null);
		}catch(UnsupportedEncodingException exc){
			// Ignore; the values are written as they are
		}
		
		StringBuilder aBuilder = new StringBuilder();
		aBuilder.append(VersionManager.getInstance().getBuildNumber());	
		aBuilder.append("|").append(creator);
		aBuilder.append("|").append(linkId);
		aBuilder.append("|").append(upload);
		aBuilder.append("|").append(expirationDate);
		aBuilder.append("|").append(notify ? "1" : "0");
		aBuilder.append("|").append(limit);
		aBuilder.append("|").append(recipientName != null && ! recipientName.isEmpty() ? recipientName : "---");
		aBuilder.append("|").append(recipientEmail != null && ! recipientEmail.isEmpty() ? recipientEmail : "---");
		aBuilder.append("|").append(mountPoint);		
		aBuilder.append("|").append(aPathStr);
		aBuilder.append("|").append(aFilesStr);
		
		return aBuilder.toString();
	}

	/**
	 * 
	 * @return List of java.io.File
	 */
	public final List getFiles(){
		List aList = new ArrayList();
		Tokenizer aToken = new Tokenizer(fileNames, ":");
		for (int i = 0; i < aToken.countTokens(); i++){
			aList.add(new File(path, aToken.getToken(i)));
		}
		
		return aList;
	}

	/**
	 * returns the zip file, if available
	 * @return File
	 */
	public final File findZipFile(){
		File[] aFiles = new File(path).listFiles();	// Could be null;
		if (aFiles == null){
			return null;
		}
		for (File aFile : aFiles){
			if (aFile.getName().startsWith(PublicLinkManager.zipFilenamePrefix) && aFile.getName().endsWith(".zip")){
				return aFile;
			}
		}
		return null;
	}

	/**
	 * Returns the email set to the creator account or blank if couldn't find it
	 * @return String
	 */
	public final String getCreatorEmail(){
		UserHolder aUserHolder = UserManager.getInstance().fetchUserByLogin(creator);
		if (aUserHolder == null){
			return "";
		}
		String aEmail = aUserHolder.getEmail();
		if (Mailer.isValidEmail(aEmail)){
			return aEmail;
		}else{
			return "";
		}
	}

	/**
	 * 
	 * @return String
	 */
	public final String getCreator(){
		return creator;
	}

	/**
	 * 
	 * @return List of String (file names)
	 */
	public final List getFileNames(){
		return new Tokenizer(fileNames, ":").toList();
	}

	/**
	 * 
	 * @return String
	 */
	public final String getMountPoint(){
		return mountPoint;
	}

	/**
	 * 
	 * @return int
	 */
	public final int getLimit(){
		return limit;
	}

	/**
	 * 
	 * @return String
	 */
	public final String getPath(){
		return path;
	}
	
	/**
	 * This is the new parsing routine
	 * @param aToken 
	 * @return boolean true if parsing successful
	 */
	final boolean parseLine(Tokenizer aToken){
		int linkVersion = 1000;		
		try{
			linkVersion = Integer.parseInt(aToken.getToken(0));
			// Lines written by builds before 1366 are not supported
			if (linkVersion < 1366) {
				LoggingFW.log(LoggingFW.ERROR, this, "Build number less than 1366 encountered in a public link line. Will ignore.");
				return false;
			}
			creator = aToken.getToken(1);
			linkId = aToken.getToken(2);
			upload = aToken.getToken(3).equals("true");
			expirationDate = Long.parseLong(aToken.getToken(4));

			if (linkVersion < 1392){
				// Before build 1392 there is no notify flag
				mountPoint = aToken.getToken(5);
				path = aToken.getToken(6);
				fileNames = aToken.getRemainder(6);
				notify = false;
			}else if (linkVersion < 1395){
				// Before build 1395 there is no limit
				notify = aToken.getToken(5).equals("1");
				mountPoint = aToken.getToken(6);
				path = aToken.getToken(7);
				fileNames = aToken.getRemainder(7);
			}else if (linkVersion < 1473){
				// Before build 1473 there are no recipient fields
				notify = aToken.getToken(5).equals("1");
				limit = Integer.parseInt(aToken.getToken(6));
				mountPoint = aToken.getToken(7);
				path = aToken.getToken(8);
				fileNames = aToken.getRemainder(8);
			}else{
				notify = aToken.getToken(5).equals("1");
				limit = Integer.parseInt(aToken.getToken(6));
				recipientName = aToken.getToken(7);
				recipientEmail = aToken.getToken(8);
				mountPoint = aToken.getToken(9);
				path = aToken.getToken(10);
				fileNames = aToken.getRemainder(10);
			}
			
			// "---" stands for an empty value
			if (recipientEmail == null || recipientEmail.equals("---")) {
				recipientEmail = "";
			}
			
			// "---" stands for an empty value
			if (recipientName == null || recipientName.equals("---")) {
				recipientName = "";
			}

			// Decode after reading
			this.path = MimeUtility.decodeText(this.path);
			this.fileNames = MimeUtility.decodeText(this.fileNames);

			if (LoggingFW.isDebugEnabled(this)){
				LoggingFW.log(LoggingFW.DEBUG, this, "Public link read - Link ID = " + linkId + ", upload = " + upload + ", expires on " + CommonUtils.formatDate(expirationDate) + ", mounting point = " + mountPoint + ", path = " + path + ", fileNames = " + fileNames);			// $NON-NLS-1$				
			}
			return true;
		}catch(Exception exc){
			// Unparsable line
		}
		return false;
	}

	/**
	 * This is the old parsing routine
	 * @param aToken 
	 * @return boolean true if parsing successful
	 */
	final boolean parseLegacyLine(Tokenizer aToken){
		try{
			linkId = aToken.getToken(0);
			upload = aToken.getToken(1).equals("true");
			expirationDate = Long.parseLong(aToken.getToken(2));
			mountPoint = aToken.getToken(3);
			path = aToken.getToken(4);
			fileNames = aToken.getRemainder(4);
			creator = "-";

			if (LoggingFW.isDebugEnabled(this)){
				LoggingFW.log(LoggingFW.DEBUG, this, "Public link read - Link ID = " + linkId + ", upload = " + upload + ", expires on " + CommonUtils.formatDate(expirationDate) + ", mounting point = " + mountPoint + ", path = " + path + ", fileNames = " + fileNames);			// $NON-NLS-1$				
			}
			return true;
		}catch(Exception exc){
			// Unparsable line
		}
		return false;
	}
	
	public final boolean isNotify(){
		return notify;
	}
	
	public final boolean isUpload() {
		return upload;
	}
	
	public final String getRecipientName() {
		return recipientName;
	}
	
	public final String getRecipientEmail(){
		return recipientEmail;
	}
}
