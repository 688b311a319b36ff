<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.velronia.sradef.config.AppConfig" %>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error">${requestScope.errorMsg}</p><% } %>
<form method="post" action="app" autocomplete="<%= System.getProperty("set.login.autocomplete", "off") %>">
	<input type="hidden" name="operation" value="login">
	<p><label>Login <input type="text" name="login" autofocus></label></p>
	<p><label>Password <input type="password" name="password"></label></p>
	<p><input type="submit" value="Log in"></p>
</form>
<% if (!AppConfig.getInstance().getBooleanValue("InitialSetupComplete")) { %>
<p>First start: <a href="app?operation=setup">set up the server</a>.</p>
<% } %>
</body>
</html>
