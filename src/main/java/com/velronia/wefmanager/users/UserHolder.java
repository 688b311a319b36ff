package com.velronia.wefmanager.users;

import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.FileUtil;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.config.TFARecord;
import com.velronia.sradef.config.TFARecord.TFAType;
import com.velronia.sradef.config.TwoFactorAuthManager;
import com.velronia.wefmanager.bean.LicBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * <p>A <code>UserHolder</code> is a wrapper around the details of an end-user, including 
 * the folders to which this user does (or does not) have access.</p>
 */
public class UserHolder implements Comparable<UserHolder> {

	/**
	 * Two-factor authentication status of a user.
	 */
	public enum TFAStatus {
		notConfigured,
		email,
		sms,
		totp,
		temporarilyDisabled;
	}

	/**
	 * Stays -2 until a calculation stores a result; getActualDiskUsageAsStr shows that as
	 * "Calculating...".
	 */
	private long actualDiskUsage = -2L; // -1 implies N/A and -2 implies calculating

	private int browserType = BT_AJAX_IS_DEFAULT;  // choices are BT_AJAX_IS_DEFAULT or BT_EB_IS_DEFAULT
	// value to select default UI: 0=Ajax (default)
	public static final int BT_AJAX_IS_DEFAULT = 0;
	public static final int BT_EB_IS_DEFAULT  = 1;
	private String fullName;
	private String login;
	private String email;
	private String homePath;
	private String quota;
	/**
	 * Holds UserFolder entries; the list index is the ix value in links built by
	 * getFolderMappingForHtml, so reordering or removing entries changes which mapping a link
	 * targets.
	 */
	private List folderMappings;
	private boolean plex;
	
	/**
	 * Default constructor
	 */
	public UserHolder(){
		super();
		folderMappings = new ArrayList();
	}

	/**
	 * Adds a folder mapping to this user. It does not duplicate it; an existing mapping
	 * for the same folder is updated instead.
	 * 
	 * @param fh the clients folder to add
	 * @param read if <code>true</code>, sets READ permission to the user
	 * @param write if <code>true</code>, sets WRITE permission to the user
	 * @param includeFolders if <code>true</code>, includes sub-folders
	 */
	public void addFolder( FolderHolder fh, boolean read, boolean write, boolean includeFolders){

		UserFolder userFolder = null;
		for ( int i = 0; i < folderMappings.size(); i++){
			userFolder = (UserFolder)folderMappings.get(i);
			
			if ( userFolder.getSharedFolderNamePk().equals(fh.getPkNameNeverNull())){
				break;
			}
			// Reset on each pass so userFolder is null after the loop when no entry has this
			// folder key.
			userFolder = null;
		}
		
		// An existing entry is updated in place, so each folder key appears once and list indexes
		// stay stable.
		if ( userFolder == null ){
			userFolder = new UserFolder();
			folderMappings.add( userFolder );
		}
		userFolder.setAllowRead( read );
		userFolder.setAllowWrite( write );
		userFolder.setIncludeFolders( includeFolders );		
		userFolder.setSharedFolderNamePk( fh.getPkNameNeverNull() );
		// Stores the current login; changing login later does not update mappings already added.
		userFolder.setUserLogin( login );		
	}


	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(UserHolder o) {
		// Throws NullPointerException if either login is null; the order is case-sensitive, e.g.
		// "Zed" sorts before "adam".
		return this.login.compareTo( o.login );
	}

	/**
	 * Calculates the actual disk usage for the current user. The following rules apply:
	 * <p>If the quota is not greater than 0, actualDiskUsage is set to -1.</p>
	 * <p>If getHomeDirectory() returns null, actualDiskUsage is set to 0.</p>
	 */
	public void calculateDiskUsage(){
		// A quota of 0 or below means no limit, so the home tree is never walked.
		if ( getQuotaAsLong() <= 0L){
			actualDiskUsage = -1;
			return;
		}  
		File file = getHomeDirectory();
		// A missing home folder counts as zero usage, not as N/A.
		if ( file == null || ! file.exists() ){
			actualDiskUsage = 0;
			return;
		}
		// Walks the whole home tree; the display leaves "Calculating..." only after this returns.
		actualDiskUsage = FileUtil.getSize( file, null );  // Do NOT set it to -2
	}

