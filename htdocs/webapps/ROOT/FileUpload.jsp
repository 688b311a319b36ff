<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.net.URLEncoder" %>
<% String ft = (String) request.getAttribute("ft"), subdir = (String) request.getAttribute("subdir"); %>
<html>
<head><title>Upload</title></head>
<body>
<p>${requestScope.infoMsg}</p>
<form method="post" enctype="multipart/form-data"
	action="app?operation=fileUpload&amp;action=save&amp;ft=<%= URLEncoder.encode(ft, "UTF-8") %>&amp;subdir=<%= URLEncoder.encode(subdir, "UTF-8") %>">
	<p><input type="file" name="file"></p>
	<p><label>Comment <input type="text" name="comment"></label></p>
	<p><input type="submit" value="Upload"></p>
</form>
<p><a href="app?operation=fileList&amp;ft=<%= URLEncoder.encode(ft, "UTF-8") %>">Uploaded files</a></p>
</body>
</html>
