<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Setup: administrator password</title></head>
<body>
<h1>Setup: administrator password</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<p>The administrator logs in as <b>admin</b>.</p>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="step3">
<p>Password: <input type="password" name="password1" autocomplete="new-password"></p>
<p>Password again: <input type="password" name="password2" autocomplete="new-password"></p>
<p><label><input type="checkbox" name="restrictToLocalhost" value="localhost"> The administrator may log in from this computer only</label></p>
<input type="submit" value="Next"></form>
</body>
</html>
