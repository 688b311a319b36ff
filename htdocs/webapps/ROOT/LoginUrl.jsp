<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Login URL for <%= h(request.getAttribute("userFullName")) %></h1>
<p>Whoever opens one of these links is logged in as this user until the link expires or the user's password changes.</p>
<table border="1" cellpadding="4">
<% String[][] rows = { {"Never expires", "neverExpires"}, {"1 day", "expiresIn1Day"}, {"2 days", "expiresIn2Days"},
	{"3 days", "expiresIn3Days"}, {"1 week", "expiresIn1Week"}, {"2 weeks", "expiresIn2Weeks"}, {"3 weeks", "expiresIn3Weeks"},
	{"1 month", "expiresIn1Month"}, {"3 months", "expiresIn3Months"}, {"6 months", "expiresIn6Months"} };
for (String[] r : rows) { String url = h(request.getAttribute(r[1])); %>
<tr><td><%= r[0] %></td><td><input type="text" size="100" readonly id="<%= r[1] %>" value="<%= url %>"></td></tr>
<% } %>
</table>
<p><a href="app?operation=mngUsers">Back to users</a></p>
</body>
</html>
