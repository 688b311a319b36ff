package com.velronia.sradef.servlet.helper;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for workers that handle a request and dispatch to a JSP.
 */
public class BaseWorker {

	private HttpServlet servlet;
	protected String operation;
	private String errorPage;
	// *********************************************************
	// Operator Filter
	// *********************************************************
	private com.velronia.commons.filter.OperationFilter operationFilter = null;

	/**
	 * Public constructor; sets the servlet to which this worker will forward to
	 */
	public BaseWorker(HttpServlet xServlet) {

		servlet = xServlet;

		// - Read the DTD path init parameter; the value is not used
		servlet.getInitParameter("DtdPath");

		errorPage = ("/GenericError.jsp");

		// -------------------------------------------------------------
		// Load the operation filter, if one is specified
		// -------------------------------------------------------------
		String className;

		if( (className= StaticConfig.getInstance().getOperationFilterClass()) != null && className.trim().length() > 0 ){

			try{

				// - Create an instance of the filter

				operationFilter = (com.velronia.commons.filter.OperationFilter)Class.forName(className).newInstance();

			}catch( Exception e ){

				LoggingFW.log(LoggingFW.ERROR, this, "Unable to load operation filter class. " + e.getMessage(), e );
				operationFilter = null;
			}
		}
	}

	/**
	 * forward to a URI from servlet, primarily used to transfer control to JSP
	 */
	protected void dispatchToJsp(String uri, HttpServletRequest req, HttpServletResponse res){

		if (req == null || res == null) {
			LoggingFW.log(LoggingFW.ERROR, this, "Inside dispatchToJSP: Either request or response is null");
			return;

		} else if (servlet == null) {
			LoggingFW.log(LoggingFW.ERROR,this, "Inside dispatchToJSP: servlet object is null");
			return;
		}

		try {

			// - Log
			LoggingFW.log(LoggingFW.DEBUG,this, "Dispatching to " + uri);

			RequestDispatcher dispatcher = servlet.getServletConfig().getServletContext().getRequestDispatcher(uri);

			if (dispatcher == null) {
				LoggingFW.log( LoggingFW.DEBUG, this,
					"Inside dispatchToJSP: RequestDispatcher is null. Check if the file name begin with a slash in the calling function.");
				return;
			}

			// ------------------------------------------------------------------------
			// Set the content type, unless it is already set
			// ------------------------------------------------------------------------
			String chType = AppConfig.getInstance().getStringValue("default.charset.for.html", "");
			
			if( chType.length() > 0 && res.getContentType() == null ){
				res.setContentType(chType);
			}

			// ------------------------------------------------------------------------
			// Set up various security headers
			// ------------------------------------------------------------------------

			/*
			 * HTTP Strict Transport Security. If HTTPS, explicitly instruct
			 * browser to use https.
			 */
			if( req.isSecure() && java.lang.System.getProperty("use.strict.transport.security.4https","true").equals("true")){

				res.setHeader("Strict-Transport-Security", "max-age=" + (24 * 60 * 60) );
			}
			
			/*
			 * Content Security Policy. Acts as a whitelist
			 * mechanism for trusted content sources.
			 */
			if( System.getProperty("use.content.security.policy.self", "false").equals("true"))
			{
				res.setHeader( "Content-Security-Policy", "default-src 'self' 'unsafe-inline' 'unsafe-eval';script-src 'self' 'unsafe-inline' 'unsafe-eval'" );
			}

			/*
			 * x-frame-options: Stops your page from being captured in
			 * iframes/frames. Its a mechanism to block click-jacking.
			 */
			if( System.getProperty("use.x-frame.options", "true").equals("true"))
			{
				res.setHeader( "x-frame-options", "SAMEORIGIN" );
			}

			/*
			 * X-XSS-Protection must be enabled, so that the browser will resist
			 * Reflected XSS
			 */
			if( System.getProperty("use.x-xss.protection", "true").equals("true"))
			{
				res.setHeader( "X-XSS-Protection", "1; mode=block" );
			}

			/*
			 * Ensure the web browser does not try to re-interpret the content
			 * of your web page.
			 */
			if( System.getProperty("use.x-content.type.options", "true").equals("true"))
			{
				res.setHeader( "X-Content-Type-Options", "nosniff" );
			}

			/*
			 * Do not send referrer information.
			 */
			if( System.getProperty("use.referrer-policy", "true").equals("true"))
			{
				res.setHeader( "Referrer-Policy", "no-referrer" );
			}

			if( req.isSecure() && System.getProperty("use.http.public.key.pins", "true").equals("true")) 
			{

				String hp = HpkpHeader.getInstance().getHeader();

				if (hp != null && hp.length() > 0) {
					res.setHeader("Public-Key-Pins",hp);
				}
			}

			// - Apply custom headers
			CustomHeaderManager.getInstance().applyHeaders(res);

			dispatcher.forward(req, res);

		} catch (IOException ioE) {
			LoggingFW.log(LoggingFW.ERROR, this,
					"Inside dispatchToJSP. File name = " + uri + ". Message = "
							+ ioE.getMessage(), ioE);
		} catch (ServletException sE) {
			LoggingFW.log(LoggingFW.ERROR, this,
					"Inside dispatchToJSP. File name = " + uri + ". Message = "
							+ sE.getMessage(), sE);
		}
	}

	/**
	 * Shows the generic error page with the given message.
     */
	protected final void showError(String msg, HttpServletRequest req, HttpServletResponse res) {

			req.setAttribute("errorMsg", msg);
			dispatchToJsp(errorPage,req, res);
	}

	/**
	 * send an XML message without an explicit charset
	 */
	protected final void sendXml(String msg, HttpServletRequest req, HttpServletResponse res) {

		sendXmlMessage(msg,req, res, null);
	}
	
	/**
	 * send an XML message using the specified encoding
	 */
	protected final void sendXmlMessage(String msg,HttpServletRequest req,HttpServletResponse res,String encoding){

		req.setAttribute("MsgString",msg);

		if (encoding != null && encoding.trim().length() != 0) {
			res.setContentType("text/xml;charset=" + encoding);
		} else {
			res.setContentType("text/xml");
		}

		dispatchToJsp("/XMLMessage.jsp",req,res);
	}

	public void handleRequest(HttpServletRequest req, HttpServletResponse res) {

		// - Obtain the operation from the filter or actual
		if (operationFilter != null) {
			operation = operationFilter.getOperation();
		}else {
			operation = req.getParameter("operation");
		}

		// - Check if the operation has been overridden. The attribute is 
		// set by handleOverriddenOperation
		String override;
		
		if ((override = (String) req.getAttribute("overwriteOperator")) != null) {
			operation = override;
		}

		LoggingFW.log( LoggingFW.DEBUG,
			this,"New request received. Operation = " + operation );
	}
}
