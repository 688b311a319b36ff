<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>Setup: mail server</title></head>
<body>
<h1>Setup: mail server</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<p>The server sends mail through this SMTP server.</p>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="step5">
<p>SMTP server: <input type="text" name="smtpServerHost" value="<%= h(request.getAttribute("smtpServerHost")) %>"></p>
<p>Port: <input type="text" name="smtpServerPort" value="<%= request.getAttribute("smtpServerPort") == null ? "25" : h(request.getAttribute("smtpServerPort")) %>"></p>
<p>User: <input type="text" name="smtpUser" value="<%= h(request.getAttribute("smtpUser")) %>"></p>
<p>Password: <input type="password" name="smtpPassword"></p>
<% boolean tls = "true".equals(request.getAttribute("STARTTLSSupported")); %>
<p>Security: <select name="security"><option value="None" <%= tls ? "" : "selected" %>>None</option>
<option value="TLS" <%= tls ? "selected" : "" %>>STARTTLS</option><option value="SSL">SSL</option></select></p>
<input type="submit" value="Next"></form>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="stepSmtp"><input type="hidden" name="adminEmail" value="<%= h(com.velronia.sradef.config.AppConfig.getInstance().getStringValue("adminEmail")) %>">
<input type="submit" value="Detect the mail server again"></form>
</body>
</html>
