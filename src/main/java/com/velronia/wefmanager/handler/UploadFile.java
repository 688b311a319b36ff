/*
 * Handles a file upload into the folder named in the session. It checks that the current login may
 * write to that folder, enforces the home-folder quota, stores the files through the inherited
 * uploadFiles, then records each file and emails upload notices. createUploadFile picks the target
 * file, renaming non-image uploads that would clash with an existing file unless overwriting is
 * configured. notifyUsers gathers recipients from the folder's notification entries plus any
 * public link creator, fills the template from loadUploadNotificationBody with tokens, may store
 * the uploader's comment, and sends the mail. Session attributes CurrentPathValue and
 * CurrentMountingPoint, and request attributes set elsewhere, steer both the access checks and the
 * notice content.
 */
package com.velronia.wefmanager.handler;

import com.velronia.ajaxfe.activity.ActivityMonitor;
import com.velronia.commons.comments.CommentStore;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.fileupload.UploadStatus;
import com.velronia.commons.fileupload.FileUploadStatusManager;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.handler.FileUpload;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.wefmanager.bean.NotificationBean;
import com.velronia.wefmanager.history.TransferHistory;
import com.velronia.wefmanager.server.UserFileManagerServer;
import com.velronia.wefmanager.users.FolderHolder;
import com.velronia.wefmanager.users.UserFolder;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.audit.AuditLogger;
import com.velronia.wefmanager.util.PublicLinkManager;
import com.velronia.wefmanager.util.PublicLink;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Overrides the parent's file-creation hook and request handler, and uses the inherited request,
 * worker and getMailer throughout.
 */
public class UploadFile extends FileUpload {

	@Override
	protected File createUploadFile(String dirPath, String fileName, String contentType) {
		// Image uploads skip the overwrite and rename logic and go straight to the parent's
		// behaviour.
		if("image".equals(contentType) == true) {
			return super.createUploadFile(dirPath, fileName, contentType);
		}
		// When overwriteExistingFileWhenUploading is on, the given name is kept even if a file
		// with that name already exists.
		boolean overWriteExisting = AppConfig.getInstance().getBooleanValue("overwriteExistingFileWhenUploading");
		if(overWriteExisting == true) {
			return super.createUploadFile(dirPath, fileName, contentType);
		}
		File existing = new File(dirPath, fileName);
		// On a name clash a new File with the name from getRenamedFileSuffix is returned instead
		// of calling the parent, so the existing file keeps its name.
		if(existing.exists() == true) {
			String suffixed = getRenamedFileSuffix(fileName);
			return new File(dirPath, suffixed);
		}
		return super.createUploadFile(dirPath, fileName, contentType);
	}

	/**
	 * Returns the notice template from UploadNotification.txt in the config folder, downloading it
	 * from the patches root URL when it is absent. renameIfMissing runs first, and if the download
	 * fails, the file it returned (when not null) is renamed back to the template path. On failure
	 * the result is an error sentence rather than a template, and the caller still mails it as the
	 * body.
	 */
	private String loadUploadNotificationBody() {
		String downloadNotifyFileName = StaticConfig.getInstance().getConfigFolder() + "UploadNotification.txt";
		File downloadNotify = new File(downloadNotifyFileName);
		File fileRenamed = PublicLinkManager.getInstance().renameIfMissing(downloadNotify, "#EndUserEmail#");

		// Fetch the template from the patches site when there is none in the configuration folder
		if(downloadNotify.exists() == false) {
			try {
				String newFileUrl = StaticConfig.getInstance().getPatchesRootUrl() + "UploadNotificationV2.txt";
				String downloadNotifyStr = GeneralUtil.fetchUrl(newFileUrl);
				// The downloaded text is written to the template path, so later calls read it
				// locally.
				CommonUtils.writeFile(downloadNotify, downloadNotifyStr);
			} catch(VelroniaException donotCare) {
				// If the earlier file can be renamed back, only a warning is logged and it is read
				// below; otherwise an error string replaces the template.
				boolean alertAdmin = true;
				if(fileRenamed != null) {
					if(fileRenamed.renameTo(downloadNotify)) {
						alertAdmin = false;
						LoggingFW.log(LoggingFW.WARN, this, "Unable to download newer version of DownloadNotification.txt from Examplesoft Web Site. Will continue using the old one.");
					}
				}
				if(alertAdmin == true) {
					LoggingFW.log(LoggingFW.ERROR, this, "Unable to fetch necessary file from Examplesoft's website required to send upload notification.");
					return "Unable to fetch necessary file from Examplesoft's website.";
				}
			}
		}

		try {
			// Reached when the template existed, was just written or was restored; a read failure
			// yields a fixed error text that becomes the mail body.
			return GeneralUtil.readFile(downloadNotify);
		} catch (IOException ex) {
			LoggingFW.log(LoggingFW.ERROR, this, ex.getMessage(), ex);
			return "Unable to get email body due to an internal server error.";
		}
	}

