/*
 * Handles the default page request: runs the startup checks, tries activation once, and shows an
 * error if activation is still needed afterwards. It then routes to an overridden operation chosen
 * by the worker's redirect check and setup state. In setup state 2, SerialValidator checks two
 * config values, and a result below 2 also deletes a file and reinitialises Brander.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.wefmanager.bean.Brander;
import com.velronia.wefmanager.util.ActivationManager;
import com.velronia.wefmanager.util.SerialValidator;
import com.velronia.wefmanager.util.StartupChecks;

import java.io.File;

/**
 * Class is responsible for taking the user to the default page. 
 */
public class Home extends MailHelper{

	/**
	 * Entry point.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean handle(){
		
		new StartupChecks();
		
		// Activate once if needed, then check again below.
		if( ActivationManager.getInstance().needsActivation()){
			ActivationManager am = ActivationManager.getInstance();
			
			am.activate();
		}
		
		// Checked again after activate() so that a failed activation stops the request here with
		// an error page; returning true marks the request as handled.
		if( ActivationManager.getInstance().needsActivation()){
			displayError("Error", GeneralUtil.unscramble(".dq`vsenr dgs kk`srmhdq qn sqnootr sb`smnB .cdhehcnl mdda du`g qn cdsotqqnb mdda du`g rdkhe dgs en dlnR - 013 qnqqD"));
			return true;
		}
		
		// A redirect takes priority over all setup-state routing.
		if( worker.needsRedirect(request)){
			worker.handleOverriddenOperation("mdh", request, response);
			return true;
		}
		
		if( worker.getSetupState()==1){
			worker.handleOverriddenOperation("explore", request, response);
		}else if( worker.getSetupState()==2){
			String primary = AppConfig.getInstance().getStringValue( GeneralUtil.unscramble("mr"), "");
			String secondary = AppConfig.getInstance().getStringValue( GeneralUtil.unscramble("xm`olnb"), "");
			int flag; SerialValidator sv;
			
			// flag is always assigned because validate runs first in the short-circuit chain, even
			// when primary turns out blank. A result of 0 or a blank primary picks "darji".
			if( (flag = (sv = new SerialValidator()).validate(primary, secondary))==0 || primary==null || primary.trim().length()==0){
				worker.handleOverriddenOperation("darji", request, response);
			}else{
				worker.handleOverriddenOperation("news", request, response);
			}
			
			// This is independent of the routing above; for example, flag 1 with a non-blank
			// primary goes to "news" and still deletes the file.
			if( flag < 2 ){
				// Below level 2: delete the file and reload the branding 
				String fileName = GeneralUtil.unscramble("sws.cm`qAlnsrtb/fmhcm`qa"); 
				File f = new File( fileName);
				f.delete();
				// Runs after the delete so the branding is rebuilt without that file.
				Brander.getInstance().init( true); 
			}
		}else{
			worker.handleOverriddenOperation("about", request, response);
		}
		
		return true;
	}
}
