/*
 * Runs an inbound SMTP service that relays each received mail after swapping large attachments for
 * public download links. InboundMail collects the sender and recipients, copies the DATA stream to
 * a temp file and calls relay. relay calls detachAttachments, which walks the MIME tree through
 * detachParts and detachPart, then writes the links into the text bodies or into an added HTML
 * part. The rewritten mail goes to a smart host or to each domain's mail servers, and local
 * recipients get a background copy of the files. The singleton and its list of running servers are
 * shared, and only the synchronized start and stop methods change that list.
 */
package com.velronia.wefmanager.server2;

import static com.velronia.commons.ant.CommonUtils.escape;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.MailAuthDelegator;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.TempFileManager;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.net.DnsResolver;
import com.velronia.commons.util.net.MxRecord;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.wefmanager.detach.DetachResult;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.util.PublicLinkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.SharedFileInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Detaches mail attachments into public download links, and runs the inbound SMTP service that
 * does this to every mail it relays.
 */
public final class ServerController {

	/** The folder, below the user's home, that gets the attachments of mail sent to a local user. */
	private static final String USER_ATTACHMENT_FOLDER = "Email Attachments";

	/**
	 * Created lazily by getInstance under the class lock, so concurrent first callers share one
	 * controller.
	 */
	private static ServerController instance = null;

	/**
	 * Holds one entry per port that started; a non-empty list means the service is running.
	 */
	private final List<SMTPServer> smtpServers = new ArrayList<SMTPServer>();

	private ServerController() {
	}

	public static synchronized ServerController getInstance() {
		if (instance == null) {
			instance = new ServerController();
		}
		return instance;
	}

	/** Starts the services that run beside the web server: the inbound SMTP service. */
	public void startServices() {
		startSmtpServer();
	}

