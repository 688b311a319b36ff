/*
 * Sends a local file to a SynaMan server over HTTP and turns the reply into a CommResult. sendFile
 * wraps exchangeFile so that any thrown error becomes an ERROR result with a message. exchangeFile
 * writes a request XML, the file length and the file bytes in that order. It reads a reply only
 * from a 2xx response sent by server build 1467 or later. parseResponse maps the reply's return
 * code to a state, and a MODIFIED reply is followed by a mail file that is saved to a temp file.
 */
package com.velronia.commons.integration.synaman;

import com.velronia.commons.net.ConnectionManager;
import com.velronia.commons.net.mail.MailFile;
import com.velronia.commons.util.FileUtil;
import com.velronia.commons.util.TempFileManager;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.commons.util.xml.XmlReader;
import com.velronia.commons.util.xml.XmlBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * <p>Title: SynaMan client</p>
 *
 * <p>Description: This class is a client side component that talks to a SynaMan server to
 * transfer mail files</p>
 *
 * IP addresses that can communicate with SynaMan must be specified in SynaMan's configuration.
 */

public final class SynaManCommunication {
  /**
   * Failures come back as results in ERROR state rather than as exceptions, so callers check the
   * state instead of catching.
   */
  public final CommResult sendFile( String serverUrl, File file, String senderIp) {
    CommResult result = null;
    try{
      result = exchangeFile( serverUrl, file, senderIp);
    }catch( MalformedURLException mue){
      result = new CommResult();
      result.setState( CommResult.CommResultState.ERROR);
      result.setMessage( "Server URL is incorrect. " + serverUrl + ". Error: " + mue.getMessage());
    }catch( IOException ioe){
      result = new CommResult();
      result.setState( CommResult.CommResultState.ERROR);
      result.setMessage( "Unable to connect to " + serverUrl + " due to a network error. Error: " + ioe.getMessage());

    }catch( Throwable t){
      result = new CommResult();
      result.setState( CommResult.CommResultState.ERROR);
      result.setMessage( "Unable to connect to " + serverUrl + " due to an error: " + t.getMessage());
    }
    return result;
  }

  private CommResult exchangeFile( String serverUrl, File file, String senderIp) throws IOException{
    CommResult result = null;
    String url = serverUrl + "/app?operation=xc";
    ConnectionManager manager = new ConnectionManager();
    HttpURLConnection conection = manager.openConnection( url, 1);
    try{
      // The timeout only applies to a connection not yet made, so it has to be set before
      // getOutputStream connects.
      conection.setConnectTimeout( 5000);

      OutputStream os = conection.getOutputStream();

      // Send the request over
      String xml = buildRequestXml( senderIp);
      DataOutputStream dos = new DataOutputStream( os);
      // writeUTF prefixes the XML with a two-byte length, so its encoded size must stay under
      // 65536 bytes. An eight-byte length and the raw bytes follow. DataOutputStream does not
      // buffer, so writing the file straight to os keeps this order.
      dos.writeUTF( xml);
      dos.writeLong( file.length());
      FileUtil.copyFileToStream( file, os);

      int responseCode = conection.getResponseCode();
      String strVersion = conection.getHeaderField( "X-SynaManBuild");

      // The version stays 0 when the header is absent or not a number, and that sends control to
      // the error branch.
      int version = 0;
      if( strVersion != null){
        try{
          version = Integer.parseInt( strVersion);
        }catch( NumberFormatException nfe){
          LoggingFW.log( LoggingFW.ERROR, this, "Invalid build number returned");
        }
      }

      // parseResponse() is not supported by SynaMan builds before 1467
      if( version >= 1467 && responseCode >= 200 && responseCode < 300) {
        InputStream is = conection.getInputStream();
        DataInputStream dis = new DataInputStream(is);

        // =========== Read request file length and contents if a file is sent
        result = parseResponse(dis.readUTF());
        // Only a MODIFIED reply carries an eight-byte size followed by that many bytes of mail
        // data.
        if (result.getState() == CommResult.CommResultState.MODIFIED) {
          long emailSize = dis.readLong();

          File outFile = TempFileManager.getInstance().createTempFile(null, true, null);
          FileUtil.copyStreamToFile( outFile, emailSize, is);
          MailFile emailFile = new MailFile( outFile);
          emailFile.removeHeader( "DKIM-Signature");
          // The temp path is reused: it is deleted and rewritten with the contents that lack the
          // DKIM-Signature header, and that file is handed to the caller.
          outFile.delete();
          FileUtil.writeFile( outFile, emailFile.getContents());
          result.setFile( outFile);
        }
      } else {
        result = new CommResult();
        result.setState(CommResult.CommResultState.ERROR);

        // 401 is checked first, so an unauthorized caller gets that message whatever the build.
        // For example, a 500 from build 1500 gets the response-code message.
        if (responseCode == 401) {
          result.setMessage("This Xeams server is not authorized. Ensure you have added Xeams' IP address in SynaMan's configuration");
        } else if ( version == 0) {
          result.setMessage("Server returned an invalid response. Ensure you are connecting to SynaMan build number 1467 or higher");
        } else if (responseCode >= 300) {
          result.setMessage("Invalid response code returned from server. " + responseCode + ". URL: " + url);
        }
      }
      return result;
    }finally{
      // Runs on every exit, including a thrown IOException, so the connection is always released.
      conection.disconnect();
    }
  }

  /**
   * Parse the XML response and extract its field values
   *
   * @return a Synaman result object
   */
  private CommResult parseResponse( String xml){
    XmlReader v = new XmlReader( xml);

    String returnCode = v.getValue( "ReturnCode");
    String emailSize = v.getValue( "MinEmailSize");

    CommResult result = new CommResult();

    // A missing code becomes empty and, like any value other than 1, 2 or 3, maps to ERROR.
    returnCode = returnCode == null? "" : returnCode;
    if( returnCode.equals( "1")){
      result.setState( CommResult.CommResultState.MODIFIED);
    }else if( returnCode.equals( "2")){
      result.setState( CommResult.CommResultState.NO_CHANGE);
    }else if( returnCode.equals( "3")){
      result.setState( CommResult.CommResultState.NO_LICENSE);
    }else{
      result.setState( CommResult.CommResultState.ERROR);
    }
    try{
      // A missing MinEmailSize makes parseLong(null) throw, so both absent and non-numeric values
      // end as -1.
      result.setMinEmailSize( Long.parseLong( emailSize));
    }catch( Exception e){
      LoggingFW.log( LoggingFW.ERROR, this, "MinEmailSize could not be parsed from XML response. " + xml);
      result.setMinEmailSize( -1L);
    }

    return result;
  }

  /**
   * Build request XML holding the IP address of this machine
   *
   * @param senderIp a String
   * @return a String
   */
  private static String buildRequestXml( String senderIp){
    XmlBuilder xml = new XmlBuilder( "SynaManRequest");
    xml.addElement( "SenderIP", senderIp);
    try{
      return xml.toXml();
    }catch( IOException e){
      // If serialization fails, an empty request string is sent.
      return "";
    }
  }
}
