package com.velronia.sradef.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.ant.PatternUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * This file renders EditorStyles.css. 
 *
 */
public class EditorCSS extends MailHelper{

	public EditorCSS(){
	}
	
	public static final String EDITOR_STYLE_FILENAME = "EditorStyles.css";
	
	public File getCssFileName(HttpServletRequest request){
		
		// A site with custom styles gets an editor style sheet generated from its styles.css
		String sCustomStyleCss 	= SiteManager.getInstance().getCustomStyleSheet(request); 
		String sBaseDir 		= "htdocs/webapps/ROOT/" + SiteManager.getInstance().getResourceFolder(request) + File.separator;
		String sStyleCss 		= sBaseDir + EDITOR_STYLE_FILENAME;
		File fCustomizedStyle	= new File(sStyleCss);
		
		
		if( fCustomizedStyle.exists() ){
			return fCustomizedStyle;
		}
		
		// May be the CSS file does not exists yet
		try{
			if( sCustomStyleCss != null && sCustomStyleCss.length() > 0 ){
				String theCustomizedStyle =  GeneralUtil.readFile( new File( sBaseDir + "styles.css" ) );
				theCustomizedStyle = modifyStyleSheet( theCustomizedStyle );
				CommonUtils.writeFile( fCustomizedStyle, theCustomizedStyle );
				return fCustomizedStyle;
			}
		}catch( IOException | VelroniaException ioexp ){LoggingFW.log(LoggingFW.ERROR, this, ioexp.getMessage(), ioexp );}
		
		// None found, use the default style
		sStyleCss = StaticConfig.getInstance().getConfigFolder() + EDITOR_STYLE_FILENAME;
		return new File(sStyleCss);
	}
	
	public boolean handle() {
		
		final File RF = getCssFileName(request);
		
		try{
			// Send the file over
			response.setContentType("text/css");
			displayText( GeneralUtil.readFile(RF) );
		}catch( FileNotFoundException fnfe ){
			LoggingFW.log(LoggingFW.ERROR, this, fnfe.getMessage() );
			displayText("h1{ color:Black;}");
		}catch( IOException ioexp ){
			LoggingFW.log(LoggingFW.ERROR, this, ioexp.getMessage() );
			displayText("h1{ color:Black;}");
		}
		return true;
	}

	public static void main(String p[]){
		EditorCSS mss = new EditorCSS();
		String s = null;
		
		try{
			s = GeneralUtil.fetchUrl("http://tomcat.apache.org/tomcat-5.5-doc/catalina/docs/api/stylesheet.css");
		} catch( VelroniaException t ) {
			t.printStackTrace();
			return;
		}
		
		s = mss.modifyStyleSheet( s );
		System.out.println( s );
	}
	

	/**
	 * Returns the given rule, perhaps the rule is overwritten to reflect 
	 * the background color as white
	 * 
	 * @param selector The selector, e.g. body, input
	 * @param ruleList All the rules that apply in this selector operation 
	 */
	private String buildRule( String selector, String ruleList ){
		if( PatternUtil.indexOf(selector, "\\bbody\\b" ) >= 0 ){ // Found
			CssDeclarationParser parser = new CssDeclarationParser( ruleList );
			StringBuffer sbRules = new StringBuffer();
			for(int i=0; i < parser.declarations.size(); i++) {
				if( ((CssDeclaration)parser.declarations.get(i)).name.equalsIgnoreCase("background-color") ) {
					sbRules.append( "background-color: White;\r\n" );
				} else {
					CssDeclaration r = (CssDeclaration)parser.declarations.get(i);
					sbRules.append( r.name + ": " + r.value + ";" ).append( "\r\n" );
				}
			}
			return selector + " {\r\n" + sbRules.toString() + "\r\n}\r\n";
		}
		return selector + " {\r\n" + ruleList + "\r\n}\r\n";
	}
	
	public String modifyStyleSheet( String theStyleString ){
		if( theStyleString == null ){
			return "";
		}
		StringBuffer sb = new StringBuffer(theStyleString.length());
		char[] carr = theStyleString.toCharArray();

		stripComments( carr );		
		
		int inbracket=0;
		StringBuffer selector = new StringBuffer();
		StringBuffer rule = new StringBuffer();
		for(int i=0; i < carr.length; i++){
			switch( carr[i] ){
			case '{':
				if( inbracket == 0 ){
					inbracket++;
				}
				break;
			case '}':
				if( inbracket == 1 ){ // We have the selector and rules
					inbracket--;
					sb.append( buildRule(selector.toString().trim(), rule.toString().trim() ) );
					selector.setLength(0);
					rule.setLength(0);
				}
				break;
			default:
				if( inbracket == 0 ){
					selector.append( carr[i] );
				}else if( inbracket == 1 ){
					rule.append( carr[i] );
				}
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Blanks out the comments in the style sheet
	 * 
	 * @param carr The character array for the style sheet, changed in place 
	 * @return The style sheet text free of all comments, wrong placement of comments may result 
	 *         in unpredictable behavior
	 */
	private static String stripComments( char[] carr ){
		// STATE 0: Waiting for '/' 
		// STATE 1: Waiting for '*' 
		// STATE 2: In comment, waiting for '*' 
		// STATE 3: End of comment waiting for /
		int state = 0;
		for(int i=0; i < carr.length; i++){
			switch( carr[i] ){
			case '/':
				if( state == 0 ){
					state = 1;
				}else if( state == 1 ){
					state = 0;
				}else if( state == 2 ){
					carr[i] = ' ';
				}else if( state == 3 ){
					state = 0;
					carr[i-1] = ' ';
					carr[i] = ' ';
				}
				break;
			case '*':
				if( state == 1 ){
					state = 2;
					carr[i-1] = ' ';
					carr[i] = ' ';
				}else if( state == 2 ){
					state = 3;
				}
				break;
			default:
				if( state == 1 ){
					state = 0;
				}else if( state == 2 ){
					carr[i] = ' ';
				}else if( state == 3 ){
					state = 2;
					carr[i-1] = ' ';
					carr[i] = ' ';
				}
				break;
			}
		}
		return new String( carr );
	}
	
}
