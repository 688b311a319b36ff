<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,com.velronia.sradef.metadata.ImageInfo,com.velronia.sradef.handler.FileUpload" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% String ft = (String) request.getAttribute("ft");
   String base = FileUpload.getUploadPath(ft, false, request); %>
<html>
<head><title>Files</title></head>
<body>
${requestScope.infoMessage}
<table border="1">
<tr><th>File</th><th>Size</th><th>Width</th><th>Height</th><th>Comment</th></tr>
<% for (Object o : (List) request.getAttribute("uploadedFiles")) { ImageInfo i = (ImageInfo) o; %>
<tr><td><a href="<%= base + i.getFileName() %>"><%= i.getFileName() %></a></td><td><%= i.getFileSize() %></td>
<td><%= i.getWidth() %></td><td><%= i.getHeight() %></td><td><%= h(i.getTag()) %></td></tr>
<% } %>
</table>
<p><a href="app?operation=fileUpload&amp;ft=<%= ft %>">Upload more</a></p>
</body>
</html>
