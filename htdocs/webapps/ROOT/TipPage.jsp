<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<div id="pageContents">${requestScope.pageContents}</div>
<p><a href="javascript:history.back()">Back</a> | <a href="app?operation=config&st=main">Configuration</a></p>
</body>
</html>
