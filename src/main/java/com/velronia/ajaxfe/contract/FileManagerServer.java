/*
 * Declares the file-management operations that the server-side singleton FileManager forwards its
 * calls to, through the one implementation it holds (DefaultFileManagerServer unless setServer
 * swaps it). Every operation except decommission receives the HttpServletRequest of the call being
 * served, mostly with a component name and folder or path strings. Operations that declare
 * AFEException report failure through it.
 */
package com.velronia.ajaxfe.contract;

import com.velronia.ajaxfe.client.AFEException;
import com.velronia.ajaxfe.client.ConfigParamHolder;
import com.velronia.ajaxfe.client.FileHolder;
import com.velronia.ajaxfe.client.FileNoteHolder;
import com.velronia.ajaxfe.client.FileVersionHolder;
import com.velronia.ajaxfe.client.FolderHolder;
import com.velronia.ajaxfe.client.MountingPoint;
import com.velronia.ajaxfe.client.PasteOptions;
import com.velronia.ajaxfe.client.UploadingFileStatus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileManager forwards each of its operations here with the arguments unchanged, so a new
 * operation must also get a forwarding method in FileManager.
 */
public interface FileManagerServer {
	public void abortUpload(HttpServletRequest request, String componentOfficialName, String folder, String fileId);
	/**
	 * cut picks between the two operations and comes before the request, unlike the other methods;
	 * FileManager and FileManServiceImpl pass it in that position.
	 */
	public String cutOrCopy(boolean cut, HttpServletRequest request, String componentOfficialName, String folder, String[] fileNames) throws AFEException;
	public String deleteFile(HttpServletRequest request, String componentOfficialName, String folder, String[] paths) throws AFEException;
	/**
	 * FileManager.setServer calls this on the implementation being replaced, just before it
	 * assigns the new one.
	 */
	public void decommission();
	public String downloadPreReqAnswer(HttpServletRequest request, String componentOfficialName, int answer);
	public String downloadPreReqQuestion(HttpServletRequest request, String componentOfficialName, String folder, String[] paths);
	public FileNoteHolder fetchFileNote(HttpServletRequest request, String componentOfficialName, String folder, String fileName, boolean isHtml);
	public FileVersionHolder fetchFileVersions(HttpServletRequest request, String componentOfficialName, String folder, String fileName);
	/**
	 * FileManager and FileManServiceImpl pass on the thirteen parameters after the request in this
	 * same order, so reordering them here needs the same change in both.
	 */
	public String generatePublicLink(HttpServletRequest request, String componentOfficialName, String folder, String[] selectedFiles, boolean forUpload, int expiryDays, boolean internet, String endUserName, String endUserEmail, String ccEmail, String subject, String comment, String password, boolean notify);
	/**
	 * This is the only operation that gets the HttpServletResponse as well as the request.
	 */
	public ConfigParamHolder getConfigParameters(HttpServletRequest request, HttpServletResponse response);
	public FileHolder[] getFiles(HttpServletRequest request, String componentOfficialName, String folder, String sortType) throws AFEException;
	public FolderHolder[] getFolders(HttpServletRequest request, String componentOfficialName, String folder) throws AFEException;
	public MountingPoint[] getMountingPoints(HttpServletRequest request) throws AFEException;
	public UploadingFileStatus getUploadingFileStatus(HttpServletRequest request);
	public String newFolder(HttpServletRequest request, String componentOfficialName, String folder, String name) throws AFEException;
	public PasteOptions paste(HttpServletRequest request, String componentOfficialName, String targetFolder, PasteOptions po) throws AFEException;
	public String rename(HttpServletRequest request, String componentOfficialName, String path, String name, String newName) throws AFEException;
	public String setFileNote(HttpServletRequest request, String componentOfficialName, String folder, String fileName, String note);
	public String unzipFiles(HttpServletRequest request, String componentOfficialName, String folder, String zippedFileName) throws AFEException;
	public String verifyPath(HttpServletRequest request, String componentOfficialName, String filePath) throws AFEException;
	public String zipFiles(HttpServletRequest request, String componentOfficialName, String folder, String zipFileName, String[] selectedFiles) throws AFEException;
	/**
	 * Takes componentOfficialName before encryptionType, whereas the RPC method in
	 * FileManServiceImpl declares them the other way round and reorders them by name when calling
	 * FileManager.
	 */
	public boolean verifyEncryptionPassword(HttpServletRequest request, String componentOfficialName, String encryptionType, String filePath, String password);
}