	@Override
	public boolean handle() {
		// Without a current path nothing is uploaded; the method still returns true, as every path
		// through handle does.
		String currentPath = (String)request.getSession().getAttribute("CurrentPathValue");
		if(currentPath == null || currentPath.trim().length() == 0) {
			LoggingFW.log(LoggingFW.ERROR, this, "Current path does not exist in session. Cannot upload.");
			return true;
		}

		// Verify if user has write access to this folder
		boolean writeAccess = true;
		// The folder permission check runs only when the request attribute AllowUpdateWithoutAuth
		// is absent; when it is set, writeAccess stays true.
		if(request.getAttribute("AllowUpdateWithoutAuth") == null) {
			String mountingPoint = (String)request.getSession().getAttribute("CurrentMountingPoint");
			String loginName = worker.getLabel();
			String mainSelector = mountingPoint;
			// A trailing '$' is stripped before matching folder names, for example 'Docs$' becomes
			// 'Docs'.
			if(mountingPoint.endsWith("$") == true) {
				mainSelector = mountingPoint.substring(0, mountingPoint.length()-1);
			}
			UserHolder currentUser = UserManager.getInstance().fetchUserByLogin(loginName);
			// Access is denied if a mapping of the user with this shared name disallows writing; a
			// folder not mapped to the user does not deny access here.
			java.util.List folders = currentUser.getFolderMappings();
			for(int i=0; i<folders.size(); i++) {
				if(mainSelector.equals(((UserFolder)folders.get(i)).getSharedFolderNamePk()) == true && ((UserFolder)folders.get(i)).isAllowWrite() == false) {
					writeAccess = false;
					break;
				}
			}
			// For public folders
			if(writeAccess == true) {
				// Public folders are checked only if the mappings allowed writing; a matching
				// public folder without public write denies it.
				java.util.List list = UserManager.getInstance().getPublicFolders();
				for(Object element : list) {
					FolderHolder folderHolder = (FolderHolder)element;
					if(mainSelector.equals(folderHolder.getSharedName()) == true && folderHolder.isPublicWrite() == false) {
						writeAccess = false;
						break;
					}
				}
			}
		}

		if(writeAccess == false) {
			// A denied write is audited with the path and login, and the upload body is never
			// read.
			AuditLogger.getInstance().log(request, 3, "A write attempt was made to a restricted folder. " + currentPath, worker.getLabel());
			return true;
		}

		// Check the quota of the home folder
		boolean allowToUpload = true;
		String quotaMountingPoint = (String)request.getSession().getAttribute("CurrentMountingPoint");
		String quotaUserName = worker.getLabel();
		if(quotaMountingPoint.endsWith("$") == true) {
			quotaMountingPoint = quotaMountingPoint.substring(0, quotaMountingPoint.length()-1);
		}
		// The quota applies only to the SYNAMAN_USER_HOME mount, compared ignoring case after the
		// same '$' stripping.
		if(quotaMountingPoint.equalsIgnoreCase("SYNAMAN_USER_HOME") == true) {
			if(quotaUserName == null) {
				// With no logged-in label, the quota owner is the creator of the public link in
				// the request attribute PublicLinkObjectInSession, if there is one.
				PublicLink publicLink = (PublicLink)request.getAttribute("PublicLinkObjectInSession");
				if(publicLink != null) {
					quotaUserName = publicLink.getCreator();
				}
			}
			UserHolder quotaUser = UserManager.getInstance().fetchUserByLogin(quotaUserName);
			if(quotaUser != null && quotaUser.isOverQuota() == true) {
				LoggingFW.log(LoggingFW.WARN, this, "User " + worker.getLabel() + " has reached his/her quote limit for the home folder. Assigned Quota: " + quotaUser.getQuota() + ", used: " + quotaUser.getActualDiskUsageAsStr());
				// quotaAction defaults to QA_THROW_ERROR. QA_THROW_ERROR_AND_ALERT audits and
				// denies, QA_ALERT only audits, and QA_THROW_ERROR only denies; a value matching
				// none of the three leaves the upload allowed.
				int quotaAction = AppConfig.getInstance().getIntValue("quotaAction", ManageUsers.QA_THROW_ERROR);
				if(quotaAction == ManageUsers.QA_THROW_ERROR_AND_ALERT) {
					AuditLogger.getInstance().log(request, 6, "User has reached quota limit. Upload request was denied.", quotaUserName);
				}
				if(quotaAction == ManageUsers.QA_ALERT) {
					AuditLogger.getInstance().log(request, 6, "User has reached quota limit.", quotaUserName);
				}
				if(quotaAction == ManageUsers.QA_THROW_ERROR || quotaAction == ManageUsers.QA_THROW_ERROR_AND_ALERT) {
					allowToUpload = false;
				}
			}
		}
		if(allowToUpload == false) {
			// Abort everything
			FileUploadStatusManager.getInstance().abort(request.getSession().getId());

			UploadStatus quotaStatus = new UploadStatus(false);
			quotaStatus.setStatusText("Quota reached. Request Denied");
			quotaStatus.setSessionId(request.getSession().getId());
			quotaStatus.setTotalBytes(100L);
			quotaStatus.setMessage("Quota limit reached. Upload request denied");

			FileUploadStatusManager.getInstance().register(quotaStatus);
			GeneralUtil.sleep(4000);
			quotaStatus.setBytesRead(100L);
			FileUploadStatusManager.getInstance().remove(request.getSession().getId());

			return true;
		}


		// delayedNotify is true only when the parameter is exactly "1". It then waits
		// wait.timeout.for.user.comments milliseconds (default 500), and a non-numeric value makes
		// parseInt throw.
		boolean delayedNotify = (request.getParameter("delayedNotify") == null || request.getParameter("delayedNotify").equals("1") == false) ? false:true;
		if(delayedNotify == true) { GeneralUtil.sleep(Integer.parseInt(System.getProperty("wait.timeout.for.user.comments", "500"))); }

		// The time measured around uploadFiles is passed to every notice, so each file in a batch
		// reports the whole batch's duration.
		long startUpload = System.currentTimeMillis();
		LoggingFW.log(LoggingFW.DEBUG, this, "Uploading file to " + currentPath);
		ActivityMonitor.getInstance().addActivity(request, 20, "Uploading to " + currentPath);
		// The result holds ImageInfo entries; null or an empty list means nothing was stored, and
		// only the debug message follows.
		java.util.List uploadedFiles = uploadFiles(request, "dnload", "", currentPath);
		long totalUploadTime = System.currentTimeMillis() - startUpload;
		if(uploadedFiles != null && uploadedFiles.size() > 0) {
			LoggingFW.log(LoggingFW.DEBUG, this, uploadedFiles.size()  + " file(s) have been uploaded.");
			String mountingPoint = (String)request.getSession().getAttribute("CurrentMountingPoint");
			String mountingPt = mountingPoint;
			if(mountingPoint.endsWith("$") == true) {
				mountingPt = mountingPoint.substring(0, mountingPoint.length()-1);
			}

			long totalSizeTransferred = 0;
			for(int i=0; i<uploadedFiles.size(); i++) {
				ActivityMonitor.getInstance().addActivity(request, 12, "File name: " + ((ImageInfo)uploadedFiles.get(i)).getFileName());
				LoggingFW.log(LoggingFW.DEBUG, this, "User's comment: " + ((ImageInfo)uploadedFiles.get(i)).getTag());
				// Each file gets its own notice and history entry, with the ImageInfo tag passed
				// as the user's comment and a missing label recorded as --UnknownUser--.
				notifyUsers(mountingPt, new File(((ImageInfo)uploadedFiles.get(i)).getPath()), true, totalUploadTime, ((ImageInfo)uploadedFiles.get(i)).getTag());

				TransferHistory.getInstance().addEntry(request, new File(((ImageInfo)uploadedFiles.get(i)).getPath()), 2, (worker.getLabel() == null)?"--UnknownUser--":worker.getLabel(), 1, this, ((ImageInfo)uploadedFiles.get(i)).getTag());
				// Sizes are summed so that the owner's disk usage is raised once after the loop.
				totalSizeTransferred += ((ImageInfo)uploadedFiles.get(i)).getFileSize();
			}
			// quotaUserName is the label or public link creator resolved in the quota check; usage
			// changes only for SYNAMAN_USER_HOME, matched case-sensitively here, unlike the quota
			// check.
			UserHolder user = UserManager.getInstance().fetchUserByLogin(quotaUserName);
			
			if(user != null && mountingPt.equals("SYNAMAN_USER_HOME")) {
				 user.setActualDiskUsage(user.getActualDiskUsage() + totalSizeTransferred);
			}
		} else {
			LoggingFW.log(LoggingFW.DEBUG, this, "Did not upload any file. ");
		}

		return true;
	}