	/**
	 * Returns a 'display' version of the actual disk space used by this user. If either the
	 * usage or the quota is -1, "N/A" is returned.
	 * 
	 * @return actual disk space used by a specific user for display in the front end
	 */
	public String getActualDiskUsageAsStr() {
		//
		//   actualDiskUsage          -1 means N/A
		//   actualDiskUsage          -2 means still calculating
		//
		//   diskQuota                -1 means no quota
		//
		long diskQuota = getQuotaAsLong();
		// The N/A test comes before the -2 test, so a user whose quota is -1 never shows
		// "Calculating...".
		if ( actualDiskUsage == -1 || diskQuota == -1 ){
			return "N/A";
		}else if(actualDiskUsage == -2){
			return "Calculating...";
		}else if ( actualDiskUsage > diskQuota ){ 
			return "<span style='color:red'>" + GeneralUtil.formatSize(actualDiskUsage) + "</span>";
		}else{
			return GeneralUtil.formatSize( actualDiskUsage );
		}
	}

	/**
	 * Returns the actual disk usage by this user. If the quota of this user is -1,
	 * -1 is returned.
	 * 
	 * @return actual disk space used by this user. 
	 */
	public long getActualDiskUsage() {
		//
		// actualDiskUsage is the actual used disk space and diskQuota is the 
		// disk allocation for this user. 
		//
		long diskQuota = getQuotaAsLong();
		
		// Only -1 is masked; a quota of 0 or another negative value still returns the stored
		// usage, which may be -2.
		if ( diskQuota == -1 ){
			return -1;
		}else{
			return actualDiskUsage;
		}
	}

	/**
	 * Returns the browser type - AJAX is the default.
	 * 
	 * @return browser type
	 */
	public int getBrowserType() {
		return browserType;
	}

	/**
	 * Returns the email of this user. If this.email is null or blank but its login 
	 * is an email, then that value is used.
	 * 
	 * @return email of this user
	 */
	public String getEmail() {
		// Copies login into the field as a side effect, so later calls keep returning it even if
		// login changes.
		if ( ( email == null || email.trim().length() == 0 ) && Mailer.isValidEmail( login ) ){
			email = login;
		}
		return email;
	}
	/**
	 * Returns the <code>FolderHolder</code> for this user's home folder
	 * @return the client's folder for this user's home folder
	 */
	
	public FolderHolder getFolderHolderForHome() {
		// Unlike getHomeDirectory, this does not check that the path exists.
		if ( homePath == null || homePath.trim().length() == 0 ){
			return null;
		}
		FolderHolder fh = new FolderHolder();
		// 86400L*2L*1000L*1000L is 172800000000; the long literals keep the product from
		// overflowing int.
		fh.setCreatedOn(86400L*2L*1000L*1000L );
		fh.setPath( homePath );
		// Every user's home holder gets the same key and shared name, so they differ only by path.
		fh.setPkName("SYNAMAN_USER_HOME");
		fh.setPublicRead(true);
		fh.setPublicWrite(true);
		fh.setSharedName("SYNAMAN_USER_HOME");
		return fh;
	}
	
	/**
	 * <p>Returns an HTML that graphically represents the folder mapping of this user.</p>
	 * 
	 * <p>The following images are used:</p>
	 * <li>read.gif         // has read permission
	 * <li>readNo.gif       // denied read permission
	 * <li>write.gif 
	 * <li>writeNo.gif 
	 * <li>includeFolders.gif
	 * <li>includeFoldersNo.gif
	 * <li>delete.gif
	 * 
	 * @return an HTML that graphically represents the folder mapping of this user
	 */
	public String getFolderMappingForHtml(HttpServletResponse response ) {
		StringBuffer sb = new StringBuffer();

		if ( folderMappings.size() == 0 ){
			sb.append("This user does not have permission to any folder");
			return sb.toString();
		}

		// Login is URL-encoded for hrefs and HTML-escaped for visible text and titles, e.g. "a&b"
		// becomes a%26b and a&amp;b.
		String loginParam = encodeUrlParam( login );
		String loginText = escapeHtml( login );
		for ( int j = 0; j < folderMappings.size(); j++ ){
			// ix is the list index j; the f, r or w appended after ft selects which flag the link
			// toggles.
			String toggleUrl = response.encodeURL("app?operation=mngUsers") + "&st=toggle&ix=" + j + "&ft=";
			String ref = "<a href=\"" + toggleUrl + "f&ul=" + loginParam + "\">";
			if ( ((UserFolder)folderMappings.get(j)).isIncludeFolders() ){
				sb.append(ref+"<img src='images/includeFolders.gif' title='Sub-folders are included. Click to toggle.'></a> ");
			}else{
				sb.append(ref+"<img src='images/includeFoldersNo.gif' title='Sub-folders are NOT included. Click to toggle'></a> ");
			}
			ref = "<a href=\"" + toggleUrl + "r&ul=" + loginParam + "\">";			
			if ( ((UserFolder)folderMappings.get(j)).isAllowRead() ){
				sb.append(ref+"<img src='images/read.gif' title='Read is granted. Click to toggle.'></a> ");
			}else{
				sb.append(ref+"<img src='images/readNo.gif' title='Read is denied. Click to toggle.'></a> ");
			}

			ref = "<a href=\"" + toggleUrl + "w&ul=" + loginParam + "\">";
			if ( ((UserFolder)folderMappings.get(j)).isAllowWrite() ){
				sb.append(ref+"<img src='images/write.gif' title='Write is granted. Click to toggle.'></a> ");
			}else{
				sb.append(ref+"<img src='images/writeNo.gif' title='Write is denied. Click to toggle.'></a> ");
			}

			// Escaped once and used both in the title attribute and as the visible link text.
			String folderName = escapeHtml( ((UserFolder)folderMappings.get(j)).getSharedFolderName() );
			sb.append(" <a href=\""+response.encodeURL("app?operation=mngUsers")+"&st=removeFMapping&ix="+j+"&ul="+loginParam+"\" title=\"Revoke access on '" +
					folderName + "' from "+loginText+"\">" +
					"<img src='images/delete.gif' border='0' />" + "</a>");

			sb.append( folderName );

			sb.append("<br>");
		}
		return sb.toString();
	}