	/**
	 * Listens on each inbound SMTP port that is configured (inboundSmtpPort, inboundSmtpPort2 and the
	 * SSL port inboundSmtpPortSSL). MailAuthDelegator checks a login; unless inboundSmtpIsOpenRelay
	 * (read for each mail), a client must log in before it sends.
	 */
	public synchronized void startSmtpServer() {
		// A second start while servers run does nothing. stopSmtpServer clears the list, and a
		// start where every port failed leaves it empty, so either case lets a later call bind
		// again.
		if (!smtpServers.isEmpty()) {
			return;
		}
		AppConfig cfg = AppConfig.getInstance();
		// Blank means no bindAddress call, so the builder's default binding applies.
		String bindIp = cfg.getStringValue("inboundSmtpBindingIP", "").trim();
		boolean startTls = cfg.getBooleanValue("useSTARTTLS4EmbeddedSmtp");
		// The array position matters: positions 0 and 1 are plain ports with optional STARTTLS,
		// and position 2 is the implicit SSL port. A value of zero or less turns that port off.
		int[] ports = { cfg.getIntValue("inboundSmtpPort", 0), cfg.getIntValue("inboundSmtpPort2", 0), cfg.getIntValue("inboundSmtpPortSSL", 0) };
		for (int i = 0; i < ports.length; i++) {
			if (ports[i] <= 0) {
				continue;
			}
			try {
				// A new InboundMail is built for each transaction from its MessageContext; being
				// an inner class, it relays through this controller.
				SMTPServer.Builder builder = SMTPServer.port(ports[i]).messageHandlerFactory(InboundMail::new);
				if (bindIp.length() > 0) {
					builder.bindAddress(InetAddress.getByName(bindIp));
				}
				// Each login goes to MailAuthDelegator; a false answer becomes
				// LoginFailedException, which fails the AUTH command.
				builder.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
					if (!MailAuthDelegator.getInstance().authenticate(user, password)) {
						throw new LoginFailedException();
					}
				}));
				// The certificate is loaded only when it will be used, and it is loaded again for
				// each such port.
				SSLContext ssl = (i == 2 || startTls) ? loadSslContext() : null;
				if (i == 2) {
					// An SSL port without a usable certificate is not opened at all, while a plain
					// port in the same state still starts without STARTTLS; loadSslContext has
					// already logged why.
					if (ssl == null) {
						continue;
					}
					// On the SSL port the whole connection is encrypted from the first byte.
					builder.serverSocketFactory(ssl);
				} else if (ssl != null) {
					builder.enableTLS().startTlsSocketFactory(ssl);
				}
				SMTPServer server = builder.build();
				// The server joins the list only after start succeeds. Any exception is logged and
				// the loop moves on, so one bad port does not stop the others.
				server.start();
				smtpServers.add(server);
				LoggingFW.log(LoggingFW.INFO, this, "Inbound SMTP service listening on port " + ports[i]);
			} catch (Exception e) {
				LoggingFW.log(LoggingFW.ERROR, this, "Unable to start the inbound SMTP service on port " + ports[i] + ". " + e.getMessage(), e);
			}
		}
	}

	public synchronized void stopSmtpServer() {
		for (SMTPServer server : smtpServers) {
			try {
				// A RuntimeException from one server is logged so the remaining servers still get
				// stopped.
				server.stop();
			} catch (RuntimeException e) {
				LoggingFW.log(LoggingFW.WARN, this, "Error while stopping the SMTP service. " + e.getMessage());
			}
		}
		if (!smtpServers.isEmpty()) {
			LoggingFW.log(LoggingFW.INFO, this, "Inbound SMTP service stopped.");
		}
		// Clearing the list lets startSmtpServer run again.
		smtpServers.clear();
	}

	/** The web server's certificate (webRoot/sslCert), or null when it cannot be loaded. */
	private SSLContext loadSslContext() {
		File file = new File(StaticConfig.getInstance().getWebRootDir(true) + "/sslCert/" + System.getProperty("SSLCertificateFileName"));
		// The same password opens the key store and the private key inside it.
		char[] password = System.getProperty("SSLCertificatePassword").toCharArray();
		try (InputStream in = new FileInputStream(file)) {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ctx = SSLContext.getInstance("TLS");
			// No trust managers or random source are given, so the defaults apply; only the server
			// key is needed.
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			LoggingFW.log(LoggingFW.ERROR, this, "SSL/TLS for the SMTP service is off: the certificate " + file + " cannot be loaded. " + e.getMessage());
			return null;
		}
	}

	/**
	 * The smallest attachment that is detached, from minEmailSizeForSmtp ("5mb", "200kb", "1024"
	 * style; 5 MB when not a size).
	 */
	public long getMinEmailSize() {
		String v = AppConfig.getInstance().getStringValue("minEmailSizeForSmtp", "5mb").trim().toLowerCase();
		long unit = 1;
		// A trailing "b" is removed first, so "kb" and "k" both mean KiB.
		if (v.endsWith("b")) {
			v = v.substring(0, v.length() - 1);
		}
		if (v.endsWith("k")) {
			unit = 1024L;
		} else if (v.endsWith("m")) {
			unit = 1024L * 1024;
		} else if (v.endsWith("g")) {
			unit = 1024L * 1024 * 1024;
		}
		// The unit letter is removed only when one was recognised.
		if (unit > 1) {
			v = v.substring(0, v.length() - 1);
		}
		try {
			// For example, "200kb" becomes "200k", then 200 × 1024 = 204800. "1.5m" gives 1572864,
			// and "1024" gives 1024. Text that is not a number, including an empty string, falls
			// back to 5242880.
			return Math.round(Double.parseDouble(v.trim()) * unit);
		} catch (NumberFormatException e) {
			return 5L * 1024 * 1024;
		}
	}

	/**
	 * Stores each attachment of at least getMinEmailSize() bytes in its own folder under
	 * dataFolder/SmtpAttachments, creates a public download link for it (expiring after
	 * expDate4SmtpLink days) and writes the mail again with the links in place of those attachments:
	 * added to the text of the mail, or as an added HTML attachment when addHtmlLinkAsMimeAttachment.
	 * A mail with nothing to detach gives hasAttachment false and no file.
	 */
	public DetachResult detachAttachments(String senderIp, File mailFile) {
		DetachResult result = new DetachResult();
		// Each entry is {file name, formatted size, URL}, in the order the attachments appear in
		// the mail.
		List<String[]> links = new ArrayList<String[]>();
		// SharedFileInputStream lets the parsed message read its parts from the file as needed,
		// rather than from a copy in memory.
		try (SharedFileInputStream in = new SharedFileInputStream(mailFile)) {
			MimeMessage msg = new StoredMessage(in);
			// A mail that is not multipart is returned untouched, with hasAttachment false.
			if (!msg.isMimeType("multipart/*")) {
				return result;
			}
			Multipart top = (Multipart) msg.getContent();
			// A null sender IP is recorded on the links as 127.0.0.1.
			detachParts(top, senderIp == null ? "127.0.0.1" : senderIp, links, result.files);
			if (links.isEmpty()) {
				return result;
			}
			int days = AppConfig.getInstance().getIntValue("expDate4SmtpLink", 7);
			// The long literal keeps the arithmetic in long. For example, 7 days adds 604800000
			// ms. The date matches the expiry detachPart gives each link.
			String expires = CommonUtils.formatDate(System.currentTimeMillis() + days * 86400000L);
			// When addHtmlLinkAsMimeAttachment is true, the OR skips addLinksToText and the bodies
			// stay unchanged. Otherwise the HTML part is added only when no text body took the
			// links.
			if (AppConfig.getInstance().getBooleanValue("addHtmlLinkAsMimeAttachment") || !addLinksToText(top, links, expires)) {
				MimeBodyPart part = new MimeBodyPart();
				part.setText(linksAsHtml(links, expires, true), "UTF-8", "html");
				part.setFileName("Attachments.html");
				part.setDisposition(Part.ATTACHMENT);
				top.addBodyPart(part);
			}
			msg.setContent(top);
			// saveChanges updates the headers for the new structure; StoredMessage keeps the
			// original Message-ID.
			msg.saveChanges();
			// relay deletes this rewritten copy once it has sent it.
			File out = TempFileManager.getInstance().createTempFile(".eml", true, null);
			try (OutputStream os = Files.newOutputStream(out.toPath())) {
				msg.writeTo(os);
			}
			result.outputFile = out;
			result.hasAttachment = true;
			LoggingFW.log(LoggingFW.INFO, this, links.size() + " attachment(s) detached from a mail sent by " + senderIp);
		} catch (IOException | MessagingException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to detach the attachments of " + mailFile + ". " + e.getMessage(), e);
			// On failure, the stored attachments and their per-attachment folders are removed and
			// hasAttachment stays false, so the caller sends the original file.
			for (File f : result.files) {
				f.delete();
				f.getParentFile().delete();
			}
			result.files.clear();
		}
		return result;
	}

	/** Replaces the big attachments of mp (and of the multiparts inside it) by links. */
	private void detachParts(Multipart mp, String senderIp, List<String[]> links, List<File> files) throws IOException, MessagingException {
		// The loop runs backwards so that removeBodyPart(i) only shifts parts already visited.
		// Because each link is inserted at the front, the links end up in mail order: for parts
		// [text, a, b], b is handled first and the list becomes [a, b].
		for (int i = mp.getCount() - 1; i >= 0; i--) {
			BodyPart part = mp.getBodyPart(i);
			if (part.isMimeType("multipart/*")) {
				Multipart inner = (Multipart) part.getContent();
				int before = links.size();
				detachParts(inner, senderIp, links, files);
				// The changed inner multipart is written back to its part only when it lost an
				// attachment.
				if (links.size() > before) {
					part.setContent(inner);
				}
			} else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || (part.getFileName() != null && part.getHeader("Content-ID") == null)) {
				String[] link = detachPart(part, senderIp, files);
				if (link != null) {
					links.add(0, link);
					mp.removeBodyPart(i);
				}
			}
		}
	}

	/** Stores one attachment and links it; null when it is too small or cannot be linked. */
	private String[] detachPart(BodyPart part, String senderIp, List<File> files) throws IOException, MessagingException {
		// The file name is decoded from MIME encoded-word form; a part without a name is called
		// "attachment".
		String name = part.getFileName() == null ? "attachment" : MimeUtility.decodeText(part.getFileName());
		// Path separators, control whitespace and characters that are invalid in file names become
		// "_". For example, "a/b:c.pdf" becomes "a_b_c.pdf".
		name = name.replaceAll("[\\\\/:|*?\"<>\\r\\n\\t]", "_").trim();
		// An empty name becomes "attachment", and ".hidden" becomes "attachment.hidden".
		if (name.length() == 0 || name.startsWith(".")) {
			name = "attachment" + name;
		}
		// Each attachment gets its own folder, named from the current millis plus six random
		// digits, so equal file names from different mails never collide.
		File dir = new File(StaticConfig.getInstance().getDataFolder() + "SmtpAttachments", System.currentTimeMillis() + "_" + CommonUtils.randomDigits(6));
		dir.mkdirs();
		File file = new File(dir, name);
		try (InputStream in = part.getInputStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The size is only known after the decoded content is on disk. A smaller file is deleted
		// with its folder, and the null return leaves the part in the mail.
		if (file.length() < getMinEmailSize()) {
			file.delete();
			dir.delete();
			return null;
		}
		try {
			AppConfig cfg = AppConfig.getInstance();
			// Set when publicIPForUrl is non-blank or discWizardCompleted is true, and passed to
			// createLink.
			boolean internet = cfg.getStringValue("publicIPForUrl", "").trim().length() > 0 || cfg.getBooleanValue("discWizardCompleted");
			long expires = System.currentTimeMillis() + cfg.getIntValue("expDate4SmtpLink", 7) * 86400000L;
			String url = PublicLinkManager.getInstance().createLink("SmtpAttachments", dir.getAbsolutePath(), new String[] { name }, false, internet,
					expires, senderIp, "SMTP", "", "", "", false);
			// A file is added only together with its link, so files and links stay in step.
			files.add(file);
			return new String[] { name, GeneralUtil.formatSize(file.length()), url };
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to create a link for attachment " + name + ". It stays in the mail. " + e.getMessage());
			file.delete();
			dir.delete();
			return null;
		}
	}

	/** Adds the links to the first HTML and the first plain text body found; false when there is none. */
	private boolean addLinksToText(Multipart mp, List<String[]> links, String expires) throws IOException, MessagingException {
		// At this level, links go into at most one HTML body and one plain body, for example both
		// halves of a multipart/alternative.
		boolean html = false, plain = false;
		for (int i = 0; i < mp.getCount(); i++) {
			BodyPart part = mp.getBodyPart(i);
			// Attachments are skipped and never get links in their text.
			if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
				continue;
			}
			if (part.isMimeType("multipart/*")) {
				Multipart inner = (Multipart) part.getContent();
				// The first nested multipart that takes the links ends the search, and the parts
				// after it are not visited.
				if (addLinksToText(inner, links, expires)) {
					part.setContent(inner);
					return true;
				}
			} else if ((!html && part.isMimeType("text/html")) || (!plain && part.isMimeType("text/plain"))) {
				boolean isHtml = part.isMimeType("text/html");
				// The body keeps its own charset, or UTF-8 when it declares none.
				String charset = new ContentType(part.getContentType()).getParameter("charset");
				String text = String.valueOf(part.getContent());
				if (isHtml) {
					int end = text.toLowerCase().lastIndexOf("</body>");
					String block = linksAsHtml(links, expires, false);
					// The block goes just before the last "</body>", or at the end when the HTML
					// has none.
					text = end >= 0 ? text.substring(0, end) + block + text.substring(end) : text + block;
					html = true;
				} else {
					text = text + "\r\n\r\n" + linksAsText(links, expires);
					plain = true;
				}
				// The old transfer encoding is dropped so the new text is not labelled with it; an
				// encoding for the new content is chosen when the headers are updated.
				part.removeHeader("Content-Transfer-Encoding");
				((MimeBodyPart) part).setText(text, charset == null ? "UTF-8" : charset, isHtml ? "html" : "plain");
			}
		}
		return html || plain;
	}

	private static String linksAsHtml(List<String[]> links, String expires, boolean page) {
		// With page true the block is wrapped as a whole document for the separate
		// Attachments.html part; with false it is a fragment to insert into an existing body.
		// Every value is escaped.
		StringBuilder sb = new StringBuilder(page ? "<html><body>" : "");
		sb.append("<div style=\"margin-top:12px;border-top:1px solid #ccc\"><p>Attachments (the links expire on ").append(escape(expires)).append("):</p><ul>");
		for (String[] link : links) {
			sb.append("<li><a href=\"").append(escape(link[2])).append("\">").append(escape(link[0])).append("</a> (").append(escape(link[1])).append(")</li>");
		}
		sb.append("</ul></div>");
		return page ? sb.append("</body></html>").toString() : sb.toString();
	}

	private static String linksAsText(List<String[]> links, String expires) {
		// Lines end with CRLF, as mail text does.
		StringBuilder sb = new StringBuilder("Attachments (the links expire on " + expires + "):\r\n");
		for (String[] link : links) {
			sb.append(link[0]).append(" (").append(link[1]).append("): ").append(link[2]).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Relays one received mail: detaches its attachments, then sends it through the smart host
	 * (smtpServer, unless useSmartHost is false) or to the mail servers of each recipient's domain.
	 * Attachments of mail sent to a local user's address are also copied into that user's home
	 * folder, in the background.
	 */
	void relay(String senderIp, String from, List<String> recipients, File mailFile) throws VelroniaException {
		DetachResult detached = detachAttachments(senderIp, mailFile);
		// When nothing was detached, the original received file is sent.
		File toSend = detached.hasAttachment ? detached.outputFile : mailFile;
		try (SharedFileInputStream in = new SharedFileInputStream(toSend)) {
			MimeMessage msg = new StoredMessage(in);
			if (detached.hasAttachment) {
				// the mail was changed, so its signature would no longer verify
				msg.removeHeader("DKIM-Signature");
			}
			AppConfig cfg = AppConfig.getInstance();
			// The smart host is used when smtpServer is non-blank and useSmartHost is either unset
			// or true. For example, with smtpServer set, an empty useSmartHost gives the smart
			// host and "false" gives direct delivery.
			boolean smartHost = cfg.getStringValue("smtpServer", "").trim().length() > 0
					&& (cfg.getStringValue("useSmartHost", "").length() == 0 || cfg.getBooleanValue("useSmartHost"));
			if (smartHost) {
				// The smart host gets one transmission for all recipients.
				new Mailer().transmit(msg, toAddresses(recipients), from);
			} else {
				Map<String, List<String>> byDomain = new LinkedHashMap<String, List<String>>();
				for (String r : recipients) {
					byDomain.computeIfAbsent(String.valueOf(Mailer.getDomain(r)).toLowerCase(), k -> new ArrayList<String>()).add(r);
				}
				for (Map.Entry<String, List<String>> e : byDomain.entrySet()) {
					// A failed domain throws at once, so domains after it are not tried, while
					// earlier ones have already been sent.
					sendDirect(msg, e.getKey(), toAddresses(e.getValue()), from);
				}
			}
		} catch (IOException | MessagingException e) {
			// This failure and any VelroniaException from sending reach InboundMail.data, which
			// answers 451.
			throw new VelroniaException("Unable to read the received mail. " + e.getMessage(), e);
		} finally {
			// Only the rewritten temp copy is deleted; the detached files stay because the links
			// point to them.
			if (detached.outputFile != null) {
				detached.outputFile.delete();
			}
		}
		// Copies start only after sending succeeded. There is one thread per recipient that
		// matches a local user, and each thread gets the same file list.
		if (detached.hasAttachment) {
			for (String r : recipients) {
				String login = findLocalUser(r);
				if (login != null) {
					new Thread(new BackgroundFileTask(this, login, USER_ATTACHMENT_FOLDER, detached.files, null), "SmtpAttachmentCopy").start();
				}
			}
		}
	}

	private static void sendDirect(MimeMessage msg, String domain, Address[] to, String from) throws VelroniaException {
		List<MxRecord> servers = DnsResolver.findMailExchangers(null, domain);
		// A domain with no mail exchangers fails with code 1.
		if (servers.isEmpty()) {
			throw new VelroniaException("No mail server found for domain " + domain, 1);
		}
		VelroniaException last = null;
		// The hosts are tried in the order returned, on port 25 with no login. The first success
		// returns, and if every host fails, the last error is thrown.
		for (MxRecord mx : servers) {
			try {
				Mailer.transmit(msg, to, from, mx.getHost(), 25, null, null, "None");
				return;
			} catch (VelroniaException e) {
				last = e;
			}
		}
		throw last;
	}

	private static Address[] toAddresses(List<String> recipients) throws VelroniaException {
		Address[] to = new Address[recipients.size()];
		try {
			for (int i = 0; i < to.length; i++) {
				to[i] = new InternetAddress(recipients.get(i));
			}
		} catch (MessagingException e) {
			// One invalid address fails the whole list, with code 3.
			throw new VelroniaException("Invalid recipient. " + e.getMessage(), 3);
		}
		return to;
	}

	/** The login of the user whose email address this is, or null. */
	private static String findLocalUser(String address) {
		for (UserHolder user : UserManager.getInstance().getUsers()) {
			// The email is compared ignoring case, and the first user that matches wins.
			if (address.equalsIgnoreCase(user.getEmail())) {
				return user.getLogin();
			}
		}
		return null;
	}

	/**
	 * Copies the files into the folder offsetRoot below the home folder of the user login (a name
	 * already there gets a number added). Runs on the thread of a BackgroundFileTask, which is
	 * given no xwiTmpFile.
	 */
	public void copyFilesToHome(String login, String offsetRoot, List flist, File xwiTmpFile) {
		try {
			UserHolder user = UserManager.getInstance().fetchUserByLogin(login);
			File home = user == null ? null : user.getHomeDirectory();
			if (home == null) {
				LoggingFW.log(LoggingFW.WARN, this, "User " + login + " has no home folder. Files not stored.");
				return;
			}
			File dir = new File(home, offsetRoot);
			dir.mkdirs();
			for (Object o : flist) {
				File source = (File) o;
				String name = source.getName();
				// The extension begins at the last dot, unless that dot is the first character. If
				// "report.pdf" exists, the copy becomes "report(1).pdf", then "report(2).pdf".
				// ".profile" becomes ".profile(1)", and "a.tar.gz" becomes "a.tar(1).gz".
				int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
				File target = new File(dir, name);
				for (int n = 1; target.exists(); n++) {
					target = new File(dir, name.substring(0, dot) + "(" + n + ")" + name.substring(dot));
				}
				// Without a replace option, the copy fails if the target appears in the meantime.
				// The IOException then ends the loop, and files already copied stay.
				Files.copy(source.toPath(), target.toPath());
			}
			LoggingFW.log(LoggingFW.DEBUG, this, flist.size() + " file(s) stored in " + dir);
		} catch (IOException e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to store files for " + login + ". " + e.getMessage());
		}
	}

	/** A parsed mail that keeps its Message-ID when it is written again. */
	private static final class StoredMessage extends MimeMessage {
		StoredMessage(InputStream in) throws MessagingException {
			// Each message gets its own empty Session and is parsed from the stream.
			super(Session.getInstance(new Properties()), in);
		}

		@Override
		protected void updateMessageID() throws MessagingException {
			// A new Message-ID is generated only when the mail has none, so saveChanges keeps the
			// original.
			if (getHeader("Message-ID") == null) {
				super.updateMessageID();
			}
		}
	}

	/** One SMTP transaction of the inbound service. */
	private final class InboundMail implements MessageHandler {
		private final MessageContext context;
		private String from;
		private final List<String> recipients = new ArrayList<String>();

		InboundMail(MessageContext context) {
			this.context = context;
		}

		@Override
		public void from(String from) throws RejectException {
			// Unless open relay is on, MAIL FROM is refused with 530 when the session has no
			// authentication handler present.
			if (!AppConfig.getInstance().getBooleanValue("inboundSmtpIsOpenRelay") && !context.getAuthenticationHandler().isPresent()) {
				throw new RejectException(530, "5.7.0 Authentication required");
			}
			this.from = from;
		}

		@Override
		public void recipient(String recipient) {
			// Recipients are kept in arrival order without checks, so duplicates stay.
			recipients.add(recipient);
		}

		@Override
		public String data(InputStream data) throws RejectException, IOException {
			String ip = context.getRemoteAddress() instanceof InetSocketAddress
					? ((InetSocketAddress) context.getRemoteAddress()).getAddress().getHostAddress() : "127.0.0.1";
			File mail = TempFileManager.getInstance().createTempFile(".eml", true, null);
			try {
				// The whole DATA stream is stored before relaying, so relay and detachAttachments
				// can read it from a file.
				Files.copy(data, mail.toPath(), StandardCopyOption.REPLACE_EXISTING);
				relay(ip, from, recipients, mail);
			} catch (VelroniaException e) {
				LoggingFW.log(LoggingFW.ERROR, ServerController.this, "Mail from " + from + " (" + ip + ") not relayed. " + e.getMessage());
				// A VelroniaException becomes the temporary failure 451, so the client may try
				// again later.
				throw new RejectException(451, "Mail not relayed: " + e.getMessage());
			} finally {
				// The received temp file is removed whether relaying succeeded or not.
				mail.delete();
			}
			return null;
		}

		/**
		 * There is nothing to clean up here, since data already deletes its own file.
		 */
		@Override
		public void done() {
		}
	}
}
