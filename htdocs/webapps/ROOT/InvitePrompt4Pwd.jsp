<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>Create your account</title></head>
<body>
<h1>Create your account</h1>
<p>Login: <b><%= h(session.getAttribute("NewUserId")) %></b></p>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error">${requestScope.errorMsg}</p><% } %>
<form method="post" action="app">
<input type="hidden" name="operation" value="invite">
<input type="hidden" name="st" value="ca">
<p>Your name: <input type="text" name="uName"></p>
<p>Password: <input type="password" name="pwd1" autocomplete="new-password"></p>
<p>Password again: <input type="password" name="pwd2" autocomplete="new-password"></p>
<input type="submit" value="Create">
</form>
</body>
</html>
