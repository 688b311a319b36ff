<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% String ft = (String) request.getAttribute("ft"), subdir = (String) request.getAttribute("subdir"); %>
<html>
<head><title>Upload</title></head>
<body>
<p>${requestScope.infoMsg}</p>
<form method="post" enctype="multipart/form-data"
	action="app?operation=fileUpload&amp;action=save&amp;ft=<%= u(ft) %>&amp;subdir=<%= u(subdir) %>">
	<p><input type="file" name="file"></p>
	<p><label>Comment <input type="text" name="comment"></label></p>
	<p><input type="submit" value="Upload"></p>
</form>
<p><a href="app?operation=fileList&amp;ft=<%= u(ft) %>">Uploaded files</a></p>
</body>
</html>
