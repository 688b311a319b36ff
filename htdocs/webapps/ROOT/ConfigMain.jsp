<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<%! static String cb(javax.servlet.http.HttpServletRequest r, String name) {
	return "<input type=\"checkbox\" name=\"" + name + "\" value=\"true\" " + (r.getAttribute(name) == null ? "" : r.getAttribute(name)) + ">";
} %>
<% String F = "<form method=\"post\" action=\"app\"><input type=\"hidden\" name=\"operation\" value=\"config\">"; %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Configuration</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>
<p><a href="app?operation=advConfig">Advanced configuration</a> | <a href="app?operation=mngUsers">Users</a></p>

<h2>Ports</h2>
<%= F %><input type="hidden" name="st" value="saveBasic">
<p>HTTP port: <input type="text" name="httpPort" value="<%= h(request.getAttribute("httpPort")) %>">
Second HTTP port: <input type="text" name="httpPort2" value="<%= h(request.getAttribute("httpPort2")) %>">
HTTPS port: <input type="text" name="httpPortSSL" value="<%= h(request.getAttribute("httpPortSSL")) %>"></p>
<p><label><%= cb(request, "forceHTTPS") %> Always use HTTPS</label>
<label><%= cb(request, "useUPnP") %> Forward the ports on the router (UPnP)</label></p>
<input type="submit" value="Save"></form>

<h2>Mail</h2>
<%= F %><input type="hidden" name="st" value="saveSmtp">
<p>Administrator's email: <input type="text" name="adminEmail" value="<%= h(request.getAttribute("adminEmail")) %>">
<label><%= cb(request, "useAdminAsSender") %> Use it as the sender of every mail</label></p>
<p>SMTP server: <input type="text" name="smtpServer" value="<%= h(request.getAttribute("smtpServer")) %>">
Port: <input type="text" name="smtpPort" value="<%= h(request.getAttribute("smtpPort")) %>"></p>
<p>User: <input type="text" name="smtpUser" value="<%= h(request.getAttribute("smtpUser")) %>">
Password: <input type="password" name="smtpPassword" value="<%= h(request.getAttribute("smtpPassword")) %>"></p>
<% String sec = String.valueOf(request.getAttribute("smtpSecurity")); %>
<p>Security: <select name="smtpSecurity">
<% for (String s : new String[] {"None", "TLS", "SSL"}) { %><option <%= s.equalsIgnoreCase(sec) ? "selected" : "" %>><%= s %></option><% } %>
</select></p>
<input type="submit" value="Save"></form>
<p><a href="app?operation=config&st=testsmtp">Send a test mail to the administrator</a></p>

<h2>Security</h2>
<%= F %><input type="hidden" name="st" value="saveSecurity">
<p>New administrator password: <input type="password" name="adminPassword" autocomplete="new-password"> (blank keeps it)</p>
<p><label><%= cb(request, "restrictAdminToLocalhost") %> The administrator may log in from this computer only</label><br>
<label><%= cb(request, "alertInvalidPassword") %> Alert on a wrong password</label><br>
<label><%= cb(request, "blockIP") %> Block addresses that keep giving wrong passwords</label><br>
<label><%= cb(request, "alertManualPath") %> Alert when a path is typed by hand</label><br>
<label><%= cb(request, "alertWriteToReadOnly") %> Alert on writes to read-only folders</label><br>
<label><%= cb(request, "alertReadFromWriteOnly") %> Alert on reads from write-only folders</label><br>
<label><%= cb(request, "allowBrowsersToSaveCredentials") %> Let browsers save passwords</label><br>
<label><input type="checkbox" name="disableCsrf" value="true" ${requestScope.disableCsrf}> Turn off cross-site request protection</label><br>
<% if (!"1".equals(request.getAttribute("2faD"))) { %><label><%= cb(request, "tfaMandatory") %> Every user must use a second factor</label><% } %></p>
<input type="submit" value="Save"></form>

<h2>HTTP proxy</h2>
<% if (request.getAttribute("showProxyTab") != null) { %>
<%= F %><input type="hidden" name="st" value="saveHttpProxy">
<p>Host: <input type="text" name="httpProxyHost" value="<%= h(request.getAttribute("httpProxyHost")) %>">
Port: <input type="text" name="httpProxyPort" value="<%= h(request.getAttribute("httpProxyPort")) %>">
(HTTPS port: <%= h(request.getAttribute("httpProxyPortSSL")) %>, bypass: <%= h(request.getAttribute("httpProxyHostBypass")) %>)</p>
<p>User: <input type="text" name="httpProxyUser" value="<%= h(request.getAttribute("httpProxyUser")) %>">
Password: <input type="password" name="httpProxyPassword" value="<%= h(request.getAttribute("httpProxyPassword")) %>"></p>
<input type="submit" value="Save"></form>
<% } else { %><p><a href="app?operation=config&st=main&showProxy=1">Use an HTTP proxy</a></p><% } %>
</body>
</html>
