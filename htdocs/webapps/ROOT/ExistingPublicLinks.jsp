<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.velronia.wefmanager.bean.ExistingPublicLinkBean" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<%! static String d(long ms) { return ms >= 9999999999999L ? "Never" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)); } %>
<html>
<head><title>Existing Public Links</title></head>
<body>
<h2>Existing Public Links</h2>
<% List links = (List) request.getAttribute("existingLinks");
   String lun = (String) request.getAttribute("lun");
   int shown = 0; %>
<table border="1" cellpadding="4">
<tr><th>Type</th><th>Created by</th><th>Recipient</th><th>Created</th><th>Expires</th><th>Notify</th><th>Internet link</th><th>Local link</th><th></th></tr>
<% if (links != null) for (Object o : links) { ExistingPublicLinkBean b = (ExistingPublicLinkBean) o;
     if (lun != null && !lun.equalsIgnoreCase(b.getCreator())) continue; shown++; %>
<tr><td><%= b.isUpload() ? "Upload" : "Download" %></td><td><%= h(b.getCreator()) %></td>
<td><%= h(b.getRecipientName()) %> <%= h(b.getRecipientEmail()) %></td><td><%= d(b.getCreationDate()) %></td><td><%= d(b.getExpirationDate()) %></td>
<td><%= b.isNotify() ? "Yes" : "No" %></td><td><% if (b.getInternetAnchor().length() > 0) { %><a href="<%= h(b.getInternetAnchor()) %>">open</a><% } else { %>unknown public address<% } %></td><td><a href="<%= h(b.getLocalAnchor()) %>">open</a></td>
<td><a href="app?operation=publicLinks&st=removeLink&id=<%= h(b.getLinkId()) %>">Remove</a></td></tr>
<% } %>
</table>
<% if (shown == 0) { %><p>There are no public links.</p><% } %>
<p><a href="app">Home</a></p>
</body>
</html>
