package com.velronia.sradef.handler.css;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.AppConfig;
import com.velronia.sradef.template.TemplateInfo;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p/>
 * Title: TemplateSyncer
 * </p>
 * <p/>
 * <p/>
 * Description: Synchronizer used to fetch the template index from a remote (or local) XML
 * source. Parsing logic delegates to {@link com.velronia.commons.util.xml.XmlConfigReader}.
 * </p>
 */
public final class TemplateSyncer extends com.velronia.commons.util.xml.XmlConfigReader {

  /**
   * Reads the layout XML from {@code fileName}, appending header, footer, center body and
   * meta data to the given buffers and each resource to the resources list.
   */
  public final void loadLayout(String fileName,
                               StringBuffer headerSb,
                               StringBuffer footerSb,
                               StringBuffer centerBodySb,
                               StringBuffer metaSb,
                               List resourcesList) {
    if (!readConfigFile(fileName))
      LoggingFW.log(LoggingFW.ERROR, this, "Unable to read categories from the primary server.");

    headerSb.append(getEmbeddedNodeValue("header"));
    footerSb.append(getEmbeddedNodeValue("footer"));
    centerBodySb.append(getEmbeddedNodeValue("centerBody"));
    metaSb.append(getEmbeddedNodeValue("metaData"));

    // Loop through each resource
    Node resources = goDeepAndGetElementNode("resources", 3);
    NodeList nodeList = resources.getChildNodes();
    for (int k = 0; k < nodeList.getLength(); k++) {
      // Get the file
      Node node = nodeList.item(k);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        resourcesList.add(getEmbeddedNodeValue(node));
      }
    }
  }

  public static String getSyncServerUrl() {
    String host;
    String port;

    host = AppConfig.getInstance().getStringValue("syncServer", "");
    if (host.length() == 0)
      return null;

    port = AppConfig.getInstance().getStringValue("syncServerPort", "");
    if (port.length() > 0)
      host += ":" + port;
    return "http://" + host + "/";
  }

  /**
   * Loads the template catalogue index from the configured sync server and adds each
   * template to {@code templateList}. Returns {@code false} if the index could not be
   * fetched or read.
   */
  public final boolean loadRemoteTemplates(List templateList) {
    String xml;

    try {
      xml = GeneralUtil.fetchUrl(getSyncServerUrl() + "app?operation=wsSiteSync&st=templatelist");
    } catch (VelroniaException e) {
      LoggingFW.log(LoggingFW.ERROR, this, e.getMessage(), e);
      return false;
    }

    if (!readConfig(xml)) {
      LoggingFW.log(LoggingFW.ERROR, this, "Unable to read categories from the primary server.");
      return false;
    }


    // Parse the XML
    Node node;
    TemplateInfo ti;
    Element doc = document.getDocumentElement();
    NodeList nodeList = doc.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {

      // Get the node
      node = nodeList.item(i);
      if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("template"))
        continue;

      ti = new TemplateInfo();
      ti.setLocal(false);
      ti.setCategory(getEmbeddedNodeValue(node, "category"));
      ti.setSubcategory(getEmbeddedNodeValue(node, "subcat"));
      ti.setName(getEmbeddedNodeValue(node, "name"));
      ti.setDirectory(new File(getEmbeddedNodeValue(node, "dirName")));
      templateList.add(ti);
      LoggingFW.log(LoggingFW.DEBUG, this, "Loading " + ti.getDisplayName() + " from remote server.");
    }

    return true;
  }
}
