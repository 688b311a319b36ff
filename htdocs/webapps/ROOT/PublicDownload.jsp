<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% String id = (String) request.getAttribute("linkId"); List files = (List) request.getAttribute("files"); String zip = (String) request.getAttribute("zipName"); %>
<html>
<head><title>Download files</title></head>
<body>
<h2>Download files</h2>
<% if (h(request.getAttribute("recipientName")).length() > 0) { %><p>Hello <%= h(request.getAttribute("recipientName")) %>,</p><% } %>
<ul>
<% for (Object o : files) { String[] f = (String[]) o; %>
<li><a href="app?operation=pubopp&id=<%= u(id) %>&st=dl&fn=<%= u(f[0]) %>"><%= h(f[0]) %></a> (<%= f[1] %> bytes)</li>
<% } %>
</ul>
<% if (files.isEmpty()) { %><p>The files of this link are no longer available.</p><% } %>
<% if (zip != null) { %><p><a href="app?operation=pubopp&id=<%= u(id) %>&st=dl&fn=<%= u(zip) %>">All files as one zip (<%= h(zip) %>)</a></p><% } %>
</body>
</html>
