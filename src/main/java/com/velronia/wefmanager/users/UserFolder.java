package com.velronia.wefmanager.users;

/**
 * <p>A <code>UserFolder</code> maps one shared folder (by its key) to one user, with the
 * read, write and sub-folder permissions of that user on it.</p>
 */
public class UserFolder {
	private String sharedFolderNamePk;
	private String userLogin;
	private boolean allowRead;
	private boolean allowWrite;
	private boolean includeFolders;

	public String getSharedFolderNamePk() {
		return sharedFolderNamePk;
	}

	public void setSharedFolderNamePk(String pk) {
		sharedFolderNamePk = pk;
	}

	/**
	 * @return the display name of the mapped folder, or its key when the folder is no longer known
	 */
	public String getSharedFolderName() {
		FolderHolder fh = UserManager.getInstance().findFolder(sharedFolderNamePk);
		return fh == null || fh.getSharedName() == null ? sharedFolderNamePk : fh.getSharedName();
	}

	public void setUserLogin(String login) {
		userLogin = login;
	}

	public boolean isAllowRead() {
		return allowRead;
	}

	public void setAllowRead(boolean b) {
		allowRead = b;
	}

	public boolean isAllowWrite() {
		return allowWrite;
	}

	public void setAllowWrite(boolean b) {
		allowWrite = b;
	}

	public boolean isIncludeFolders() {
		return includeFolders;
	}

	public void setIncludeFolders(boolean b) {
		includeFolders = b;
	}
}
