<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><meta name="viewport" content="width=device-width, initial-scale=1"><title>Log in</title></head>
<body>
<% if (request.getAttribute("errorMsg") != null) { %><p>${requestScope.errorMsg}</p><% } %>
<form method="post" action="app">
	<input type="hidden" name="operation" value="login">
	<input type="text" name="login" placeholder="Login"><br>
	<input type="password" name="password" placeholder="Password"><br>
	<input type="submit" value="Log in">
</form>
</body>
</html>
