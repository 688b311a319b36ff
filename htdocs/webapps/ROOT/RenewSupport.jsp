<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Renew support</title></head>
<body>
<h1>A new version is available</h1>
<p>Your support period has ended. Renew it to get the new version.</p>
<form method="get" action="${requestScope.faction}"><input type="submit" value="Renew support"></form>
<p><a href="app">Home</a></p>
</body>
</html>
