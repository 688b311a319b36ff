package com.velronia.sradef.servlet.helper;

import com.velronia.commons.ant.PatternUtil;
import com.velronia.commons.util.Convert;
import com.velronia.commons.util.Tokenizer;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.xml.XmlConfigReader;
import com.velronia.sradef.clientapps.ClientAppLoader;
import com.velronia.sradef.clientapps.WorkerMappingRegistry;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.handler.GenericError;
import com.velronia.sradef.metadata.OperationMapping;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The factory that returns an appropriate Worker object for each operation.
 * 
 * The mappings from operations to worker classes are read from WorkerMappings.xml.
 */
public final class WorkerFactory extends XmlConfigReader {

	private static WorkerFactory instance = null;
	
	private HashMap operationMappings = new HashMap(100);
	
	/**
	 * There is only one instance of <code>WorkerFactory</code>.
	 */
	private WorkerFactory() {
		// The return value is ignored; if the file is missing or unreadable the map stays empty
		// and every operation gets the "Invalid Operation" error.
		loadConfig();
	}

	/**
	 * Adds the given OperationMapping to this WorkerFactory
	 *
	 * @param  om An instance of the OperationMapping class
	 */
	public final void addMapping(OperationMapping om){
		// An existing mapping for the same operation is replaced.
		operationMappings.put(om.getOperation(), om);
		}

	/**
	 * Gets the static reference to this singleton instance of WorkerFactory
	 * 
	 * @return instance
	 */
	public static WorkerFactory getInstance() {
		if (instance == null) {
			instance = new WorkerFactory();
		}

		return instance;
	}
	
	/**
	 * Returns an instance of class <code>MailHelper</code> for the requested operation.
	 * If there is no operation that matches the requested operation, and there is no classOfLastResort defined,
	 * then a <code>GenericError</code> instance will be returned. 
	 * 
	 * @param  adminWorker The parent AdminWorker of calling instance
	 * @param  operation String of requested operation
	 * @param  request The HttpServletRequest of the current request
	 * @param  response The HttpServletResponse of the current request
	 * 
	 * @return An instance of MailHelper (or an extender of it)
	 */
	public final MailHelper createWorker(AdminWorker adminWorker, String operation, HttpServletRequest request, HttpServletResponse response) {

		MailHelper handler = null;
		String message = "";
		OperationMapping opMap = (OperationMapping) operationMappings.get(operation);

		// If there is no such operation define
		if (opMap == null) {

			//  Call the class of last resort (that has no operation bound to it)
			opMap = (OperationMapping) operationMappings.get("NoOperationFound");
			}

		// If there is no classOfLastResort either, then return a generic error message
		if ( opMap == null) {
			// Error workers are given authorization level 0, the same as in the other fallbacks.
			handler = new GenericError(adminWorker, "Invalid Operation", "An invalid operation was specified");
			handler.setAuthorizationLevel(0);
			handler.setWorker(adminWorker);
			handler.setRequest(request);
			handler.setResponse(response);
			return handler;
			}

		// Exceptions from validation are caught here too and become an internal error.
		try {
			// At first it gets the class name and loads the corresponding class, then instantiates it
			// and casts it to MailHelper
			
			if (opMap.getClassLoader() == null) {
				// Without a mapping-specific class loader the class is resolved through
				// Class.forName.
				handler = (MailHelper) Class.forName(opMap.getClassName()).newInstance();	
			} else {
				Class cl = opMap.getClassLoader().loadClass( opMap.getClassName(), true);
				handler = (MailHelper) cl.newInstance();
			}
			
			handler.setAuthorizationLevel(opMap.getSecurityLevel());
			handler.setWorker(adminWorker);
			handler.setRequest(request);
			handler.setResponse(response);
			
			// The binding check runs after the worker is instantiated, so a class that fails to
			// load yields an internal error even on a port that would be refused.
			if  ( !checkOperatingBinding(opMap, request)) {
				handler = new GenericError(adminWorker, "Invalid Operation", "An invalid operation was specified");
				handler.setAuthorizationLevel(0);
				handler.setWorker(adminWorker);
				handler.setRequest(request);
				handler.setResponse(response);
				return handler;
			}

			/*
			 * Unless validation is skipped for this operation, validate the request parameters
			 */
			
			if(!opMap.isSkipValidation()){
				/**
				 * On failed validation a "Bad request" error is returned, otherwise the request is wrapped
				 */
				if(!handler.validateRequestParameters(opMap.isStrict())) {
					handler = new GenericError(adminWorker, "Bad request", "You sent a request that the server could not understand.");
					handler.setAuthorizationLevel(0);
					handler.setWorker(adminWorker);
					handler.setRequest(request);
					handler.setResponse(response);
				} else {
					// Only validated requests are wrapped; operations that skip validation keep
					// the raw request.
					handler.setRequest(new XssSafeRequest(request));
				}
			}else if(LoggingFW.isDebugEnabled("WorkerFactory")) {
				/**
				 * If validation is skipped for the operation, a debug log is generated with the given message.
				 */
				LoggingFW.log(LoggingFW.DEBUG, "WorkerFactory", "Skipping validation for " +handler.getClass().getName());
			}
		}
		catch (ClassNotFoundException e) {
			// The class name is reported because it identifies the missing class.
			message = "Handler class not found. " + opMap.getClassName();
		}
		catch (IllegalAccessException e) {
			message = "Illegal access exception. " + e.getMessage();
		}
		catch (InstantiationException e) {
			message = "Instantiation exception. " + e.getMessage();
		}
		catch (Exception e) {
			message = "Generic error: " + e.getMessage();
		}
		
		// Whenever exception occurs - create (GenericError) handler worker with a message
		if (message.length() > 0) {
			handler = new GenericError(adminWorker, "Internal application error", message);
			handler.setAuthorizationLevel(0);
			handler.setWorker(adminWorker);
			handler.setRequest(request);
			handler.setResponse(response);
		}
		return handler;
	}

