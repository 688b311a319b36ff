<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<html>
<head><title>Setup: network</title></head>
<body>
<h1>Setup: network</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<% String fw = (String) request.getAttribute("configLocalFW"); %>
<p><%= "1".equals(fw) ? "A router that accepts port forwarding requests (UPnP) was found." : "2".equals(fw) ? "The router did not accept a port forwarding request." : "No router that accepts port forwarding requests (UPnP) was found." %></p>
<form method="post" action="app"><input type="hidden" name="operation" value="setup"><input type="hidden" name="st" value="saveUpnp"><input type="hidden" name="configLocal" value="<%= h(fw) %>">
<p><label><input type="checkbox" name="configFW" value="1"> Ask the router to forward the server's ports (UPnP)</label></p>
<p><label><input type="checkbox" name="configFWLocal" value="1"> Open the server's ports in this computer's firewall</label></p>
<input type="submit" value="Finish"></form>
</body>
</html>
