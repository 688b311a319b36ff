<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Setup: welcome</title></head>
<body>
<h1>Setup: welcome</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<p>This wizard sets the administrator's password, the mail server, the users' home folder and the network.</p>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="step2"><input type="submit" value="Start"></form>
</body>
</html>
