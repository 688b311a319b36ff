/*
 * Serves the explorer's file operations on local folders. Each call first turns its mounting point
 * and path into a File through resolve or resolveFolder, which run the hooks in order (session,
 * name check, access, sub-folder rule) and throw AFEException with the user's message. Two-step
 * operations keep state in the HTTP session: cutOrCopy stores a Selection that paste reads, and
 * downloadPreReqQuestion stores one that downloadPreReqAnswer zips into a temporary file kept
 * under DOWNLOAD_ZIP. getFiles also records the current mounting point and folder in the session.
 * Upload progress comes from FileUploadStatusManager, keyed by session id.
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
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.fileupload.UploadStatus;
import com.velronia.commons.fileupload.FileUploadStatusManager;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.FileUtil;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.ZipUtil;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The explorer's file operations on the server's file system. Every path is relative to a mounting
 * point (its key ends with '$') and is kept inside that mounting point's folder. A product extends
 * this class and overrides the hooks (mounting points, their folders, access, session check); this
 * base serves no mounting points.
 * Mutating calls answer null on success and the error text otherwise (unzipFiles: "ERROR: " + text).
 */
public class DefaultFileManagerServer implements FileManagerServer {
	/**
	 * Thrown by resolve and child when a path or name has a ".." part.
	 */
	private static final String INVALID_PATH = "Invalid path detected. This event is logged";
	private static final String CLIPBOARD = "AFEClipboard";
	private static final String DOWNLOAD_SELECTION = "AFEDownloadSelection";
	/** Session attribute holding the zip made by downloadPreReqAnswer (a File); the dn operation serves it. */
	public static final String DOWNLOAD_ZIP = "AFEDownloadZip";