	/**
	 * Checks whether the operation may be served on the port the current request arrived at,
	 * according to the "operatingBinding" setting.
	 * 
	 * @param opMap The operation mapping that describes the parameter attributes to check
	 * 
     * @param  request The HttpServletRequest of the current request
     * 
	 * @return True if the current request can be fulfilled here or false if it cannot be fulfilled here
	 */
	private boolean checkOperatingBinding(OperationMapping opMap, HttpServletRequest request) {
		
		String value = null;

		// Without an operatingBinding setting, or with bindingType 0, every operation may be
		// served on any port.
		if ( (( value = AppConfig.getInstance().getStringValue("operatingBinding")) == null)
				|| (value.isEmpty())
				|| (opMap.getBindingType() == 0) ) {
			return true;
		}
		
		try {
			 Tokenizer toks = new Tokenizer( value, ";");
			for (int i=0; i< toks.countTokens(); i++) {
				String token = toks.getToken(i);
				int idx = token.indexOf('=');
				// Rules without '=' are skipped rather than rejecting the request.
				if (idx == -1) {
					LoggingFW.log(LoggingFW.ERROR, this, "Binding rule: " + token + " is incorrect. Will ignore it");
					continue;
				}
				
				int opCode = Integer.parseInt((PatternUtil.findMatch(token, "[\\d]*")));
				
				String rightHandSide = token.substring(idx+1); //  skip the equal sign

				String bindingProperties[] = rightHandSide.split(",");
				int bindingCount = bindingProperties.length;
				for (String bindingProperty : bindingProperties) {
					// A property that is unset or not positive is never subtracted, so it keeps
					// the rule from rejecting anything.
					int port = AppConfig.getInstance().getIntValue(bindingProperty.trim(), -1);
					// bindingCount starts at the number of listed properties and drops once for
					// each one that names a positive port, applies to this operation's binding
					// type and differs from the request's port. For example,
					// "1=httpPort,httpsPort" with 8080 and 8443 rejects a type-1 request on 9090
					// (2 down to 0) but allows one on 8443 (count stays 1).
					if ((port > 0) && (opCode == opMap.getBindingType() )){
						if (request.getServerPort() != port) {
							bindingCount--;
						}
					}
				}
				// Reaching zero in any one rule rejects the request; rules for other binding types
				// never subtract and so never reach zero.
				if (bindingCount == 0) {
					return false;
				}
			}
		} catch (Throwable e) {
			// Any failure, such as a rule whose text does not parse as a number, ends the check
			// and allows the operation.
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to check operation binding: " + e.getMessage() );
		}
		
		return true;
	}
	
