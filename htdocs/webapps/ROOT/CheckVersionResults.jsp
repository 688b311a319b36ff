<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Check for a new version</title></head>
<body>
<h1>Check for a new version</h1>
<p>This is version <%= com.velronia.sradef.util.VersionManager.getInstance().getVersion() %>.</p>
<% if ("yes".equals(request.getAttribute("isAvailable"))) { %>
<p id="result">A new version is available.</p>
<% } else { %>
<p id="result">You are using the latest version.</p>
<% } %>
<p><a href="app?operation=about">About</a> | <a href="app">Home</a></p>
</body>
</html>
