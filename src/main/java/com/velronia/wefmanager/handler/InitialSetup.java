package com.velronia.wefmanager.handler;

import com.velronia.commons.ant.AntUtil;
import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.net.DnsResolver;
import com.velronia.commons.util.net.MxRecord;
import com.velronia.commons.util.Platform;
import com.velronia.commons.util.Convert;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.wefmanager.util.ConfigReloader;
import com.velronia.wefmanager.util.firewall.UpnpManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class is responsible for taking initial setup requests from the user 
 */
public class InitialSetup extends MailHelper {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean handle() {

		// If the initial setup has been completed, then proceed to the worker and exit
		if( AppConfig.getInstance().getBooleanValue("InitialSetupComplete")){
			// Forward the request to config
			worker.handleOverriddenOperation("config", request, response);
			return true;
		}
		
		request.setAttribute("hideForms", "true");
		
		String st = request.getParameter("st");

		//----------------------------------------------------------------------
		// Following code determines the status of port 80 on the server.
		//----------------------------------------------------------------------
		if( st!=null && st.equals("step2") ){
			forward("SetupSecondPage.jsp");
			checkPort80();
		}else if(  st!=null && st.equals("step3") ){

			String password1 = request.getParameter("password1");
			String password2 = request.getParameter("password2");
			String restrictToLocalhost = request.getParameter("restrictToLocalhost");

			if( password1==null || password1.trim().length()==0 || password2==null || password2.trim().length()==0 ){
				request.setAttribute("errorMessage", "Password cannot be left blank.");
				forward("SetupSecondPage.jsp");
				return true;
			}

			if( !(password1.equals( password2))){

				request.setAttribute("errorMessage", "The two values for the password do not match. Please try again.");
				forward("SetupSecondPage.jsp");
				return true;
			}
			// Password matches. Now save it in the security config 
			com.velronia.sradef.config.SecurityManager.getInstance().addUser("admin", password1, restrictToLocalhost, 2);
			com.velronia.sradef.config.SecurityManager.getInstance().saveConfig();

			forward("SetupThirdPage.jsp");
			
		}else if(  st!=null && st.equals("step4") ){
			handleAdminEmail(); 
		}else if(  st!=null && st.equals("stepSmtp") ){
			handleAdminEmail();
		}else if( st!=null && st.equals("step5") ){

			String smtpServerHost = request.getParameter("smtpServerHost");
			String smtpUser = request.getParameter("smtpUser");
			String smtpPassword = request.getParameter("smtpPassword");
			String security = request.getParameter("security");

			int smtpServerPort = Convert.toInt(request.getParameter("smtpServerPort"), 0);
			
			if( smtpServerHost!=null && smtpServerHost.trim().length()>0 ){
				try {
					if( !AppConfig.getInstance().setConfigValue("smtpServer", smtpServerHost )){
						AppConfig.getInstance().addConfigValue("smtpServer", smtpServerHost, AppConfig.TYPE_STRING);
					}
					if( !AppConfig.getInstance().setConfigValue("smtpUser", smtpUser==null?"":smtpUser )){
						AppConfig.getInstance().addConfigValue("smtpUser", smtpUser==null?"":smtpUser, AppConfig.TYPE_STRING);
					}
					if( !AppConfig.getInstance().setConfigValue("smtpPassword", smtpPassword==null?"":smtpPassword )){
						AppConfig.getInstance().addConfigValue("smtpPassword", smtpPassword==null?"":smtpPassword, AppConfig.TYPE_STRING);
					}
					if( !AppConfig.getInstance().setConfigValue("smtpPort", String.valueOf( smtpServerPort) )){
						AppConfig.getInstance().addConfigValue("smtpPort", String.valueOf( smtpServerPort), AppConfig.TYPE_INT);
					}
					if( !AppConfig.getInstance().setConfigValue("smtpSecurity", security )){
						AppConfig.getInstance().addConfigValue("smtpSecurity", security, AppConfig.TYPE_STRING );
					}
				} catch (InvalidInputException e) {
					LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e); 
				}
			}
			
			String homeDirectory = null;
			if( Platform.isWindows()){
				Map<String, String> map = System.getenv();
				String altPath = map.get("ALLUSERSPROFILE");
				if( altPath==null || altPath.isEmpty()){
					homeDirectory = "C:\\SynaManHome";
				}else{
					homeDirectory = new File( altPath, "SynaManHome").getAbsolutePath();
				}
			}else if( Platform.isLinux()){
				homeDirectory = "/opt/SynaManHome";
			}else{
				homeDirectory = "/Users/Shared/SynaManHome";
			}

			request.setAttribute("suggestedHome", homeDirectory );
			
