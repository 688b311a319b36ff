/*
 * Keeps one process-wide instance that holds the current FileManagerServer and passes each file
 * operation to it with the same arguments. The instance is created lazily by getInstance and
 * starts with a DefaultFileManagerServer. Calls go straight to whichever server the field holds
 * when they run, so setServer changes the target of all later calls. When a server is replaced,
 * its decommission is called first. FileManServiceImpl reaches this class through getInstance on
 * each RPC call.
 */
package com.velronia.ajaxfe.server;

import com.velronia.ajaxfe.client.AFEException;
import com.velronia.ajaxfe.client.ConfigParamHolder;
import com.velronia.ajaxfe.client.FileHolder;
import com.velronia.ajaxfe.client.FileNoteHolder;
import com.velronia.ajaxfe.client.FileVersionHolder;
import com.velronia.ajaxfe.client.FolderHolder;
import com.velronia.ajaxfe.client.MountingPoint;
import com.velronia.ajaxfe.client.PasteOptions;
import com.velronia.ajaxfe.client.UploadingFileStatus;
import com.velronia.ajaxfe.contract.FileManagerServer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds no logic of its own; its methods differ from FileManagerServer only in how the few
 * non-forwarding members manage the server field.
 */
public class FileManager {

	/**
	 * Created together with the singleton, so the default implementation exists before any call
	 * can arrive.
	 */
	private FileManagerServer server = new DefaultFileManagerServer();
	/**
	 * Set once inside getInstance and never cleared.
	 */
	private static FileManager instance = null;

	/**
	 * Synchronizing the check-and-create means threads racing on the first call all receive the
	 * same instance and the same default server.
	 */
	public static synchronized FileManager getInstance() {
		if (instance == null)
			instance = new FileManager();
		return instance;
	}

	/**
	 * A private constructor makes getInstance the only way to obtain an instance.
	 */
	private FileManager() { }

	/**
	 * Returns nothing, so a failed abort is not reported to the servlet.
	 */
	public void abortUpload(HttpServletRequest request, String componentOfficialName, String folder, String fileId) { server.abortUpload(request, componentOfficialName, folder, fileId); }
	/**
	 * Keeps isCut ahead of the request, matching the FileManagerServer signature.
	 */
	public String cutOrCopy(boolean isCut, HttpServletRequest request, String componentOfficialName, String folder, String[] fileNames) throws AFEException { return server.cutOrCopy(isCut, request, componentOfficialName, folder, fileNames);	}
	public String deleteFile(HttpServletRequest request, String componentOfficialName, String folder, String[] paths) throws AFEException { return server.deleteFile(request, componentOfficialName, folder, paths);	}
	
	/**
	 * Both download pre-request steps carry no AFEException, so they can only report an outcome
	 * through the returned string.
	 */
	public String downloadPreReqAnswer(HttpServletRequest request, String componentOfficialName, int answer)	{ return server.downloadPreReqAnswer(request, componentOfficialName, answer); }
	public String downloadPreReqQuestion(HttpServletRequest request, String componentOfficialName, String folder, String[] paths) { return server.downloadPreReqQuestion(request, componentOfficialName, folder, paths); }

	public FileNoteHolder fetchFileNote(HttpServletRequest request, String componentOfficialName, String folder, String fileName, boolean isHtml) { return server.fetchFileNote(request, componentOfficialName, folder, fileName, isHtml); }
	public FileVersionHolder fetchFileVersions(HttpServletRequest request, String componentOfficialName, String folder, String fileName) { return server.fetchFileVersions(request, componentOfficialName, folder, fileName); }
	
	/**
	 * The thirteen arguments after the request are forwarded in declaration order.
	 */
	public String generatePublicLink(HttpServletRequest request, String componentOfficialName, String folder, String[] selectedFiles,
			boolean forUpload, int expiryDays, boolean internet, String endUserName, String endUserEmail,
			String ccEmail, String subject, String comment, String password, boolean notify) {
		return server.generatePublicLink(request, componentOfficialName, folder, selectedFiles, forUpload, expiryDays, internet, endUserName, endUserEmail, ccEmail, subject, comment, password, notify);
	}
	/**
	 * The response is forwarded together with the request, so the implementation can work with the
	 * HTTP response of the current call.
	 */
	public ConfigParamHolder getConfigParameters(HttpServletRequest request, HttpServletResponse response) { return server.getConfigParameters(request, response); }
	public FileHolder[] getFiles(HttpServletRequest request, String componentOfficialName, String folder, String sortType) throws AFEException { return server.getFiles(request, componentOfficialName, folder, sortType); }
	public FolderHolder[] getFolders(HttpServletRequest request, String componentOfficialName, String folder) throws AFEException { return server.getFolders(request, componentOfficialName, folder); }
	public MountingPoint[] getMountingPoints(HttpServletRequest request) throws AFEException { return server.getMountingPoints(request); }
	public UploadingFileStatus getUploadingFileStatus(HttpServletRequest request) { return server.getUploadingFileStatus(request); }
	public String newFolder(HttpServletRequest request, String componentOfficialName, String folder, String name) throws AFEException { return server.newFolder(request, componentOfficialName, folder, name); }
	public PasteOptions paste(HttpServletRequest request, String componentOfficialName, String targetFolder, PasteOptions po) throws AFEException { return server.paste(request, componentOfficialName, targetFolder, po); }
	public String rename(HttpServletRequest request, String componentOfficialName, String path, String name, String newName) throws AFEException { return server.rename(request, componentOfficialName, path, name, newName); }
	public String setFileNote(HttpServletRequest request, String componentOfficialName, String folder, String fileName, String note) { return server.setFileNote(request, componentOfficialName, folder, fileName, note); }
	/**
	 * The old server is decommissioned before the field changes. Passing the server already
	 * installed decommissions it and keeps it in use. Passing null makes the next setServer skip
	 * decommission and makes the forwarding methods throw NullPointerException.
	 */
	public void setServer(FileManagerServer server) { if (this.server != null) this.server.decommission(); this.server = server; }
	/**
	 * Returns the DefaultFileManagerServer created with the instance until setServer replaces it.
	 */
	public FileManagerServer getServer() { return server; }
	public String unzipFiles(HttpServletRequest request, String componentOfficialName, String folder, String zippedFileName) throws AFEException { return server.unzipFiles(request, componentOfficialName, folder, zippedFileName); }
	/**
	 * Any AFEException from the server passes through unchanged to the servlet, as in the other
	 * methods that declare it.
	 */
	public String verifyPath(HttpServletRequest request, String componentOfficialName, String filePath) throws AFEException { return server.verifyPath(request, componentOfficialName, filePath); }
	public String zipFiles(HttpServletRequest request, String componentOfficialName, String folder, String zipFileName, String[] selectedFiles)	throws AFEException { return server.zipFiles(request, componentOfficialName, folder, zipFileName, selectedFiles); 	}
	
	/**
	 * The arguments go to the server in the order this method declares them: componentOfficialName first, then
	 * encryptionType.
	 */
	public Boolean verifyEncryptionPassword(HttpServletRequest request, String componentOfficialName, String encryptionType, String filePath, String password) { return server.verifyEncryptionPassword(request, componentOfficialName, encryptionType, filePath, password); }
}
