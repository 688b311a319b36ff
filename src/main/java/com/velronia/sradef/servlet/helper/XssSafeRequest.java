/*
 * Wraps a request so that values read through getParameter and getParameterValues come back with
 * HTML special characters replaced by entities. It logs a warning showing both forms whenever a
 * value changes.
 */
package com.velronia.sradef.servlet.helper;

import com.velronia.commons.util.logging.LoggingFW;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public final class XssSafeRequest extends HttpServletRequestWrapper {

	public XssSafeRequest(HttpServletRequest req) {
		super(req);
	}

	/**
	 * Encoding only runs when a < or > is present. A value such as a&b passes unchanged, while
	 * a<b&c becomes a&lt;b&amp;c.
	 */
	private String encodeHtml(String value) {
		
		if( value == null ){
			return null;
		}
		
		// - Only encode when a < or > symbol is present
		if( value.indexOf('<') == -1 && value.indexOf('>') == -1 ){
			return value;
		}

		// ------------------------------------------
		// Get all the characters, and escape the dodgy ones
		// ------------------------------------------
		StringBuffer sb = new StringBuffer( value.length() + 20 );
		char[] ca = value.toCharArray();
		for( int i=0; i<ca.length; i++ ){
			
			switch( ca[i] ){			
				case '>':
					sb.append("&gt;");
					break;
					
				case '<':
					sb.append("&lt;");
					break;

				case '"':
					sb.append("&quot;");
					break;

				case '&':
					sb.append("&amp;");
					break;

				default:
					sb.append(ca[i]);
					break;
			}
		}
		
		LoggingFW.log(LoggingFW.WARN, this, "HTML tags have been encoded to prevent XSS attack. Original: " + value + ", Modified: " + sb.toString() );
		
		return sb.toString();
	}

	public final String getParameter(String name) {

		return encodeHtml(super.getParameter(name));
	}

	public final String[] getParameterValues(String name) {

		String[] values = super.getParameterValues(name);

		if (values == null) {
			return null;
		}

		for (int i = 0; i < values.length; i++) {

			// Each element is replaced by its encoded form, and null elements stay null.
			values[i] = encodeHtml(values[i]);
		}

		return values;
	}
}
