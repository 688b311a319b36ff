<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%! static String h(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); } %>
<html>
<head><title>Upload files</title></head>
<body>
<h2>Upload files</h2>
<% if (request.getAttribute("infoMsg") != null) { %><p><b><%= h((String) request.getAttribute("infoMsg")) %></b></p><% } %>
<form method="post" enctype="multipart/form-data" action="app?operation=pubopp&id=<%= java.net.URLEncoder.encode((String) request.getAttribute("linkId"), "UTF-8") %>&st=up">
<p><input type="file" name="file1" multiple></p>
<p>Comment (optional):<br><textarea name="comment" rows="4" cols="50"></textarea></p>
<p><input type="submit" value="Upload"></p>
</form>
</body>
</html>
