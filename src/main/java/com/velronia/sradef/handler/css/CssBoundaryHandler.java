package com.velronia.sradef.handler.css;

import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.handler.EditorCSS;
import com.velronia.sradef.servlet.helper.MailHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;

/**
 * <p/>
 * Title: CssBoundaryHandler
 * </p>
 * <p/>
 * <p/>
 * Description: Adds or strips the CSS boundary blocks around page data coming from the
 * visual editor and sends the result back as XML.
 * </p>
 */
public final class CssBoundaryHandler extends MailHelper {

  private String buildCssBlock(String origin) {
    if (origin != null && origin.trim().length() != 0) {
      EditorCSS editorCss = new EditorCSS();
      File f = editorCss.getCssFileName(request);
      String css = "";
      if (f.exists()) {
        try {
          css = GeneralUtil.readFile(f);
        } catch (IOException e) {
          LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
          css = "";
        }
      }

      String cssBody = "<style>\r\n" + css + "\r\n</style>";
      return "<!-- CSSBoundary2Start -->" + cssBody + "\r\n <!-- CSSBoundary2End -->";
    } else {
      return "<!-- CSSBoundary2Start --><link rel=\"stylesheet\" type=\"text/css\" href=\"/app?operation=editorCss\" />\r\n\r\n<!-- CSSBoundary2End -->";
    }
  }

  /**
   * Builds "scheme://host" from the current request.
   */
  private String buildOrigin() {
    String scheme;
    if (request.getScheme().toLowerCase().startsWith("https"))
      scheme = "https";
    else
      scheme = "http";
    return scheme + "://" + request.getHeader("host");
  }

  /**
   * Main entry point. Reads the form parameters off {@code request}; for Firefox and IE the
   * boundary blocks are added (r2f is "true") or stripped, and the result is written to the
   * response.
   */
  @Override
  public final boolean handle() {
    String siteName;
    String body;
    String content;
    String cssFlag;

    siteName = request.getParameter("siteName");
    cssFlag = request.getParameter("r2f");
    body = request.getParameter("data");

    if (siteName == null || cssFlag == null || body == null) {
      sendResponse("A required is missing.");
      return true;
    }

    if (siteName.equalsIgnoreCase("RootDir"))
      siteName = "";

    String userAgent = request.getHeader("user-agent");
    boolean browserRepairEligible = userAgent != null && (userAgent.toLowerCase().indexOf("firefox") > 0 || userAgent.toLowerCase().indexOf("msie") > 0);

    if (browserRepairEligible) {
      String originUrl = buildOrigin();
      StringBuilder builder = new StringBuilder();
      if (cssFlag.equals("true")) {
        if (originUrl != null && originUrl.trim().length() != 0)
          builder.append("<!-- CSSBoundaryStart -->").append("\r\n").append("<base href=\"").append(originUrl).append("\" >").append("\r\n").append(" <!-- CSSBoundaryEnd -->");
        builder.append(body).append(buildCssBlock(originUrl));
        content = builder.toString();
        LoggingFW.log(LoggingFW.DEBUG, this, content);
      } else {
        content = stripCssBoundaries(body);
      }
    } else {
      content = body;
    }

    sendResponse(content);
    return true;
  }

  /**
   * Strips both the base-href and the stylesheet CSS boundary blocks from {@code data}.
   *
   * @param data raw response body
   * @return the body without any boundary blocks
   */
  public static String stripCssBoundaries(String data) {
    int start;
    int end;
    String head;
    String tail;

    // 23 is the length of "<!-- CSSBoundaryEnd -->"
    start = data.indexOf("<!-- CSSBoundaryStart -->");
    end = data.indexOf("<!-- CSSBoundaryEnd -->") + 23;
    if (start <= 0 && end > 23) {
      data = data.substring(end);
    } else {
      if (start > 0 && end > 23 + 2) {
        head = data.substring(0, start);
        tail = data.substring(end);
        data = head + tail;
      }
    }

    // 24 is the length of "<!-- CSSBoundary2End -->"
    start = data.indexOf("<!-- CSSBoundary2Start -->");
    end = data.indexOf("<!-- CSSBoundary2End -->") + 24;
    if (start <= 0 && end > 24) {
      data = data.substring(end);
    } else {
      if (start > 0 && end > 24 + 2) {
        head = data.substring(0, start);
        tail = data.substring(end);
        data = head + tail;
      }
    }

    return data;
  }

  private void sendResponse(String content) {
    response.setContentType("text/xml");
    try {
      ServletOutputStream out = response.getOutputStream();
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "ISO-8859-1"));
      LoggingFW.log(LoggingFW.DEBUG, this, "Sending " + content);

      pw.println("<?xml version=\"1.0\" encoding=\"CP819\" ?>");
      pw.println("");
      pw.println("<modifiedAnswer>");
      pw.println("<pageData><![CDATA[" + content.replace("]]>", "]]]]><![CDATA[>") + "]]></pageData>");
      pw.println("</modifiedAnswer>");
      pw.flush();
    } catch (IOException ioe) {
      LoggingFW.log(LoggingFW.ERROR, this, ioe.getMessage());
    }
  }
}
