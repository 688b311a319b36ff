<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>Setup: home folders</title></head>
<body>
<h1>Setup: home folders</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="saveHomeDomain">
<p>Each user gets a home folder below this folder:<br><input type="text" name="homeFolder" size="50" value="<%= h(request.getAttribute("suggestedHome")) %>"></p>
<p>Or pick it on the server (administrator's session): <jsp:include page="FolderPicker.jsp"><jsp:param name="field" value="pickedHome"/><jsp:param name="value" value=""/></jsp:include></p>
<p>Host name or address by which users reach this server from the Internet (optional): <input type="text" name="preHostName"></p>
<input type="submit" value="Next"></form>
<script>document.forms[0].addEventListener("submit", function () {
	var f = this.elements; if (f["pickedHome"] && f["pickedHome"].value) f["homeFolder"].value = f["pickedHome"].value; });</script>
</body>
</html>
