<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
${requestScope.errorMsg}
<p><a href="app">Home</a></p>
</body>
</html>
