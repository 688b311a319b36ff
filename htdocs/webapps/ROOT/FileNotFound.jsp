<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<% response.setStatus(404); %>
<html>
<head><title>Not found</title></head>
<body>
<h1>Not found</h1>
<p>The page you asked for does not exist.</p>
<p><a href="${requestScope.pageBase}app">Home</a></p>
</body>
</html>