			forward("SetupHomeFolder.jsp");
			
		}else if( st!=null && st.equals("saveUpnp") ){
			
			int configFW = request.getParameter("configFW")!=null?1:0;
			int configFWLocal = request.getParameter("configFWLocal")!=null?1:0;
			
			String useUPnP = request.getParameter("configLocal");
			
			if( configFWLocal!=0 && useUPnP!=null && useUPnP.equals("1")){
				UpnpManager.getInstance().reset();
			}
			
			/*
			 * Store the UPnP preference
			 */
			if( configFW!=0){
				try {
					if( !AppConfig.getInstance().setConfigValue("useUPnP", "true" )){
						AppConfig.getInstance().addConfigValue("useUPnP", "true", AppConfig.TYPE_BOOLEAN);
					}
					
					(new ConfigReloader()).reload();
				} catch (InvalidInputException e) {
					LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
				}
			}
			
			/* 
			 * Build URL variables with appropriate port information
			 */
			buildConnectionUrl();
			
			forward("SetupLastPage.jsp");
			
		}else if( st!=null && st.equals("saveHomeDomain") ){
			
			String userHomeRoot = request.getParameter("homeFolder");
			String publicIPForUrl = request.getParameter("preHostName");
			
			try {
				if( publicIPForUrl==null ){
					publicIPForUrl = "";
				}
				if( !AppConfig.getInstance().setConfigValue("publicIPForUrl", publicIPForUrl )){
					AppConfig.getInstance().addConfigValue("publicIPForUrl", publicIPForUrl, AppConfig.TYPE_STRING);
				}
				
				if( userHomeRoot==null ){
					userHomeRoot = "";
				}
				if( !AppConfig.getInstance().setConfigValue("userHomeRoot", userHomeRoot )){
					AppConfig.getInstance().addConfigValue("userHomeRoot", userHomeRoot, AppConfig.TYPE_STRING);
				}
			} catch (InvalidInputException e) {
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
			}
			
			int upnpStatus = UpnpManager.getInstance().checkStatus();
			
			// Map the status to the value shown on the firewall page 
			if( upnpStatus==1){
				request.setAttribute("configLocalFW", "1");
			}else if( upnpStatus==200){
				request.setAttribute("configLocalFW", "2");
			}else{
				request.setAttribute("configLocalFW", "3");
			}
			
			forward("SetupFW.jsp");
			
		}else{
			forward("SetupFirstPage.jsp");
		}
		
