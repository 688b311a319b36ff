<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>Upload files</title></head>
<body>
<h2>Upload files</h2>
<p><b><%= h(request.getAttribute("infoMsg")) %></b></p>
<form method="post" enctype="multipart/form-data" action="app?operation=pubopp&id=<%= u(request.getAttribute("linkId")) %>&st=up">
<p><input type="file" name="file1" multiple></p>
<p>Comment (optional):<br><textarea name="comment" rows="4" cols="50"></textarea></p>
<p><input type="submit" value="Upload"></p>
</form>
</body>
</html>
