/*
 * Serves the GWT RPC calls of the file manager client: each service method takes the request, and
 * for getConfigParameters also the response, that RemoteServiceServlet keeps for the current
 * thread. It then hands the call to the FileManager singleton, which passes it to its current
 * FileManagerServer. Return values and declared AFEExceptions travel back unchanged to the RPC
 * layer. The servlet also overrides how the serialization policy is located, so that a request
 * arriving under a different URL than the client's module base can still find one.
 */
package com.velronia.ajaxfe.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.velronia.ajaxfe.client.AFEException;
import com.velronia.ajaxfe.client.ConfigParamHolder;
import com.velronia.ajaxfe.client.FileHolder;
import com.velronia.ajaxfe.client.FileManService;
import com.velronia.ajaxfe.client.FileNoteHolder;
import com.velronia.ajaxfe.client.FileVersionHolder;
import com.velronia.ajaxfe.client.FolderHolder;
import com.velronia.ajaxfe.client.MountingPoint;
import com.velronia.ajaxfe.client.PasteOptions;
import com.velronia.ajaxfe.client.UploadingFileStatus;
import com.velronia.commons.util.logging.LoggingFW;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no fields, so one servlet instance can serve concurrent requests; all shared state lives
 * behind FileManager.getInstance().
 */
public class FileManServiceImpl extends RemoteServiceServlet implements FileManService {

	public FileManServiceImpl() {
		super();
	}

	@Override
	public void abortUploads(String componentOfficialName, String folder, String fileId) {
		FileManager.getInstance().abortUpload(this.getThreadLocalRequest(), componentOfficialName, folder, fileId);
	}