	/**
	 * Emails an upload notice for one file in folderPk and also stores a non-empty comment when
	 * allowed, even if there are no recipients. The successful flag changes only the Status token.
	 */
	public void notifyUsers(String folderPk, File file, boolean successful, long transferTime, String comment) {
		String loginId = worker.getLabel();
		if(loginId == null) {
			// Without a label, the login comes from the session attribute
			// PLC_USER_NAME_SESSION_VALUE.
			loginId = (String)request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE");
		}
		UserHolder user = UserManager.getInstance().fetchUserByLogin(loginId);

		StringBuffer recipients = new StringBuffer();

		// Get the list of recipients
		FolderHolder fh = UserManager.getInstance().fetchFolderByPk(folderPk, user);
		// Without a folder holder, no template is loaded and no comment is stored.
		if(fh == null) {
			LoggingFW.log(LoggingFW.ERROR, this, "Wanted to send upload notification but FolderHolder is null.");
			return;
		}
		// Only entries flagged for upload are added, joined with ", ", so entries A and B give "A,
		// B".
		for(int notifyIndex=0; notifyIndex<fh.getNotifications().size(); notifyIndex++) {
			if(((NotificationBean)fh.getNotifications().get(notifyIndex)).isUpload() == true) {
				if(recipients.length() == 0) {
					recipients.append(((NotificationBean)fh.getNotifications().get(notifyIndex)).getEmail());
				} else {
					recipients.append(", ").append(((NotificationBean)fh.getNotifications().get(notifyIndex)).getEmail());
				}
			}
		}

		// Add the public link creator to the list of recipients
		if(request.getAttribute("NotifyToPublicLinkCreator") != null) {
			String publicLinkCreator = (String)request.getAttribute("NotifyToPublicLinkCreator");
			// The attribute holds a login; it is replaced by that user's email when the user
			// exists and used as given otherwise.
			UserHolder uh = UserManager.getInstance().fetchUserByLogin(publicLinkCreator);
			if(uh != null) {
				publicLinkCreator = uh.getEmail();
			}

			// Send email to the public link creator only if he's not already in the list of recipients
			if(recipients.toString().toLowerCase().indexOf(publicLinkCreator.toLowerCase()) == -1) {
				if(recipients.length() == 0) {
					recipients.append(publicLinkCreator);
				} else {
					recipients.append(", ").append(publicLinkCreator);
				}
			}
		}

		String endUserName = "N/A";
		String endUserEmail = "N/A";

		if(request.getAttribute("PublicLinkEndUserName") != null) { endUserName = (String)request.getAttribute("PublicLinkEndUserName"); }
		if(request.getAttribute("PublicLinkEndUserEmail") != null) { endUserEmail = (String)request.getAttribute("PublicLinkEndUserEmail"); }

		String bodyStr = loadUploadNotificationBody();
		String subjectStr = AppConfig.getInstance().getStringValue("UNotificationSubject", "Upload notification");

		Hashtable tokens = new Hashtable();
		// The admin login and an unknown user both appear as Administrator.
		if(user != null && user.getLogin().equalsIgnoreCase("admin") == false) {
			tokens.put("UserName", user.getFullName());
		} else {
			tokens.put("UserName", "Administrator");
		}

		String requestingUserIp = null;
		// When UseForwardedIPForLogging is "true", the IP comes from x-forwarded-for via
		// extractClientIp, falling back to the socket address if the header is missing or empty.
		boolean useForwardedIPForLogging = System.getProperty("UseForwardedIPForLogging", "false").equals("true");
		if(useForwardedIPForLogging == true) {
			requestingUserIp = request.getHeader("x-forwarded-for");
			if(requestingUserIp == null || requestingUserIp.length() == 0) {
				requestingUserIp = request.getRemoteAddr();
			} else {
				requestingUserIp = CommonUtils.extractClientIp(requestingUserIp, true);
			}
		} else {
			requestingUserIp = request.getRemoteAddr();
		}

		String sharedFolderName = folderPk;
		if(folderPk.equals("SYNAMAN_USER_HOME") == true) { sharedFolderName = "Home folder"; }

		// A MultipleDownloads attribute switches name, path and size to batch values from request
		// attributes, ignoring the file argument for them.
		if(request.getAttribute("MultipleDownloads") != null) {
			tokens.put("FileName", (String)request.getAttribute("MultipleDownloads"));
			tokens.put("FilePath", (String)request.getAttribute("MultipleDownloadsPath"));
			tokens.put("FileSize", (String)request.getAttribute("TotalBatchTransferSize"));
		} else {
			tokens.put("FileName", file.getName());
			tokens.put("FileSize", GeneralUtil.formatSize(file.length()));
			tokens.put("FilePath", fh.getRelativePath(file));
		}
		tokens.put("EndUserName", endUserName);
		tokens.put("EndUserEmail", endUserEmail);
		tokens.put("SharedFolderName", sharedFolderName);
		tokens.put("TransferTime", CommonUtils.formatElapsedTime(transferTime));
		tokens.put("UserIP", requestingUserIp);
		tokens.put("Status", successful?"Success":"Failed - transfer was aborted before entire file was sent.");

		// Tokens are replaced before the comment is appended, so comment text is never
		// substituted.
		bodyStr = CommonUtils.replaceTokens(bodyStr, tokens);

		if(comment != null && comment.trim().length() > 0) {
			bodyStr += "\r\n\r\nComments:\r\n" + comment;

			// Saving is skipped when ignoreCommentsFromPublicLinkUpload is true, and otherwise
			// happens only if isParameterValueKosher accepts the comment; the mail body includes
			// the comment either way.
			if(AppConfig.getInstance().getBooleanValue("ignoreCommentsFromPublicLinkUpload") == false) {
				boolean ok = MailHelper.isParameterValueKosher("fileNote", comment, false);
				if(ok == true) {
					CommentStore.getInstance().saveComment(
						UserFileManagerServer.getFileCommentsDir(),
						file,
						comment,
						"Uploaded from " + requestingUserIp);
				} else {
					LoggingFW.log(LoggingFW.WARN, this, "File comment sent from " + request.getRemoteAddr() + " contains potentially dangerous characters. Will ignore the comment. " + comment);
				}
			}
		}

		// If there is no one to send the notification to, we're finished. No point in going any further
		if(recipients.length() == 0) { return; }

		// The sender is the adminEmail setting with an empty display name; a send failure is only
		// logged and not reported to handle.
		Mailer mailer = getMailer();

		mailer.setFromName("");
		mailer.setFromAddress(AppConfig.getInstance().getStringValue("adminEmail", ""));

		try {
			mailer.sendMail(recipients.toString(), "", "", subjectStr, bodyStr);
		} catch (VelroniaException ex) {
			LoggingFW.log(LoggingFW.ERROR, this, ex.getMessage(), ex);
		}
	}
}