	private static String escapeHtml( String s ){
		// String.valueOf turns null into "null", so a null input prints as that text instead of
		// throwing.
		String value = String.valueOf( s );
		StringBuffer out = new StringBuffer( value.length() );
		for ( int i = 0; i < value.length(); i++ ){
			char c = value.charAt(i);
			switch ( c ){
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				// Both quote characters are escaped, so the result can go inside single- or
				// double-quoted attributes.
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String encodeUrlParam( String s ){
		try{
			return URLEncoder.encode( String.valueOf( s ), "UTF-8" );
		}catch( UnsupportedEncodingException e ){
			// Every JVM supports UTF-8, so this fallback is not reached in practice.
			return escapeHtml( s );
		}
	}

	/**
	 * <p>Returns the list of folders configured for this end-user.</p>
	 * <p>The contents of the list are: <code>UserFolder</code>.
	 * </p>
	 * 
	 * @return the list of folders configured for this end-user
	 */
	public List getFolderMappings() {
		// Returns the field itself, so changes made by callers affect this user.
		return folderMappings;
	}

	/**
	 * Returns the full name of this user.
	 *
	 * @return the full name of this user
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Returns <code>fullName</code> if it is not null or empty. 
	 * If <code>fullName</code> is null or empty and <code>login</code> is "admin" 
	 * then returns "Administrator". 
	 * Otherwise, it returns an empty string. 
	 * 
	 * @return Returns the fullName.
	 */
	public String getFullNameNeverBlank() {
		if ( fullName!=null && fullName.length() > 0){
			return fullName;			
		}
		// A null login returns "" instead of throwing; the match against "admin" ignores case.
		if (login == null){ 
			return "";
		}else if (login.equalsIgnoreCase("admin")){
			return "Administrator";
		}else{
			return "";
		}
	}

	/**
	 * Returns the home folder for this user. <code>null</code> implies that no home path has been 
	 * assigned or that it does not exist. 
	 * 
	 * @return the home folder for this user, or <code>null</code> 
	 */
	public File getHomeDirectory() {
		// A blank or whitespace-only path counts as unassigned.
		if ( homePath == null || homePath.trim().length() == 0){
			return null;
		}
		File file = new File( homePath );
		if ( file.exists() ){
			return file;
		}else{ 
			return null;
		}
	}

	/**
	 * Returns the assigned home folder for this user. 
	 * 
	 * @return the assigned home folder for this user.
	 */
	public String getHomePath() {
		return homePath;
	}

	/**
	 * @return Returns the login.
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @return Returns the quota.
	 */
	public String getQuota() {
		return quota;
	}

	/**
	 * @return Returns the quota, or "None" if the quota is -1.
	 */
	public String getQuotaNeverNull() {
		// Only -1 maps to "None"; any other value returns the stored string as is.
		if ( getQuotaAsLong() == -1 ){
			return "None";
		}else{
			return quota;
		}
	}

	/**
	 * @return the quota in long format
	 */
	public long getQuotaAsLong() {
		return GeneralUtil.toLong(quota);
	}

	/**
	 * Returns the TFA status for this end user.
	 *  
	 * @return  the TFA status for this end user.
	 */
	public TFAStatus getTFAStatus(){
		TFARecord tfaRecord = TwoFactorAuthManager.getInstance().getRecord( login );
		if ( tfaRecord == null ){
			return TFAStatus.notConfigured;
		}
		// Checked before the type, so a disabled user reports temporarilyDisabled whatever method
		// is set.
		if ( tfaRecord.getDisabledUntil() > System.currentTimeMillis() ){
			return TFAStatus.temporarilyDisabled;
		}
		if ( tfaRecord.getTfaType() == TFAType.tfaEmail ){
			return TFAStatus.email;			
		}else if ( tfaRecord.getTfaType() == TFAType.tfaSms ){			
			return TFAStatus.sms;
		}else if ( tfaRecord.getTfaType() == TFAType.tfaTotp ){			
			return TFAStatus.totp;
		}else{
			// Any other TFA type is reported as not configured.
			return TFAStatus.notConfigured;
		}
	}

	/**
	 * Returns the TFA status for this end user.
	 *  
	 * @return 0 if not configured, -1 if temporarily disabled, 1 otherwise
	 */
	public int getTFAStatusInt(){
		TFAStatus status = getTFAStatus();
		if ( status == TFAStatus.notConfigured ){
			return 0;
		}
		if ( status == TFAStatus.temporarilyDisabled ){
			return -1;
		}
		// Email, sms and totp all map to 1.
		return 1;
	}

	/**
	 * Is email the same as login? This is checked in two steps - 
	 * first if this is email, and next its value is compared with <code>login</code>
	 * 
	 * @return is email the same as login?
	 */
	public boolean isEmailSameAsLogin(){
		// getEmail falls back to a valid login, so a user with a blank email and an email-style
		// login returns true.
		String emailLocal = getEmail();
		if ( emailLocal == null ){
			return false;
		}
		if ( ! Mailer.isValidEmail( emailLocal ) ){
			return false;
		}
		return emailLocal.equalsIgnoreCase( login );
	}
	
	/**
	 * Checks to see if the actual disk usage is over the assigned quota. If either of them is 
	 * not greater than 0, or the license type is below 3, this method returns <code>false</code>.
	 *
	 * @return <code>true</code> if actual usage is more than the assigned quota
	 */
	public boolean isOverQuota(){
		// The license check comes first, so below type 3 usage is never reported over quota.
		if ( LicBean.getInstance().getLicType() < 3 ){
			return false;
		}
		long diskQuota = getQuotaAsLong();
		// This excludes -1 (N/A) and -2 (calculating), so an unfinished calculation never counts
		// as over quota.
		if ( diskQuota <= 0 || actualDiskUsage <= 0 ){
			return false;
		}
		if ( actualDiskUsage > diskQuota ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * @return the plex flag of this user
	 */
	public boolean isPlex() {
		return plex;
	}	
	
	/**
	 * <p><code>matches</code> returns true if <code>searchTerm</code> matches the login or
	 * full name of this user. <code>matches</code> does not deal with case and there isn't any
	 * special treatment for name formats - single word will work as well  
	 * </p> 
	 * 
	 * @param searchTerm the substring to look for
	 * @return <code>true</code> if this user matches searchTerm
	 */
	public boolean matches(String searchTerm) {
		// A null or blank term matches every user.
		if ( searchTerm == null || searchTerm.trim().length() == 0 ){
			return true;
		}
		searchTerm = searchTerm.toLowerCase();
		
		// Login must not be null here, or this throws NullPointerException.
		if ( login.toLowerCase().indexOf( searchTerm ) >= 0){
			return true;
		}
		if ( fullName != null ){
			if ( fullName.toLowerCase().indexOf( searchTerm ) >= 0){
				return true;
			}
		}
		return false; // do not consider e-mailAddress
	}
	/**
	 * Sets the actual space consumed by this user
	 * 
	 * @param actualDiskUsage the actual space consumed by this user
	 */
	public void setActualDiskUsage(long actualDiskUsage) {
		this.actualDiskUsage = actualDiskUsage;
	}

	/**
	 * Sets user's preference on the type of default browser
	 * 
	 * @param browserType user's preference on the type of default browser
	 */
	public void setBrowserType(int browserType) {
		this.browserType = browserType;
	}

	/**
	 * Sets email of this user
	 * 
	 * @param email email of this user
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Sets the name of this user 
	 * 
	 * @param fullName the name of this user 
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * Sets the home path for this user.
	 * 
	 * @param homePath the home path for this user
	 */
	public void setHomePath(String homePath) {
		this.homePath = homePath;
	}


	/**
	 * Sets the login for this user
	 * 
	 * @param login the login for this user
	 */
	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Sets the plex flag of this user
	 * @param b the plex flag
	 */
	public void setPlex(boolean b) {
		plex = b;
	}	
	
	/** 
	 * Sets the disk quota alloted to this user 
	 * 
	 * @param quota the disk quota alloted to this user
	 */
	public void setQuota(String quota) {
		this.quota = quota;
	}
	
}