    /** 
     * Unless the system property velronia.skipSerialPolicyModification is "true",
     * a request URL that does not start with the module base URL is cut after its
     * last '/' and used as the base URL for loading the serialization policy.
     */
	@Override
	protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName) {
		
		// Uses the URL the request actually arrived on, which may differ from the moduleBaseURL
		// the client reported.
		String realURL = request.getRequestURL().toString();
		// Only the exact string "true" turns the rewrite off; an absent property defaults to
		// "false", and values such as "TRUE" leave the rewrite on. It is read again on each call.
		boolean skipModification = System.getProperty("velronia.skipSerialPolicyModification", "false").equals("true");
		
		// Only change the URL if URLs doesn't match 
		if (!skipModification && ! realURL.toLowerCase().startsWith(moduleBaseURL)) {
			int index = realURL.lastIndexOf('/');
			if (index < realURL.length()) {
				realURL = realURL.substring(0, index+1);
			}
			
			// The superclass resolves the policy for strongName relative to the rewritten base
			// instead of the client-supplied one.
			SerializationPolicy sp = super.doGetSerializationPolicy(request, realURL, strongName);
			// The log records the client's base URL, the rewritten base and the full request URL,
			// so a failing policy lookup can be traced to the URL it used.
			LoggingFW.log(LoggingFW.DEBUG, this, "Original base URL = " + moduleBaseURL + ", modified URL = " + realURL + ", Request: " + request.getRequestURL().toString());
			return sp;
		}

		// When the URLs agree or the property disables rewriting, the lookup uses the module base
		// URL unchanged.
		return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
	}
	
	/**
	 * The one-line methods below all follow one pattern: the client's arguments are forwarded in
	 * order, with the thread-local request inserted where FileManager expects it. Here that is
	 * after isCut.
	 */
	@Override public String cutOrCopy(boolean isCut, String componentOfficialName, String folder, String[] fileNames) throws AFEException {return FileManager.getInstance().cutOrCopy(isCut, this.getThreadLocalRequest(), componentOfficialName, folder, fileNames);}
	@Override public String deleteFile(String componentOfficialName, String folder, String[] paths) throws AFEException {return FileManager.getInstance().deleteFile(this.getThreadLocalRequest(), componentOfficialName, folder, paths);}
	/**
	 * The integer answer is forwarded as received, and its meaning is left to the
	 * FileManagerServer implementation.
	 */
	@Override public String downloadPreReqAnswer(String componentOfficialName, int answer) {	return FileManager.getInstance().downloadPreReqAnswer(this.getThreadLocalRequest(), componentOfficialName, answer); }
	@Override public String downloadPreReqQuestion(String componentOfficialName, String folder, String[] paths) {return FileManager.getInstance().downloadPreReqQuestion(this.getThreadLocalRequest(), componentOfficialName, folder, paths);}
	@Override public FileNoteHolder fetchFileNote(String componentOfficialName, String folder, String fileName, boolean isHtml) { return FileManager.getInstance().fetchFileNote(this.getThreadLocalRequest(), componentOfficialName, folder, fileName, isHtml);}
	@Override public FileVersionHolder fetchFileVersions(String componentOfficialName, String folder, String fileName) {return FileManager.getInstance().fetchFileVersions(this.getThreadLocalRequest(), componentOfficialName, folder, fileName);}
	/**
	 * The thirteen client arguments keep their order, and the request goes first.
	 */
	@Override public String generatePublicLink(String componentOfficialName, String folder, String[] selectedFiles, boolean forUpload, int expiryDays, boolean internet, String endUserName, String endUserEmail, String ccEmail, String subject, String comment, String password, boolean notify) {	return FileManager.getInstance().generatePublicLink(this.getThreadLocalRequest(), componentOfficialName, folder, selectedFiles, forUpload, expiryDays, internet, endUserName, endUserEmail, ccEmail, subject, comment, password, notify); }
	/**
	 * This is the only method that forwards getThreadLocalResponse, matching the FileManagerServer
	 * operation that takes a response.
	 */
	@Override public ConfigParamHolder getConfigParameters() {return FileManager.getInstance().getConfigParameters(this.getThreadLocalRequest(), this.getThreadLocalResponse());}
	@Override public FileHolder[] getFiles(String componentOfficialName, String folder, String sortType) throws AFEException {return FileManager.getInstance().getFiles(this.getThreadLocalRequest(), componentOfficialName, folder, sortType);}
	@Override public FolderHolder[] getFolders(String componentOfficialName, String folder) throws AFEException {return FileManager.getInstance().getFolders(this.getThreadLocalRequest(), componentOfficialName, folder);}
	@Override public MountingPoint[] getMountingPoints() throws AFEException { return FileManager.getInstance().getMountingPoints(this.getThreadLocalRequest());	}
	@Override public UploadingFileStatus getUploadingFileStatus() { return FileManager.getInstance().getUploadingFileStatus(this.getThreadLocalRequest()); }
	@Override public String newFolder(String componentOfficialName, String folder, String name) throws AFEException { return FileManager.getInstance().newFolder(this.getThreadLocalRequest(), componentOfficialName, folder, name); }
	@Override public PasteOptions paste(String componentOfficialName, String targetFolder, PasteOptions po) throws AFEException {return FileManager.getInstance().paste(this.getThreadLocalRequest(), componentOfficialName, targetFolder, po);}
	@Override public String rename(String componentOfficialName, String path, String name, String newName) throws AFEException {	return FileManager.getInstance().rename(this.getThreadLocalRequest(), componentOfficialName, path, name, newName); }
	@Override public String setFileNote(String componentOfficialName, String folder, String fileName, String note) { return FileManager.getInstance().setFileNote(this.getThreadLocalRequest(), componentOfficialName, folder, fileName, note); }
	@Override public String unzipFiles(String componentOfficialName, String folder, String zippedFileName) throws AFEException { return FileManager.getInstance().unzipFiles(this.getThreadLocalRequest(), componentOfficialName, folder, zippedFileName);	}
	@Override public String verifyPath(String componentOfficialName, String filePath) throws AFEException {return FileManager.getInstance().verifyPath(this.getThreadLocalRequest(), componentOfficialName, filePath);}
	@Override public String zipFiles(String componentOfficialName, String folder, String zipFileName, String[] selectedFiles) throws AFEException {	return FileManager.getInstance().zipFiles(this.getThreadLocalRequest(), componentOfficialName, folder, zipFileName, selectedFiles); }
	
	/**
	 * The client sends encryptionType before componentOfficialName, and the call swaps them into
	 * FileManager's order. The Boolean returned by FileManager is passed back as is.
	 */
	@Override public Boolean verifyEncryptionPassword(String encryptionType, String componentOfficialName, String filePath, String password) { return FileManager.getInstance().verifyEncryptionPassword(this.getThreadLocalRequest(), componentOfficialName, encryptionType, filePath, password); }
}
