package com.velronia.sradef.servlet.helper;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.util.MdhManager;
import com.velronia.sradef.util.SiteManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class AdminWorker extends BaseWorker {

	public enum TwoFactorAuthState {
		tfaDisabled,	// Not configured
		tfaAuthRequired, // Configured: user now must furnish a code
		tfaPass,	// Two-Factor-Authentication passed under current session
		tfaFail		// Two-Factor-Authentication failed under current session
	}

	// Disabled by default
	private TwoFactorAuthState twoFactorState = TwoFactorAuthState.tfaDisabled;

	private String label;
	private int accessLevel = -1;
	
	public AdminWorker(HttpServlet servlet) {
		super(servlet);
	}

	/**
	 * Sets the page editing attribute based on the access level and, for 
	 * host based sites, prefixes the URI with the site path before 
	 * dispatching to it.
	 * 
	 * @param uri
	 * @param req
	 * @param res
	 */
	@Override
	protected final void dispatchToJsp( String uri, HttpServletRequest req, HttpServletResponse res ){

		// ----------------------------------------------------------
		// The attribute must be set before we forward to the page
		// ----------------------------------------------------------
		if(StaticConfig.getInstance().isHostBased()){
			
			// We are hosting multiple sites. To determine if page editing is 
			// enabled for the current user, we check the access level bits
		
			if( accessLevel > 0 ){
				if (SiteManager.getInstance().isAllSites(req) && (accessLevel & 0x10) > 0){
					req.setAttribute("enablePageEditing", "true");
				}
				if (!SiteManager.getInstance().isAllSites(req) && (accessLevel & 2) > 0){
					req.setAttribute("enablePageEditing", "true");
				}
			}
		}else if( StaticConfig.getInstance().isDynamicPages() == true )
		{

			// - The site is not host based; any user with an access level 
			// may edit dynamic pages
			if( accessLevel > 0 ){
				req.setAttribute("enablePageEditing", "true");
			}
		}

		// ------------------------------------------------------------
		// Set the original URI
		// ------------------------------------------------------------
		req.setAttribute("originalURI", req.getRequestURI() );
		
		// ------------------------------------------------------------
		// Strip out the leading slash if it exists
		// ------------------------------------------------------------
		if( StaticConfig.getInstance().isHostBased() ){
			if( uri.startsWith("/") == true ){
				uri = uri.substring(1);
			}

			// ----------------------------------------------------------------
			// Prefix the URI with the site path, or a slash if there is none
			// ----------------------------------------------------------------
			String path;
			if( (path=SiteManager.getInstance().getSitePath(req)).trim().length() == 0 ){
				uri = "/" + uri;
			}else {
				uri = path + uri;
			}				
			
			// ----------------------------------------------------------------
			// We need to add a leading slash otherwise, the JSP shall not
			// know what page to handle
			// ----------------------------------------------------------------
			if( uri.startsWith("/") == false ){
				uri = "/" + uri;
			}
		}

		super.dispatchToJsp(uri, req, res);
	}

	/**
	 * @return user's authorization level, or -1 if not set
	 */
	public final int getAccessLevel() {
		return accessLevel;
	}

	/**
	 * @return operation to perform.
	 */
	public final String getOperation() {
		return operation;
	}

	/**
	 * Returns a label, like a title, set for the URL by which this handler 
	 * was called.
	 * 
	 */
	public final String getLabel(){
		return label;
	}

	public final TwoFactorAuthState getTwoFactorState() {
		return twoFactorState;
	}

	/**
	 * @return true if a mobile-device handler is registered and the client is a mobile device
	 */
	public final boolean needsRedirect(HttpServletRequest req) {
		return MdhManager.getInstance().getHandler() != null && isMobileClient(req);
	}

	/**
	 * @return the role the logged-in account has set up: 1 user, 2 administrator, -1 none
	 */
	public final int getSetupState() {
		return accessLevel;
	}

	/**
	 * @return 1 for an ordinary user's account logged in with its login name, 0 otherwise (the administrator)
	 */
	public final int getLoginType() {
		return (accessLevel == 1 && label != null) ? 1 : 0;
	}

	/**
	 * Examines the user agent variable to determine if the client is a mobile device, 
	 * or a regular browser. Client can make a desktop user look like a mobile device, by adding on the 
	 * parameter list &forceMobile=1
	 * 
	 * @param req
	 * @return TRUE, if the client is a mobile device. FALSE, if the client is a desktop user.
	 */
	public final boolean isMobileClient(HttpServletRequest req){
		
		// - Check if we have been asked not to detect
		if( AppConfig.getInstance().getIntValue("MobileClientEnabled", 1) == 0 ){
			return false;
		}
		
		// - Check if we have been asked to treat this client as a mobile device
		if( req.getParameter("forceMobile") !=null && req.getParameter("forceMobile").equals("1") ){
			
			req.getSession().setAttribute("forceMobile", "true");
			
			return true;			
		}else if( req.getSession().getAttribute("forceMobile") !=null && req.getSession().getAttribute("forceMobile").equals("true") ){
			return true;
		}
		
		String str = req.getHeader("user-agent");
		 
		// - No user agent was sent
		if( str == null ){
			return false;
		}
		
		// - Perform a case-insensitive comparison
		str = str.toLowerCase();
		
		if ( str.indexOf("iphone") >= 0 ||
			 str.indexOf("ipad") >= 0 ||
			 str.indexOf("ipod") >= 0	||
			 str.indexOf("android") >= 0 ||
			 str.indexOf("playbook") >= 0 ||
			 str.indexOf("blackberry") >=0 ||
			 str.indexOf("windows ce") >=0 ||
			 str.indexOf("windows phone") >=0 ||
			 str.indexOf("iemobile") >=0 ||
			 str.indexOf("kindle") >=0
	 	){
		     return true;
		}else {
			return false;
		}
	}

	@Override
	public final void handleRequest(HttpServletRequest req,
			HttpServletResponse res) {
		super.handleRequest(req, res);
		
		String servletName = StaticConfig.getInstance().getControllerPath();
		
		if (LoggingFW.isDebugEnabled("SessionRequestTracker")) {
			LoggingFW.log(LoggingFW.DEBUG, "SessionRequestTracker", req
					.getSession().getId()
					+ " - " + req.getRemoteAddr() + " - " + req.getQueryString());
		}

		if (operation == null || operation.length() == 0) {

			// ************************************************************************
			// attempt to determine the operation from the servlet path
			// ************************************************************************

			String pathInfo = req.getServletPath();

			if (pathInfo == null || pathInfo.equals("/" + servletName)) {
				// pathInfo matches the controller path itself, so use the
				// default operation

				operation = AppConfig.getInstance().getStringValue(
						"defaultOperation", "0");
			} else {

				operation = pathInfo.substring(1);
			}
		}

		MailHelper worker = WorkerFactory.getInstance().createWorker(this,
				operation, req, res);

		LoggingFW.log(LoggingFW.DEBUG, this, worker.getAuthorizationLevel() + ", my level = " + accessLevel);

		boolean isAuthorized = (accessLevel == -1 && worker.getAuthorizationLevel() > 0)? false : (worker.getAuthorizationLevel() == 0)? true : (this.accessLevel == -1)? false: (worker.getAuthorizationLevel() & this.accessLevel) > 0;
		
		if( req.getAttribute("allowHigherLevelOperations") != null ){

			// - Overwrite the value
			isAuthorized = true;
		}

		
		if (isAuthorized == false && accessLevel == -1) {
			
			// - User needs to log in. Note that we preserve the original 
			// URL, so that we can re-jump to that exact spot after
			// a successful log in.
        	
			String nextLink = req.getRequestURI();
			
			if( req.getQueryString() != null ){
				nextLink += "?" + req.getQueryString();
			}
						
			req.getSession().setAttribute("nextLink", nextLink);

			// - After user successfully logs in, we return him/her to the 
			// requested operation.
			req.setAttribute("nextLink", servletName + "?" + "operation=" + operation);

            // - Set a parameter that tells JSP whether to display the 
            // link for resetting password			
            if( AppConfig.getInstance().getStringValue("allowUsersToRetrieveLostPwd", "true").equals("false") ){
            	req.setAttribute("hidePwdForgot", "true");
            }
            
            if( isMobileClient(req) ){
				dispatchToJsp( "/ipLogin.jsp", req, res );
            }else {
				dispatchToJsp( "/Login.jsp", req, res );
            }
		} else if (isAuthorized == false && accessLevel >= 0) {

			showError("You are not authorized to access this resource.", req, res);
		} else {

			// Pass a JDBC connection to the worker object
			java.sql.Connection con = null;

			try {
				
				// --------------------------------------------------
				// Attempt to get a connection and pass it along as long
				// as we have a DBMS configured
				// --------------------------------------------------
				if( StaticConfig.getInstance().isRdbmsEnabled() == true && AppConfig.getInstance().getBooleanValue("blockRDBMSToHandlers") == false ){

					// - Get a database connection from the pool, if available
					con = com.velronia.commons.util.db.ConnectionPool.getInstance().getConnection(null);
				}
				
				worker.setDbConnection(con);

			} catch (SQLException sqlE) {

				worker.setDbConnection(null);
				LoggingFW.log(LoggingFW.WARN, this, "Unable to get a database connection. " + sqlE.getMessage());
			}
			
			try {

				worker.handle();

				PostRequestHandler.getInstance().process(req, res);

			} catch (Exception e) {
				
				// - Log it
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
	
			} finally {
				
				if( worker.getDbConnection() != null ){

					// - We are done with this worker; return connection to the pool provided we actually got a connection
					com.velronia.commons.util.db.ConnectionPool.getInstance().releaseConnection(con);
				}
			}
		}
	}
	
	public final void handleOverriddenOperation(String cmd, HttpServletRequest req, HttpServletResponse res){
		
		// -Set the overriding operation into the request
		req.setAttribute("overwriteOperator", cmd);
		
		// - Store the original operation so that worker objects that chain up may make decisions accordingly
		req.setAttribute("originalOperator", operation);
		
		// - Call this operator again
		handleRequest(req,res);
	}

	public final void setAccessLevel(int level) {
		this.accessLevel = level;
	}

	public final void setLabel(String xLabel){
		this.label = xLabel;
	}

	public final void setTwoFactorState(TwoFactorAuthState cState){
		this.twoFactorState = cState;
	}

}
