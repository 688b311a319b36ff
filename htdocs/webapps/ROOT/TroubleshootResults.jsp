<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%!
	static String portText(Object code) {
		if ("1".equals(code)) return "open";
		if ("2".equals(code)) return "not open";
		if ("3".equals(code)) return "could not be checked";
		return "not checked";
	}
%>
<html>
<head><title>Troubleshooting</title></head>
<body>
<h1>Troubleshooting results</h1>
<p>Connection to the Internet: <span id="conn">${requestScope.connToInternet}</span>;
using the latest version: <span id="latest">${requestScope.usingLatestVersion}</span></p>
<h2>Ports reachable from the Internet</h2>
<table border="1" cellpadding="4">
<tr><th>Setting</th><th>Port</th><th>Result</th></tr>
<tr><td>httpPort</td><td>${requestScope.httpPort}</td><td id="httpPortResults"><%= portText(request.getAttribute("httpPortResults")) %></td></tr>
<tr><td>httpPort2</td><td>${requestScope.httpPort2}</td><td id="httpPort2Results"><%= portText(request.getAttribute("httpPort2Results")) %></td></tr>
<tr><td>httpPortSSL</td><td>${requestScope.httpPortSSL}</td><td id="httpPortSSLResults"><%= portText(request.getAttribute("httpPortSSLResults")) %></td></tr>
</table>
<h2>Email</h2>
<%
	String rc = String.valueOf(request.getAttribute("smtpRC"));
	String mailText = "100".equals(rc) ? "Test messages sent." : "0".equals(rc) ? "Not tested."
			: "3".equals(rc) ? "The second test message could not be sent." : "The test message to the administrator could not be sent.";
%>
<p id="smtp"><%= mailText %> Recipient: ${requestScope.adminEmail}</p>
<p>${requestScope.smtpError}</p>
<% if ("true".equals(request.getAttribute("showLocalFW"))) { %>
<h2>Local firewall</h2>
<p>Status: ${requestScope.localFWStatus}</p>
<p><%= request.getAttribute("lfwDescrip") %></p>
<p><a href="app?operation=troubleshoot&st=cf">Clear the firewall rules and check again</a></p>
<% } %>
<p><a href="app?operation=troubleshoot">Check again</a> | <a href="app?operation=troubleshoot&skip=1">Check without network</a>
| <a href="app">Home</a></p>
</body>
</html>
