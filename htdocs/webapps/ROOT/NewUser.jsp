<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% boolean modify = "true".equals(request.getAttribute("modifyUser")); %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1><%= modify ? "Modify user" : "New user" %></h1>
<form method="post" action="app">
<input type="hidden" name="operation" value="mngUsers">
<input type="hidden" name="st" value="saveUser">
<input type="hidden" name="modifyUser" value="<%= modify %>">
<% if (modify) { %><input type="hidden" name="oldLogin" value="<%= h(request.getAttribute("oldLogin")) %>"><% } %>
<table>
<tr><td>Full name</td><td><input type="text" name="fullName" value="<%= h(request.getAttribute("fullName")) %>"></td></tr>
<tr><td>Login</td><td><input type="text" name="login" value="<%= h(request.getAttribute("login")) %>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password" autocomplete="new-password"><%= modify ? " (blank keeps the current password)" : "" %></td></tr>
<tr><td>Email</td><td><input type="text" name="email" value="<%= "true".equals(request.getAttribute("emailAndLoginAreSame")) ? "" : h(request.getAttribute("email")) %>"> (blank if the login is the email address)</td></tr>
<tr><td>Home folder</td><td><input type="text" name="homePath" size="50" value="<%= h(request.getAttribute("homePath")) %>"><%= modify ? "" : " (made under the home root when one is configured)" %></td></tr>
<tr><td>Quota (bytes, 0 for none)</td><td><input type="text" name="quota" value="<%= request.getAttribute("quota") == null ? "0" : h(request.getAttribute("quota")) %>"></td></tr>
<% if ("true".equals(request.getAttribute("showEB"))) { %>
<tr><td>Basic explorer by default</td><td><input type="checkbox" name="bt" value="1" <%= request.getAttribute("bt") == null ? "" : request.getAttribute("bt") %>></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
<p><a href="app?operation=mngUsers">Back to users</a></p>
</body>
</html>
