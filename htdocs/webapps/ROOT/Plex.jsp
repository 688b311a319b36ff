<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,com.velronia.wefmanager.users.UserHolder" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% boolean on = "true".equalsIgnoreCase(String.valueOf(request.getAttribute("enablePublicLinks"))); %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Public link exceptions</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<p>Public links are <%= on ? "on" : "off" %> for users. These users are the exception: they <%= on ? "cannot" : "can" %> make public links.</p>
<ul id="users">
<% for (UserHolder uh : (List<UserHolder>) request.getAttribute("users")) { %>
<li><%= h(uh.getLogin()) %> <a href="app?operation=advConfig&st=delPlex&login=<%= u(uh.getLogin()) %>">Remove</a></li>
<% } %>
</ul>
<form method="post" action="app"><input type="hidden" name="operation" value="advConfig"><input type="hidden" name="st" value="addPlex">
Login: <input type="text" name="login"> <input type="submit" value="Add"></form>
<p><a href="app?operation=advConfig">Advanced configuration</a></p>
</body>
</html>
