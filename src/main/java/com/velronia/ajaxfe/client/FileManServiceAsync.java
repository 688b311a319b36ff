/*
 * The asynchronous form of FileManService that GWT.create builds: each method takes the same
 * arguments plus a callback and returns nothing, and the result or exception arrives later in
 * onSuccess or onFailure. Names, parameter order and types must match FileManService, or GWT
 * rejects the pair when compiling.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The callbacks are raw, so the compiler does not check that a Reply's type matches the service
 * method's return type; FileExplorer must match them itself, e.g. Reply<PasteOptions> for paste.
 */
@SuppressWarnings("rawtypes")
public interface FileManServiceAsync {
	void abortUploads(String root, String folder, String fileId, AsyncCallback callback);
	void cutOrCopy(boolean isCut, String root, String folder, String[] fileNames, AsyncCallback callback);
	void deleteFile(String root, String folder, String[] fileNames, AsyncCallback callback);
	/**
	 * FileExplorer always sends answer 1.
	 */
	void downloadPreReqAnswer(String root, int answer, AsyncCallback callback);
	void downloadPreReqQuestion(String root, String folder, String[] fileNames, AsyncCallback callback);
	void fetchFileNote(String root, String folder, String fileName, boolean isHtml, AsyncCallback callback);
	void fetchFileVersions(String root, String folder, String fileName, AsyncCallback callback);
	void generatePublicLink(String root, String folder, String[] fileNames, boolean forUpload, int expiryDays, boolean internet,
			String endUserName, String endUserEmail, String ccEmail, String subject, String comment, String password, boolean notify, AsyncCallback callback);
	void getConfigParameters(AsyncCallback callback);
	void getFiles(String root, String folder, String sortType, AsyncCallback callback);
	void getFolders(String root, String folder, AsyncCallback callback);
	void getMountingPoints(AsyncCallback callback);
	void getUploadingFileStatus(AsyncCallback callback);
	void newFolder(String root, String folder, String name, AsyncCallback callback);
	void paste(String root, String targetFolder, PasteOptions po, AsyncCallback callback);
	void rename(String root, String folder, String name, String newName, AsyncCallback callback);
	void setFileNote(String root, String folder, String fileName, String note, AsyncCallback callback);
	void unzipFiles(String root, String folder, String zipFileName, AsyncCallback callback);
	void verifyPath(String root, String path, AsyncCallback callback);
	void zipFiles(String root, String folder, String zipFileName, String[] fileNames, AsyncCallback callback);
	void verifyEncryptionPassword(String encryptionType, String root, String filePath, String password, AsyncCallback callback);
}
