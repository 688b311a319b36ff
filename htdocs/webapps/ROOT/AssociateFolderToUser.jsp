<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Give <%= h(request.getParameter("ul")) %> access to a folder</h1>
<form method="post" action="app" id="af">
<input type="hidden" name="operation" value="mngUsers">
<input type="hidden" name="st" value="associateFolderToUser">
<input type="hidden" name="ul" value="<%= h(request.getParameter("ul")) %>">
<p>Shared folder, or the path of a folder: <input type="text" name="folderName" list="existingFolders" size="50">
<datalist id="existingFolders">${requestScope.existingFolders}</datalist></p>
<p>Or pick a folder on the server: <jsp:include page="FolderPicker.jsp"><jsp:param name="field" value="pickedFolder"/><jsp:param name="value" value=""/></jsp:include></p>
<p><label><input type="checkbox" name="read" value="1" checked> Read</label>
<label><input type="checkbox" name="write" value="1"> Write</label>
<label><input type="checkbox" name="includeFolders" value="1" checked> Include sub-folders</label></p>
<input type="submit" value="Add">
</form>
<script>document.getElementById("af").addEventListener("submit", function () {
	var f = this.elements; if (f["pickedFolder"] && f["pickedFolder"].value) f["folderName"].value = f["pickedFolder"].value; });</script>
<p><a href="app?operation=mngUsers">Back to users</a></p>
</body>
</html>
