<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Setup: administrator's email</title></head>
<body>
<h1>Setup: administrator's email</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="step4">
<p>Email address: <input type="text" name="adminEmail"></p>
<p><label><input type="checkbox" name="skipAutoConf" value="1"> Use the first mail server of the domain without testing it</label></p>
<input type="submit" value="Next"></form>
</body>
</html>
