<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Login code</title></head>
<body>
<h1>Login code</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error">${requestScope.errorMsg}</p><% } %>
<p><%= "totp".equals(request.getAttribute("2faType")) ? "Enter the code your authenticator app shows." : "Enter the code that was sent to you." %></p>
<form method="post" action="app">
	<input type="hidden" name="operation" value="login">
	<input type="hidden" name="st" value="tfa">
	<p><label>Code <input type="text" name="pin" autocomplete="off" autofocus></label></p>
	<p><input type="submit" value="Continue"></p>
</form>
</body>
</html>
