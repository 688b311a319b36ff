<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<html>
<head><title>News</title></head>
<body>
<h1>News</h1>
<%
	List news = (List) request.getAttribute("news");
	if (news != null) {
		for (Object item : news) {
%>
<div class="newsItem"><%= item %></div><hr>
<%
		}
	}
%>
<p><a href="app?operation=news&st=proceed&markRead=true">Mark as read and continue</a>
| <a href="app?operation=news&st=proceed">Remind me later</a></p>
</body>
</html>
