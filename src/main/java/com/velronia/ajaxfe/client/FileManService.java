package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The explorer's RPC service (servlet ajaxfe.server.FileManServiceImpl at &lt;module base&gt;/fileman).
 * root is a MountingPoint key; folder/path are relative to it and start with '/'.
 */
@RemoteServiceRelativePath("fileman")
public interface FileManService extends RemoteService {
	void abortUploads(String root, String folder, String fileId);
	/** Puts the named entries of the folder on the session's clipboard (cut true = move on paste). */
	String cutOrCopy(boolean isCut, String root, String folder, String[] fileNames) throws AFEException;
	String deleteFile(String root, String folder, String[] fileNames) throws AFEException;
	/** answer 1 = zip the files asked about in downloadPreReqQuestion; returns the URL to fetch or an error text. */
	String downloadPreReqAnswer(String root, int answer);
	String downloadPreReqQuestion(String root, String folder, String[] fileNames);
	FileNoteHolder fetchFileNote(String root, String folder, String fileName, boolean isHtml);
	FileVersionHolder fetchFileVersions(String root, String folder, String fileName);
	/** The arguments after fileNames are the public link dialog's values in its order. */
	String generatePublicLink(String root, String folder, String[] fileNames, boolean forUpload, int expiryDays, boolean internet,
			String endUserName, String endUserEmail, String ccEmail, String subject, String comment, String password, boolean notify);
	ConfigParamHolder getConfigParameters();
	FileHolder[] getFiles(String root, String folder, String sortType) throws AFEException;
	FolderHolder[] getFolders(String root, String folder) throws AFEException;
	MountingPoint[] getMountingPoints() throws AFEException;
	UploadingFileStatus getUploadingFileStatus();
	String newFolder(String root, String folder, String name) throws AFEException;
	PasteOptions paste(String root, String targetFolder, PasteOptions po) throws AFEException;
	String rename(String root, String folder, String name, String newName) throws AFEException;
	/** fileName "" puts the note on the folder itself; returns null when saved, else the error. */
	String setFileNote(String root, String folder, String fileName, String note);
	String unzipFiles(String root, String folder, String zipFileName) throws AFEException;
	String verifyPath(String root, String path) throws AFEException;
	/** Returns null when the zip was made, else the error. */
	String zipFiles(String root, String folder, String zipFileName, String[] fileNames) throws AFEException;
	/** filePath is the version's path relative to root; password is the typed password. */
	Boolean verifyEncryptionPassword(String encryptionType, String root, String filePath, String password);
}
