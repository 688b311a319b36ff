<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,com.velronia.wefmanager.users.UserHolder" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<% String filter = (String) request.getAttribute("filter"); boolean tfa = "1".equals(request.getAttribute("dispL2fa")); %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Users</h1>
<% if (request.getAttribute("errorMessage") != null) { %><div class="error">${requestScope.errorMessage}</div><% } %>
<form method="get" action="app">
<input type="hidden" name="operation" value="mngUsers">
Filter: <input type="text" name="filter" value="<%= h(filter) %>"> <input type="submit" value="Filter">
</form>
<p><a href="app?operation=mngUsers&st=addUser">Add a user</a> |
<a href="app?operation=mngUsers&st=assignHomeDir">Give every user a home folder</a> |
<a href="app?operation=mngUsers&st=quota">Quotas</a> |
<a href="app?operation=config">Configuration</a></p>
<table border="1" cellpadding="4">
<tr><th>Login</th><th>Name</th><th>Email</th><th>Home folder</th><th>Folders</th><% if (tfa) { %><th>2FA</th><% } %><th></th></tr>
<% for (UserHolder uh : (List<UserHolder>) request.getAttribute("users")) {
	if (!uh.matches(filter)) continue;
	String ul = u(uh.getLogin()); %>
<tr>
<td class="login"><%= h(uh.getLogin()) %></td>
<td><%= h(uh.getFullName()) %></td>
<td><%= h(uh.getEmail()) %></td>
<td><%= h(uh.getHomePath()) %></td>
<td><%= uh.getFolderMappingForHtml(response) %><br><a href="app?operation=mngUsers&st=addFolderToUser&ul=<%= ul %>">Add a folder</a></td>
<% if (tfa) { int s = uh.getTFAStatusInt(); %>
<td><%= uh.getTFAStatus() %>
<% if (s == 1) { %><a href="app?operation=mngUsers&st=d2fa&ul=<%= ul %>">Suspend</a><% } else if (s == -1) { %><a href="app?operation=mngUsers&st=e2fa&ul=<%= ul %>">Resume</a><% } %></td>
<% } %>
<td><a href="app?operation=mngUsers&st=modifyUser&ul=<%= ul %>">Modify</a>
| <a href="app?operation=mngUsers&st=loginUrl&ul=<%= ul %>">Login URL</a>
| <a href="app?operation=mngUsers&st=removeUser&ul=<%= ul %>" onclick="return confirm('Remove this user?')">Remove</a></td>
</tr>
<% } %>
</table>
</body>
</html>
