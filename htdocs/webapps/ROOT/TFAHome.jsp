<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% boolean totp = "totp".equals(request.getAttribute("2faType")); boolean mandatory = "true".equals(request.getAttribute("tfaMandatory")); %>
<html>
<head><title>Two-factor authentication</title></head>
<body>
<h1>Two-factor authentication for <%= h(request.getAttribute("loggedInUser")) %></h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error">${requestScope.errorMsg}</p><% } %>
<% if (request.getAttribute("infoMsg") != null) { %><p class="info">${requestScope.infoMsg}</p><% } %>
<form method="post" action="app">
<input type="hidden" name="operation" value="tfa">
<input type="hidden" name="st" value="save">
<p><label><input type="checkbox" name="enabled2TF" value="true" <%= "true".equals(request.getAttribute("enabled2TF")) ? "checked" : "" %> <%= mandatory ? "disabled" : "" %>>
Ask for a second factor when I log in</label><%= mandatory ? " (required by the administrator)" : "" %></p>
<p><label><input type="radio" name="tfaType" value="email" <%= totp ? "" : "checked" %>> Code sent by email to</label>
<input type="text" name="email" value="<%= totp ? "" : h(request.getAttribute("2faData")) %>"></p>
<p><label><input type="radio" name="tfaType" value="totp" <%= totp ? "checked" : "" %>> Code from an authenticator app</label>
<% if (totp) { %>(<a href="app?operation=tfa&st=dqc">show the QR code</a>)<% } %></p>
<input type="submit" value="Save">
</form>
<p><a href="app">Home</a> | <a href="app?operation=tfa&st=aao">Administrator options</a></p>
</body>
</html>
