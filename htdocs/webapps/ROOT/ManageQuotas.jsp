<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,com.velronia.wefmanager.users.UserHolder" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>User quotas</h1>
<form method="post" action="app"><input type="hidden" name="operation" value="mngUsers"><input type="hidden" name="st" value="dq">
Default quota of new home folders (bytes): <input type="text" name="defQuota" value="<%= h(request.getAttribute("defQuota")) %>"> <input type="submit" value="Save"></form>
<form method="post" action="app"><input type="hidden" name="operation" value="mngUsers"><input type="hidden" name="st" value="aq">
Give every user the quota (bytes): <input type="text" name="assignQuota"> <input type="submit" value="Assign"></form>
<form method="post" action="app"><input type="hidden" name="operation" value="mngUsers"><input type="hidden" name="st" value="qAction">
When a user is over quota: <select name="qaValue">
<option value="1" ${requestScope.qa_error}>Refuse the upload</option>
<option value="2" ${requestScope.qa_errorNAlert}>Refuse the upload and alert</option>
<option value="3" ${requestScope.qa_alert}>Alert only</option>
</select> <input type="submit" value="Save"></form>
<table border="1" cellpadding="4">
<tr><th>Login</th><th>Quota</th><th>Used</th><th></th></tr>
<% for (UserHolder uh : (List<UserHolder>) request.getAttribute("users")) { String ul = u(uh.getLogin()); %>
<tr><td><%= h(uh.getLogin()) %></td><td><%= h(uh.getQuotaNeverNull()) %></td><td><%= uh.getActualDiskUsageAsStr() %></td>
<td><a href="app?operation=mngUsers&st=recalcd&ul=<%= ul %>">Recalculate</a> | <a href="app?operation=mngUsers&st=modifyUser&ul=<%= ul %>">Modify</a></td></tr>
<% } %>
</table>
<p><a href="app?operation=mngUsers">Back to users</a></p>
</body>
</html>
