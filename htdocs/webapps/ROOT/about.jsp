<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%
	int lt = com.velronia.wefmanager.bean.LicBean.getInstance().getLicType();
	String ltText = lt >= 3 ? "Enterprise" : lt == 2 ? "Professional" : "Unlicensed";
%>
<html>
<head><title>About</title></head>
<body>
<h1><%= com.velronia.wefmanager.bean.Brander.getInstance().getExplorerTitle() %></h1>
<p>Version: <span id="version"><%= com.velronia.sradef.util.VersionManager.getInstance().getVersion() %></span></p>
<p>Licence type: <span id="licType"><%= lt %> (<%= ltText %>)</span></p>
<p><a href="app?operation=checkVersion">Check for a new version</a> | <a href="app?operation=news">News</a>
| <a href="app?operation=darji">Purchase</a> | <a href="app?operation=troubleshoot">Troubleshoot</a>
| <a href="app">Home</a></p>
</body>
</html>
