<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>Authenticator app</title></head>
<body>
<h1>Authenticator app for <%= h(request.getAttribute("uid")) %></h1>
<p>Scan this code with your authenticator app, or enter the key <b id="scode"><%= h(request.getAttribute("scode")) %></b>.</p>
<div>${requestScope.qrUrl}</div>
<p><a href="app?operation=tfa">Back</a></p>
</body>
</html>
