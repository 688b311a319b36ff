<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Not available</h1>
<p>This feature is not available with the current licence.</p>
<p><a href="app?operation=darji">Licence</a> | <a href="app?operation=mngUsers">Back to users</a></p>
</body>
</html>