	/**
	 * Gets the status level of the specified operation
	 * 
	 * @param operation The operation that you want to know its status
	 * @return 1 if validation is skipped for the operation, 0 if it is not,
	 * or -1 if the operation cannot be found
	 */
	public final int getOperationStatus(String operation) {
		OperationMapping cm = (OperationMapping) operationMappings.get(operation);
		if ( cm == null) {
			return -1;
		}
		
		if (cm.isSkipValidation()) {
			return 1;

		}
	return 0;
	}
	
	/**
	 * Checks whether the given operation in strict mode or not
	 * 
	 * @param operation The name of the operation that we want to check its security parameters
	 * @return True if the operation information is strict
	 */
	public final boolean isStrict(String operation) {
		if (operation == null) {
			return false;
		}
		OperationMapping cm = (OperationMapping) operationMappings.get(operation);
		if ( cm == null) {
			return false;
		}
		return cm.isStrict();
	}

	    /**
		 * Loads the configuration files to obtain the mappings.
		 * Parses the WorkerMappings.xml
		 */
		private boolean loadConfig() {

			// First check and see if the mapping file exists. If it does not exist, do not do anything
			File file = new File(StaticConfig.getInstance().getConfigFolder(), "WorkerMappings.xml");

			if ( ! file.exists() ) {
				return false;
				}

			// Parse the xml file and load its content
			if (! readConfigFile(file) ) {
				return false;
				}
			
			try {
				// Get the root element, iterate over its child elements and store the content in a map
				Element root = document.getDocumentElement();
				NodeList children = root.getChildNodes();
			
				for (int i = 0; i < children.getLength(); i++) {
			
					Node child = children.item(i);
				
						if (child.getNodeType() == Node.ELEMENT_NODE) {

							Element config = (Element) child;
							
							if ( child.getNodeName().equals("requestMap")) {
					
								OperationMapping cm = new OperationMapping();
							
								cm.setClassName(config.getAttribute("class"));
								cm.setOperation(config.getAttribute("operation"));
								cm.setSecLevel(config.getAttribute("secLevel"));
								// A bindingType of 0 leaves the operation unrestricted by port.
								cm.setBindingType(Convert.toInt(config.getAttribute("bindingType"), 0));
								// Only "true", in any letter case, enables skipValidation or
								// strict; anything else means false.
								cm.setSkipValidation( config.getAttribute("skipValidation") != null && config.getAttribute("skipValidation").equalsIgnoreCase("true"));
								
								cm.setStrict(config.getAttribute("strict") != null && config.getAttribute("strict").equalsIgnoreCase("true"));


							
								// A later requestMap with the same operation replaces the earlier
								// one.
								operationMappings.put( cm.getOperation(), cm);
							
								
								} //  close if
							
												
							} //  close if
				
					} // close for
				
				} catch(Exception e) {
				// Mappings put before the failure stay in the map, but the registry and
				// ClientAppLoader are not given them.
				LoggingFW.log(LoggingFW.ERROR, "WorkerFactory", e.getMessage());
				return false;
				}
			
			// Hand the entire map to the registry and to the client application loader
			WorkerMappingRegistry.getInstance().setMappings(operationMappings);

			ClientAppLoader.getInstance().loadApps(operationMappings);
			
			return true;
			} // close method
	
	}
