<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Setup: done</title></head>
<body>
<h1>Setup: done</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<p>The server is set up. Users reach it at:</p>
<p id="connUrl">${requestScope.connUrl}</p>
<% if (request.getAttribute("2ports") != null) { %><p>The server will also listen on port 80 after a restart.</p><% } %>
<p><a href="app">Log in as admin</a></p>
</body>
</html>