		return true;
	}

	/**
	 * Forwards the processing to the given page 
	 * @param jsp
	 */
	private void forward( String jsp ){
		dispatchToJsp( jsp);
	}
	
	/*
	 * Stores in the session whether port 80 is available. 
	 */
	private void checkPort80(){
		
		// Start time, used for the log message 
		long start = System.currentTimeMillis();
		
		if( start > 0 ){// Always true, so port 80 is reported as not available 
			
			request.getSession().setAttribute("Port80IsAvailable", "false");
			
			return;
		}
		
		boolean status = isPort80Available(80);
				
		// A successful connection means the port is already taken 
		if( status ){
			request.getSession().setAttribute("Port80IsAvailable", "false");
		}else{
			request.getSession().setAttribute("Port80IsAvailable", "true");
		}
		
		LoggingFW.log(LoggingFW.INFO, this, "Port 80 is "+(status?"not available":"available")+". Checked in "+(System.currentTimeMillis()-start)+" milliseconds."); 
	}
	
	/**
	 * Method builds the connection Url's for the user to enter into URL bar. 
	 * It also marks the initial setup as complete. 
	 */
	private void buildConnectionUrl(){
		
		boolean port80IsAvailable = false;
		if( request.getSession().getAttribute("Port80IsAvailable")!=null &&
				request.getSession().getAttribute("Port80IsAvailable").toString().equals("true")){
			port80IsAvailable = true;
		}else{
			port80IsAvailable = false;
		}
		
		// Take the port part, if any, from the host header 
		String hostHeader = request.getHeader("host");
		String portNum = "";
		
		if( hostHeader.indexOf(':')>0 ){
			portNum = hostHeader.substring( hostHeader.indexOf(':'));
		}
		
		// Build both URL's 
		String connUrlWithPort = "http://"+ AntUtil.getHostName() + portNum; 
		String connUrlWithoutPort = "http://"+ AntUtil.getHostName();
		
		// Mark the setup as complete and save the config 
		String port80Message = ""; 
		try {
			if( !AppConfig.getInstance().addConfigValue("InitialSetupComplete", "true", AppConfig.TYPE_BOOLEAN )){
				AppConfig.getInstance().setConfigValue("InitialSetupComplete", "true");
			}
			
			if( port80IsAvailable ){
				AppConfig.getInstance().setConfigValue("httpPort", "80");
				
				// Save the custom message. 
				port80Message = "<a href='"+connUrlWithoutPort+"'>"+connUrlWithoutPort+"</a><br>";
				
				request.setAttribute("2ports", "true");
			}
			
			AppConfig.getInstance().saveConfig();
		} catch (InvalidInputException e) {
			LoggingFW.log( LoggingFW.ERROR, this, e.getMessage());
		}
		
		connUrlWithPort = "<a href='"+connUrlWithPort+"'>"+connUrlWithPort+"</a>";
		
		request.setAttribute("connUrl", port80Message+connUrlWithPort);
	}

	/**
	 * This method attempts to connect to 'port 80' using a time out of 500 millisecond. It returns 
	 * true if a successful connection was established, otherwise it returns false. 
	 * 
	 * <p>
	 * @param port not used; port 80 is always tried 
	 * @return true if a successful connection was established, otherwise it returns false. 
	 */
	private static boolean isPort80Available( int port ){
		
		try{
			Socket s = new Socket();
			s.connect( new InetSocketAddress(InetAddress.getLocalHost(), 80), 500);
			
			s.close();
			
			return true;
		}catch( IOException e ){
			return false;
		}
	}

	private void handleAdminEmail() {
		String adminEmail = request.getParameter("adminEmail");
		if( adminEmail!=null && Mailer.isValidEmail(adminEmail)){

			try{
				if( !AppConfig.getInstance().setConfigValue("adminEmail", adminEmail )){
					AppConfig.getInstance().addConfigValue("adminEmail", adminEmail, AppConfig.TYPE_STRING);
				}
			}catch (InvalidInputException e){
				LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e ); 
			}
			
			final boolean skipAutoConf = request.getParameter("skipAutoConf")==null?false:true;
			
			// Try to figure out the SMTP server settings from this 
			// given email address
			configureSmtpForEmail( adminEmail, skipAutoConf);

			dispatchToJsp("SetupFourthPage.jsp");
			
		}else{
			request.setAttribute("errorMessage", "Administrator's email address is not valid. Please try again.");
			dispatchToJsp("SetupThirdPage.jsp");
		}
	}

	/**
	 * Method will read some SMTP related data from the email and set them
	 * in the attribute that will be available on the screen. 
	 * <p>
	 * This method handles some well known SMTP servers on its own,
	 * for the rest, it looks up the mail hosts of the domain. 
	 * 
	 * @param adminEmail
	 * @param skipAutoConf
	 * 			if true, the first mail host of the domain is used with port 25 
	 * 			without being checked
	 * 
	 * @see DnsResolver#findMailExchangers(String, String)
	 */
	private void configureSmtpForEmail(String adminEmail, final boolean skipAutoConf) {
		String domain = Mailer.getDomain( adminEmail);
		String email = Mailer.getUserName(adminEmail);
		
		if( domain==null ){
			domain = "";
		}
		
		// Look for GMail addresses 
		if( domain.equalsIgnoreCase("gmail.com") || domain.equalsIgnoreCase("googlemail.com")){
			setSmtpAttributes(587, "smtp.gmail.com", adminEmail, true);
			return;
		}
		
		// Look for Live/Hotmail addresses
		if( domain.equalsIgnoreCase("hotmail.com")){
			setSmtpAttributes(587, "smtp.live.com", adminEmail, true);
			return;
		}
		
		// Look for Yahoo addresses
		if( domain.equalsIgnoreCase("yahoo.com")){
			setSmtpAttributes(587, "smtp.mail.yahoo.com", email, true);
			return;
		}
		
		List<MxRecord> list = DnsResolver.findMailExchangers(null, domain);
		
		if( list.size()>0 ){
			if( skipAutoConf ){
				MxRecord server = list.get(0);
				setSmtpAttributes(25, server.getHost(), "", false);
				return;
			}
			
			Iterator<MxRecord> iter = list.iterator();
			while( iter.hasNext()){
				MxRecord server = iter.next();
				if( isSmtpHostUsable(server, 587)){
					break;
				}
				if( (isSmtpHostUsable( server, 25))){
					break;
				}
			}
		}
	}

	/**
	 * Method will check if the given SMTP host answers on the given port and 
	 * supports STARTTLS. If so, this method will assign the port and host to 
	 * the request attributes "smtpServerPort" and "smtpServerHost" respectively 
	 *  
	 * @param server
	 * @param port
	 * @return true if the server can be used
	 */
	private boolean isSmtpHostUsable(MxRecord server, int port ) {
		boolean status = false;
		String smtpHost = server.getHost();
		int result = 0;
		if( ( result = Mailer.checkServer(smtpHost, port))==0 ){
			status = false;
		}else if( (result & 4 )==4 ){
			setSmtpAttributes(port, smtpHost, "", true);
			status = true;
		}

		return status;
	}

	/**
	 * Method will set several request attributes that are needed to be 
	 * displayed on the JSP page. 
	 * 
	 * @param port
	 * @param smtpHost
	 * @param username
	 * @param useTls
	 * 			indicates that the SMTP will use TLS
	 */
	private void setSmtpAttributes(int port, String smtpHost, String username, boolean useTls) {
		request.setAttribute("smtpServerPort", port );
		request.setAttribute("smtpServerHost", smtpHost);
		request.setAttribute("STARTTLSSupported", String.valueOf(useTls));
		request.setAttribute("smtpUser", username);
	}

}
