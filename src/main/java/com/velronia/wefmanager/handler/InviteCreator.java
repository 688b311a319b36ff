/*
 * Creates a user account from an invite link over two requests. Without st=ca, the id parameter is
 * decoded, decrypted with AntUtil and split on "|" into instance, expiry millis, notify flag and
 * email. If the instance matches config "fuse", the link is unexpired and no user has that login,
 * the email and notify flag go into the session and a password prompt is shown. With st=ca, the
 * passwords are checked, the email is read back from the session, the user is created and saved,
 * the administrator is optionally mailed, and control passes to "home".
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.ant.AntUtil;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.net.mail.Mailer;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.TextUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.util.PasswordValidator;
import com.velronia.wefmanager.users.UserHolder;
import com.velronia.wefmanager.users.UserManager;
import com.velronia.wefmanager.audit.AuditLogger;

/**
 * Class handles creation of a new user. User has to be created using a link in the email. 
 */
public class InviteCreator extends SynaManHandler{

	/**
	 * Entry point.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean handle(){
		// The result of super.handle() is ignored; handling always continues.
		super.handle();
		
		String st = request.getParameter("st");
		
		if( st!=null && st.equals("ca")){
			String p1 = request.getParameter("pwd1");
			String p2 = request.getParameter("pwd2");
			
			// A null pwd2 fails equals, so a missing or empty field in either box gives the
			// mismatch message.
			if( p1==null || p1.isEmpty() || !p1.equals(p2)){
				request.setAttribute("errorMsg", "The two passwords do not match with each other. Please try again.");
				dispatchToJsp("InvitePrompt4Pwd.jsp");
			}else{
				String pwdValidationStatus = null; 
				// A null result means the password is acceptable; otherwise the returned message
				// is shown with ". Please try again." appended.
				if( (pwdValidationStatus=PasswordValidator.validatePassword(p1))!=null ){
					request.setAttribute("errorMsg", pwdValidationStatus +". Please try again.");
					dispatchToJsp("InvitePrompt4Pwd.jsp");
				}else{
					String userHome = null;
			
					// The email comes only from the session set by the link step, never from the
					// request, so skipping that step leads to the session-expired error.
					String email = (String) request.getSession().getAttribute("NewUserId"); 
					if( email==null ){
						displayError("Session Expired", "Either your sessions has expired or session cookies are disabled in your browser. Cannot continue");
					}else{
						// Check if the username already exists 
						UserHolder uh = UserManager.getInstance().fetchUserByLogin( email.toLowerCase());
						// Repeats the link step's duplicate check at creation time, using the
						// lowercased email as the login.
						if( uh!=null ){
							displayError("Error", "An account already exists for you on this system. Try logging in using your password.");
						}else{
							// Calculate the user directory path. 
							if( AppConfig.getInstance().getStringValue("userHomeRoot").trim().length() > 0 ){
								// Reached only when userHomeRoot is non-blank; otherwise userHome
								// stays null when the user is added.
								userHome = UserManager.getInstance().calculateHomeDirectoryPath(email, true);
								LoggingFW.log(LoggingFW.DEBUG, "InviteCreator", "Home path: "+userHome ); 
							}
							
							// Create the user 
							UserManager.getInstance().addOrModifyUser(request.getParameter("uName"), email, email, p1, "", 0, userHome, "-1");
							// The user is saved before any notification, so a mail failure does
							// not undo the account.
							UserManager.getInstance().save();
							
							// Compares against the string written by String.valueOf(notify) in the
							// link step.
							if( request.getSession().getAttribute("NewUserNotify")!=null && 
									request.getSession().getAttribute("NewUserNotify").equals("true") ){
								Mailer mailer = getMailer("Administrator");
								String subject = "A new user ["+email+"] created";
								String body = "A new user account was created with the following values: \r\n\r\n"
											+ "User Email: "+email + "\r\n"
											+ "User Name:  "+request.getParameter("uName") + "\r\n"
											+ "Client IP:  "+request.getRemoteAddr();
								
								try {
									// A send failure is only logged, and the request still
									// continues to home.
									mailer.sendMail(AppConfig.getInstance().getStringValue("adminEmail"), "", "", subject, body);
								} catch (VelroniaException e) {
									LoggingFW.log( LoggingFW.ERROR, this, "Unable to send email notifying the administrator about new user creation. "+e.getMessage());
								}
							}
							
							// Continue to the home page. 
							worker.handleOverriddenOperation("home", request, response);
						}
					}
				}
			}
		}else{
			// Get the ID and then dispatch the request to another page 
			String id = request.getParameter("id");
			if( id!=null && !id.isEmpty()){
				try {
					
					// Decoding order: text to bytes, bytes to a UTF-8 string, then decryption.
					byte[] bytes = TextUtil.decodeBytes(id.toCharArray());
					String str = new String( bytes, "UTF-8");
					str = AntUtil.decrypt(str, "INVITE-KEY-PLACEHOLDER");
					Tokenizer tokens = new Tokenizer( str, "|");
					String instance = tokens.getToken(0);
					// A non-numeric token makes parseLong throw, which the catch below reports as
					// an invalid link.
					long expiryDate = Long.parseLong( tokens.getToken(1));
					// Only the exact token "1" turns notification on.
					boolean notify = tokens.getToken(2).equals("1")?true:false;
					String email = tokens.getToken(3);
					
					// Check if the instance ID matches. 
					if( !AppConfig.getInstance().getStringValue("fuse").equals(instance)){
						AuditLogger.getInstance().log(request, 5, "A invalid request was received from "+request.getRemoteAddr()+ " to create a new user. The email address used was "+email+". Instance ID did not match.", email);
					}else if( expiryDate < System.currentTimeMillis() ){
						displayError("Link Expired", "The user creation link has expired. Please contact the administrator to create another link");
					}else{

						// Check if the username already exists 
						UserHolder uh = UserManager.getInstance().fetchUserByLogin( email.toLowerCase());
						if( uh!=null ){
							displayError("Error", "An account already exists for you on this system. Try logging in using your password.");
						}else{
							request.getSession().setAttribute("NewUserId", email);
							request.getSession().setAttribute("NewUserNotify", String.valueOf(notify));
							dispatchToJsp("InvitePrompt4Pwd.jsp");
						}
					}
				} catch (Exception e) {
					// Any failure in decoding, decrypting, tokenizing or parsing ends here, and
					// the raw id is logged with the client address.
					LoggingFW.log( LoggingFW.ERROR, this, "Invalid data sent by a user to create account. IP: "+ request.getRemoteAddr()+", Data: "+id );
					displayError("Invalid Link", "The user creation link is invalid. Please contact the administrator to create another link");
				}		
			}else{
				// No ID was given 
				worker.handleOverriddenOperation("home", request, response);
			}
		}
		
		return true;
	}
}
