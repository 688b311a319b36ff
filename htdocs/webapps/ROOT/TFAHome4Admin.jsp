<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Two-factor authentication</title></head>
<body>
<h1>Two-factor authentication: administrator options</h1>
<form method="post" action="app">
<input type="hidden" name="operation" value="tfa">
<input type="hidden" name="st" value="aao">
<input type="hidden" name="st2" value="save">
<p><label><input type="checkbox" name="mandatory" value="true" <%= "true".equals(request.getAttribute("mandatory")) ? "checked" : "" %>>
Every user must use a second factor</label></p>
<input type="submit" value="Save">
</form>
<p><a href="app?operation=tfa">Back</a></p>
</body>
</html>