	/** Entries of one folder, kept in the session between two calls. */
	private static final class Selection implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * names are relative to folder; cut true makes paste move the items and then clear the
		 * clipboard.
		 */
		final String root, folder;
		final String[] names;
		final boolean cut;
		Selection(String root, String folder, String[] names, boolean cut) {
			this.root = root; this.folder = folder; this.names = names; this.cut = cut;
		}
	}

	// ------------------------------------------------------------------ hooks

	/** true when the request's user may read (isUpload false) or write (true) the mounting point. */
	public boolean checkForAccess(HttpServletRequest req, String root, boolean isUpload) {
		// A root matches a key either as-is or with '$' appended, so both "docs" and "docs$" find
		// key "docs$". A null list, no matching key, or an AFEException (logged at debug) all
		// answer false; with this base's empty list, every root is refused.
		try {
			MountingPoint[] points = getMountingPoints(req);
			if (points == null) return false;
			for (MountingPoint mp : points) {
				if (mp.getKey().equals(root) || mp.getKey().equals(root + "$"))
					return isUpload ? mp.isWritable() : mp.isReadable();
			}
		} catch (AFEException e) {
			LoggingFW.log(LoggingFW.DEBUG, this, e.getMessage());
		}
		return false;
	}

	/** The folder of a mounting point; null when it has none. */
	public File getAbsolutePathFromMountingPoint(HttpServletRequest req, String root) {
		// This base has no folders; a product overrides this to give each mounting point its
		// folder.
		return null;
	}

	/** The file or folder at path (relative, starting with '/') below the mounting point. */
	public File getFilePath(HttpServletRequest req, String root, String path) {
		File base = getAbsolutePathFromMountingPoint(req, root);
		// A null, empty or "/" path gives the mounting folder itself; otherwise the path is
		// appended, e.g. base /data with "/a/b.txt" gives /data/a/b.txt.
		if (path == null || path.length() == 0 || path.equals("/")) return base;
		return new File(base, path);
	}

	public String getImagePath(File file) {
		return null;
	}

	protected File getTempFilePathForZippedFiles() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/** Called once for every multiple-file download, after the zip is made. */
	protected void handleMultipleFilesDownload(HttpServletRequest req, String root, String path, String[] files) {
	}

	/** false when only the files at the top of the mounting point may be reached. */
	public boolean includeSubFolders(HttpServletRequest req, String root) {
		return true;
	}

	/** false for a name or path that climbs out of its folder. */
	public boolean isFileNameKosher(HttpServletRequest req, String fileName) {
		if (fileName == null) return true;
		// Splits on both '/' and '\', so "a/../b" and "..\x" fail, while "a..b" passes because
		// only a whole part equal to ".." counts. A null name passes, and getFilePath then maps it
		// to the mounting folder.
		for (String part : fileName.split("[/\\\\]"))
			if (part.equals("..")) return false;
		return true;
	}

	protected void validateSession(HttpServletRequest request) throws AFEException {
	}

	protected boolean isQuotaReached(HttpServletRequest req, String root) {
		return false;
	}

	protected void notifyDeletion(HttpServletRequest req, String root, long bytesDeleted, int filesDeleted) {
	}

	protected String getFileExtension(File file) {
		String name = file.getName();
		// Text after the last dot: "archive.tar.gz" gives "gz", ".profile" gives "profile", and
		// "README" gives "".
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	// ------------------------------------------------------------------ path checks

	/**
	 * Resolves a path of a mounting point for the request's user after the session, name, access and
	 * sub-folder checks; throws with the message for the user when one fails.
	 */
	public File resolve(HttpServletRequest req, String root, String path, boolean forWrite) throws AFEException {
		// The session is checked first, so an invalid session fails before any name or access
		// check.
		validateSession(req);
		if (!isFileNameKosher(req, path)) throw new AFEException(INVALID_PATH);
		// forWrite picks the rule: true needs a writable mounting point, false a readable one.
		if (!checkForAccess(req, root, forWrite))
			throw new AFEException(forWrite ? "You do not have permission to change this folder." : "You do not have permission to read this folder.");
		File base = getAbsolutePathFromMountingPoint(req, root);
		File f = getFilePath(req, root, path);
		// Without sub folders only the base or its direct children pass: with base /data,
		// /data/a.txt passes and /data/a/b.txt does not. The equals test runs first, so
		// getParentFile is never asked for a path that is the base itself.
		if (!includeSubFolders(req, root) && !f.equals(base) && !f.getParentFile().equals(base))
			throw new AFEException("Sub folders of this folder are not shared.");
		return f;
	}

	private File resolveFolder(HttpServletRequest req, String root, String folder, boolean forWrite) throws AFEException {
		File dir = resolve(req, root, folder, forWrite);
		// A missing path or a plain file is refused as a folder.
		if (!dir.isDirectory()) throw new AFEException("Folder not found: " + folder);
		// Stricter than resolve: a folder must be the base itself, since a direct child folder
		// passes resolve.
		if (!includeSubFolders(req, root) && !dir.equals(getAbsolutePathFromMountingPoint(req, root)))
			throw new AFEException("Sub folders of this folder are not shared.");
		return dir;
	}

	/** A name inside a folder that does not climb out of it. */
	private File child(HttpServletRequest req, File dir, String name) throws AFEException {
		// Checks only the name; dir must already have passed resolveFolder.
		if (!isFileNameKosher(req, name)) throw new AFEException(INVALID_PATH);
		return new File(dir, name);
	}

	private static String join(String folder, String name) {
		// Avoids a double slash: join("/", "x") gives "/x", and join("/a", "x") gives "/a/x".
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	// ------------------------------------------------------------------ browsing

	@Override
	public MountingPoint[] getMountingPoints(HttpServletRequest request) throws AFEException {
		// With no mounting points, checkForAccess refuses every root, so every resolve in this
		// base throws.
		return new MountingPoint[0];
	}

	@Override
	public FolderHolder[] getFolders(HttpServletRequest request, String root, String folder) throws AFEException {
		File dir = resolveFolder(request, root, folder, false);
		List<FolderHolder> list = new ArrayList<FolderHolder>();
		// listFiles answers null when the folder cannot be read; that case, like unshared sub
		// folders, gives an empty array.
		File[] subs = dir.listFiles(File::isDirectory);
		if (subs != null && includeSubFolders(request, root)) {
			Arrays.sort(subs, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			for (File sub : subs) {
				FolderHolder fh = new FolderHolder();
				fh.setName(sub.getName());
				// The path stays relative to the mounting point, so it can be passed back as a
				// folder in later calls.
				fh.setPath(join(folder, sub.getName()));
				list.add(fh);
			}
		}
		return list.toArray(new FolderHolder[0]);
	}

	/**
	 * sortType: "name" (default) or "size"; a leading '-' sorts descending. Folders
	 * come first. The folder becomes the session's upload target.
	 */
	@Override
	public FileHolder[] getFiles(HttpServletRequest request, String root, String folder, String sortType) throws AFEException {
		File dir = resolveFolder(request, root, folder, false);
		HttpSession session = request.getSession();
		// Stored before listing, so the folder becomes the upload target even if listing yields
		// nothing.
		session.setAttribute("CurrentMountingPoint", root);
		session.setAttribute("CurrentPathValue", dir.getAbsolutePath());
		File[] files = dir.listFiles();
		if (files == null) files = new File[0];
		boolean subFolders = includeSubFolders(request, root);
		String sort = sortType == null ? "name" : sortType;
		// "-size" gives desc true and sort "size", largest first; any value other than "size"
		// sorts by name.
		boolean desc = sort.startsWith("-");
		if (desc) sort = sort.substring(1);
		Comparator<File> cmp;
		if (sort.equals("size")) cmp = Comparator.comparingLong(File::length);
		else cmp = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
		if (desc) cmp = cmp.reversed();
		// The key false (a directory) sorts before true, so folders stay first even when cmp is
		// reversed; cmp orders within each group.
		Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(cmp));
		List<FileHolder> list = new ArrayList<FileHolder>();
		for (File f : files) {
			if (f.isDirectory() && !subFolders) continue;
			FileHolder fh = new FileHolder();
			fh.setName(f.getName());
			fh.setDirectory(f.isDirectory());
			// Folders report size 0 and an empty size text.
			fh.setSize(f.isDirectory() ? 0 : f.length());
			fh.setSizeText(f.isDirectory() ? "" : GeneralUtil.formatSize(f.length()));
			fh.setLastModifiedText(CommonUtils.formatDate(f.lastModified()));
			fh.setImagePath(getImagePath(f));
			// Asks fetchFileNote for each entry; this base answers null, so hasNote is false
			// unless a subclass keeps notes.
			fh.setHasNote(fetchFileNote(request, root, folder, f.getName(), false) != null);
			list.add(fh);
		}
		return list.toArray(new FileHolder[0]);
	}

	/** Answers the normalised folder path when it is a folder the user may read, else null. */
	@Override
	public String verifyPath(HttpServletRequest request, String root, String filePath) throws AFEException {
		// The base is resolved only to measure its path length, e.g. base /data and /data/a/b give
		// "/a/b", and the base itself gives "" and then "/".
		File base = resolve(request, root, "/", false);
		File f = resolve(request, root, filePath, false);
		if (!f.isDirectory()) return null;
		String rel = f.getAbsolutePath().substring(base.getAbsolutePath().length()).replace(File.separatorChar, '/');
		return rel.startsWith("/") ? rel : "/" + rel;
	}

	// ------------------------------------------------------------------ changes

	@Override
	public String newFolder(HttpServletRequest request, String root, String folder, String name) throws AFEException {
		File dir = resolveFolder(request, root, folder, true);
		// Quota is checked after the folder resolves but before the name is examined.
		if (isQuotaReached(request, root)) return "Quota reached. Cannot create a folder.";
		File nf = child(request, dir, name);
		if (nf.exists()) return "A file or folder named " + name + " already exists.";
		// mkdir creates only the last level; a failure becomes a message, not an exception.
		return nf.mkdir() ? null : "Unable to create folder " + name;
	}

	@Override
	public String rename(HttpServletRequest request, String root, String folder, String name, String newName) throws AFEException {
		File dir = resolveFolder(request, root, folder, true);
		File src = child(request, dir, name);
		File dest = child(request, dir, newName);
		if (!src.exists()) return "File not found: " + name;
		// Never overwrites: an existing target name is reported instead.
		if (dest.exists()) return "A file or folder named " + newName + " already exists.";
		return src.renameTo(dest) ? null : "Unable to rename " + name;
	}

	@Override
	public String deleteFile(HttpServletRequest request, String root, String folder, String[] paths) throws AFEException {
		File dir = resolveFolder(request, root, folder, true);
		long bytes = 0;
		int deleted = 0;
		StringBuilder failed = new StringBuilder();
		// Failures do not stop the loop; failed names are collected, e.g. "Unable to delete a.txt,
		// b.txt".
		for (String name : paths) {
			File f = child(request, dir, name);
			// Measured before deleting, since the size cannot be read afterwards; only deleted
			// items add to bytes and deleted.
			long size = FileUtil.getSize(f, null);
			if (delete(f)) {
				bytes += size;
				deleted++;
			} else failed.append(failed.length() == 0 ? "" : ", ").append(name);
		}
		// Called even when nothing was deleted, with zero totals.
		notifyDeletion(request, root, bytes, deleted);
		return failed.length() == 0 ? null : "Unable to delete " + failed;
	}

	/** Deletes a file or folder tree; false when it is still there. */
	private static boolean delete(File f) {
		// File.delete removes only empty folders, so the folder is emptied first.
		if (f.isDirectory()) GeneralUtil.cleanDirectory(f);
		return f.delete();
	}

	@Override
	public String cutOrCopy(boolean cut, HttpServletRequest request, String root, String folder, String[] fileNames) throws AFEException {
		// A cut needs write access to the source folder and a copy only read access.
		File dir = resolveFolder(request, root, folder, cut);
		// Every name is checked before storing, so one missing name leaves any earlier clipboard
		// in place.
		for (String name : fileNames) {
			if (!child(request, dir, name).exists()) return "File not found: " + name;
		}
		// Replaces any earlier clipboard of the session.
		request.getSession().setAttribute(CLIPBOARD, new Selection(root, folder, fileNames, cut));
		return null;
	}

	@Override
	public PasteOptions paste(HttpServletRequest request, String root, String targetFolder, PasteOptions po) throws AFEException {
		Selection clip = (Selection) request.getSession().getAttribute(CLIPBOARD);
		if (clip == null) {
			// With an empty clipboard the session is still validated; the answer carries a message
			// and done stays false.
			validateSession(request);
			po.setMessage("Nothing to paste.");
			return po;
		}
		File target = resolveFolder(request, root, targetFolder, true);
		// The source is resolved again with the access rule recorded at cutOrCopy.
		File source = resolveFolder(request, clip.root, clip.folder, clip.cut);
		if (isQuotaReached(request, root)) {
			po.setMessage("Quota reached. Cannot paste.");
			return po;
		}
		List<String> conflicts = new ArrayList<String>();
		for (String name : clip.names) {
			File from = child(request, source, name);
			File to = new File(target, name);
			// Refuses a target equal to or inside the item, e.g. pasting /a into /a/b.
			// Path.startsWith compares whole components, so /ab is not inside /a.
			if (target.toPath().startsWith(from.toPath())) {
				po.setMessage("A folder cannot be pasted into itself: " + name);
				return po;
			}
			// This first pass changes nothing; it only collects names that already exist in the
			// target.
			if (to.exists()) conflicts.add(name);
		}
		// Unresolved conflicts return with their names and nothing pasted; setReplaceAll marks
		// them resolved for the next call.
		if (!conflicts.isEmpty() && !po.isResolved()) {
			po.setConflictingFiles(conflicts.toArray(new String[0]));
			return po;
		}
		int pasted = 0, skipped = 0;
		try {
			for (String name : clip.names) {
				File from = child(request, source, name);
				File to = new File(target, name);
				if (to.exists()) {
					// A kept name is counted as skipped; a replaced one is deleted before the
					// paste.
					if (!po.isReplaceAll()) { skipped++; continue; }
					delete(to);
				}
				if (clip.cut) {
					try {
						// When Files.move throws, for instance across file systems, the item is
						// copied and its source deleted instead.
						Files.move(from.toPath(), to.toPath());
					} catch (IOException e) {
						copy(from, to);
						delete(from);
					}
				} else {
					copy(from, to);
				}
				pasted++;
			}
		} catch (IOException e) {
			// Items pasted before the failure stay, the message reports how many, the clipboard is
			// kept, and done stays false.
			LoggingFW.log(LoggingFW.ERROR, this, "Paste failed. " + e.getMessage(), e);
			po.setMessage("Paste failed after " + pasted + " item(s): " + e.getMessage());
			return po;
		}
		// Only a cut clears the clipboard, so a copy can be pasted again.
		if (clip.cut) request.getSession().removeAttribute(CLIPBOARD);
		po.setDone(true);
		po.setMessage(pasted + " item(s) pasted" + (skipped > 0 ? ", " + skipped + " existing item(s) kept." : "."));
		return po;
	}

	private static void copy(File from, File to) throws IOException {
		// Copies recursively: existing folders are merged into and existing files overwritten.
		if (from.isDirectory()) {
			if (!to.isDirectory() && !to.mkdir()) throw new IOException("Unable to create " + to.getName());
			File[] children = from.listFiles();
			if (children != null) for (File c : children) copy(c, new File(to, c.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public String zipFiles(HttpServletRequest request, String root, String folder, String zipFileName, String[] selectedFiles) throws AFEException {
		File dir = resolveFolder(request, root, folder, true);
		if (isQuotaReached(request, root)) return "Quota reached. Cannot create a zip file.";
		// The extension is checked case-insensitively: "Report" becomes "Report.zip", while
		// "a.ZIP" stays as it is.
		if (!zipFileName.toLowerCase().endsWith(".zip")) zipFileName += ".zip";
		File zip = child(request, dir, zipFileName);
		if (zip.exists()) return "A file named " + zipFileName + " already exists.";
		List<File> files = new ArrayList<File>();
		// Every name is checked before any byte is written.
		for (String name : selectedFiles) files.add(child(request, dir, name));
		try {
			zip(files, zip);
			return null;
		} catch (IOException e) {
			// A failed zip is removed so no partial file is left behind.
			zip.delete();
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to create " + zip + ". " + e.getMessage());
			return "Unable to create zip file. " + e.getMessage();
		}
	}

	private static void zip(List<File> files, File zip) throws IOException {
		// try-with-resources closes the stream even on failure, so the file can then be deleted.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File f : files) addToZip(out, f, f.getName());
		}
	}

	private static void addToZip(ZipOutputStream out, File f, String entryName) throws IOException {
		if (f.isDirectory()) {
			// Folder entries end in '/', so empty folders still appear in the archive.
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			File[] children = f.listFiles();
			// Entry names are relative to the selected item, e.g. folder "docs" holding "a.txt"
			// gives "docs/a.txt".
			if (children != null) for (File c : children) addToZip(out, c, entryName + "/" + c.getName());
			return;
		}
		// One missing file aborts the whole zip.
		if (!f.exists()) throw new IOException("File not found: " + f.getName());
		out.putNextEntry(new ZipEntry(entryName));
		FileUtil.copyFileToStream(f, out);
		out.closeEntry();
	}

	@Override
	public String unzipFiles(HttpServletRequest request, String root, String folder, String zippedFileName) throws AFEException {
		File dir = resolveFolder(request, root, folder, true);
		if (isQuotaReached(request, root)) return "ERROR: Quota reached. Cannot extract files.";
		File zip = child(request, dir, zippedFileName);
		if (!zip.isFile()) return "ERROR: File not found: " + zippedFileName;
		List<String> extracted = new ArrayList<String>();
		try {
			// Opening the file as a ZipFile rejects a non-zip before anything is extracted; any
			// IOException, including one during extraction, gets the "not a zip file" text.
			new ZipFile(zip).close();
			ZipUtil.unzip(zip.getAbsolutePath(), dir.getAbsolutePath(), null, extracted);
		} catch (IOException e) {
			return "ERROR: " + zippedFileName + " is not a zip file.";
		} catch (VelroniaException e) {
			return "ERROR: " + e.getMessage();
		}
		// The success text has no "ERROR: " prefix, which is what sets it apart from the failures
		// above.
		return extracted.size() + " file(s) extracted from " + zippedFileName;
	}

	// ------------------------------------------------------------------ downloads

	@Override
	public String downloadPreReqQuestion(HttpServletRequest request, String root, String folder, String[] paths) {
		try {
			// Only read access is needed; an AFEException becomes "ERROR: " text instead of being
			// thrown.
			File dir = resolveFolder(request, root, folder, false);
			for (String name : paths) {
				if (!child(request, dir, name).exists()) return "ERROR: File not found: " + name;
			}
		} catch (AFEException e) {
			return "ERROR: " + e.getMessage();
		}
		// Replaces any earlier selection, so only the latest question is answered.
		request.getSession().setAttribute(DOWNLOAD_SELECTION, new Selection(root, folder, paths, false));
		return "The " + paths.length + " selected items will be downloaded as one zip file. Continue?";
	}

	/**
	 * answer 1 zips the items asked about and answers the URL that downloads the zip; any other
	 * answer drops them and answers null.
	 */
	@Override
	public String downloadPreReqAnswer(HttpServletRequest request, String root, int answer) {
		Selection sel = (Selection) request.getSession().getAttribute(DOWNLOAD_SELECTION);
		// Removed before the answer is checked, so every answer uses up the selection and a
		// repeated answer finds none.
		request.getSession().removeAttribute(DOWNLOAD_SELECTION);
		if (answer != 1) return null;
		if (sel == null) return "ERROR: Nothing selected for download.";
		try {
			File dir = resolveFolder(request, sel.root, sel.folder, false);
			List<File> files = new ArrayList<File>();
			for (String name : sel.names) files.add(child(request, dir, name));
			// createTempFile gives a unique name such as "MultiFileDownload_" plus digits plus
			// ".zip" in the temporary folder.
			File zip = File.createTempFile("MultiFileDownload_", ".zip", getTempFilePathForZippedFiles());
			zip(files, zip);
			File old = (File) request.getSession().getAttribute(DOWNLOAD_ZIP);
			// The session's previous zip is deleted, so a session keeps at most one zip.
			if (old != null) old.delete();
			request.getSession().setAttribute(DOWNLOAD_ZIP, zip);
			handleMultipleFilesDownload(request, sel.root, sel.folder, sel.names);
			// The URL names only the file; the dn operation takes the zip from the session
			// attribute.
			return "app?operation=dn&zip=" + zip.getName();
		} catch (AFEException e) {
			return "ERROR: " + e.getMessage();
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to zip files for download. " + e.getMessage(), e);
			return "ERROR: Unable to zip the files. " + e.getMessage();
		}
	}

	// ------------------------------------------------------------------ notes, versions, links

	/** This base keeps no notes. */
	@Override
	public FileNoteHolder fetchFileNote(HttpServletRequest request, String root, String folder, String fileName, boolean isHtml) {
		// null means no note, which getFiles turns into hasNote false.
		return null;
	}

	@Override
	public String setFileNote(HttpServletRequest request, String root, String folder, String fileName, String note) {
		return "Notes are not kept by this server.";
	}

	/** Versions are not kept by this server: the holder names the file and lists none. */
	@Override
	public FileVersionHolder fetchFileVersions(HttpServletRequest request, String root, String folder, String fileName) {
		FileVersionHolder holder = new FileVersionHolder();
		// The arrays start empty, so the count is 0 and the dialog lists no rows.
		holder.setFileName(fileName);
		return holder;
	}

	/** No encrypted version exists, so no password opens one. */
	@Override
	public boolean verifyEncryptionPassword(HttpServletRequest request, String root, String encryptionType, String filePath, String password) {
		return false;
	}

	@Override
	public String generatePublicLink(HttpServletRequest request, String root, String folder, String[] selectedFiles, boolean forUpload,
			int expiryDays, boolean internet, String endUserName, String endUserEmail, String ccEmail, String subject, String comment,
			String password, boolean notify) {
		return "Public links are not available.";
	}

	@Override
	public ConfigParamHolder getConfigParameters(HttpServletRequest request, HttpServletResponse response) {
		return new ConfigParamHolder();
	}

	// ------------------------------------------------------------------ uploads

	@Override
	public UploadingFileStatus getUploadingFileStatus(HttpServletRequest request) {
		// Progress is keyed by session id, so only one upload per session is tracked; null when
		// none is running.
		UploadStatus st = FileUploadStatusManager.getInstance().getStatus(request.getSession().getId());
		if (st == null) return null;
		UploadingFileStatus s = new UploadingFileStatus();
		long remaining = st.getTimeRemaining();
		// The message is preferred; otherwise the status text and an item number of at least 1 are
		// shown, so item 0 reads " (file 1)".
		s.setFileName(st.getMessage().length() > 0 ? st.getMessage() : st.getStatusText() + " (file " + Math.max(1, st.getItemNumber()) + ")");
		// A negative total means the size is unknown and is shown as "-".
		s.setApproximateSize(st.getTotalBytes() < 0 ? "-" : GeneralUtil.formatSize(st.getTotalBytes()));
		s.setTransferredSoFar(GeneralUtil.formatSize(st.getBytesRead()));
		s.setPercentDone(st.getPercentDone());
		s.setPercentDoneString(st.getPercentDone() + "%");
		s.setTimeElapsed(CommonUtils.formatElapsedTime(st.getElapsedTime()));
		// A negative estimate is shown as "-".
		s.setTimeRemaining(remaining < 0 ? "-" : CommonUtils.formatElapsedTime(remaining));
		s.setSpeed(GeneralUtil.formatSize(st.getSpeed()) + "/s");
		return s;
	}

	@Override
	public void abortUpload(HttpServletRequest request, String root, String folder, String fileId) {
		// Aborts whatever upload is tracked for the session.
		FileUploadStatusManager.getInstance().abort(request.getSession().getId());
	}

	@Override
	public void decommission() {
	}
}
