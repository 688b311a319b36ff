<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Administration</h1>
<ul>
<li><a href="app?operation=config&st=main">Configuration</a></li>
<li><a href="app?operation=advConfig">Advanced configuration</a></li>
<li><a href="app?operation=mngUsers">Users</a></li>
<li><a href="app?operation=tfa">Two-factor authentication</a></li>
<li><a href="app?operation=publicLinks">Public links</a></li>
<li><a href="app?operation=troubleshoot">Troubleshoot</a></li>
<li><a href="app?operation=checkVersion">Check for a new version</a></li>
<li><a href="app?operation=darji">Licence</a></li>
<li><a href="app?operation=explore">File explorer</a></li>
</ul>
<h2>Shared folders</h2>
<ul id="sharedFolderList">
<% for (String f : (List<String>) request.getAttribute("sharedFolderList")) { %><li><%= h(f) %></li><% } %>
</ul>
</body>
</html>
