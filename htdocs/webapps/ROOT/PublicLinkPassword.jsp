<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Password required</title></head>
<body>
<h2>This link is protected by a password</h2>
<% if (request.getAttribute("errorMsg") != null) { %><p style="color:red"><%= request.getAttribute("errorMsg") %></p><% } %>
<form method="post" action="app">
<input type="hidden" name="operation" value="pubopp">
<input type="hidden" name="id" value="<%= ((String) request.getAttribute("linkId")).replace("\"", "") %>">
<p>Password: <input type="password" name="pwd"> <input type="submit" value="Open"></p>
</form>
</body>
</html>
