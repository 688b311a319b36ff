<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/esc.jspf" %>
<%! static String v(javax.servlet.http.HttpServletRequest r, String n) { return r.getAttribute(n) == null ? "" : r.getAttribute(n).toString(); } %>
<% String F = "<form method=\"post\" action=\"app\"><input type=\"hidden\" name=\"operation\" value=\"advConfig\">"; %>
<html>
<head><title>${requestScope.pageTitle}</title></head>
<body>
<p>${requestScope.breadcrumbs}</p>
<h1>Advanced configuration</h1>
<% if (request.getAttribute("errorMessage") != null) { %><p class="error">${requestScope.errorMessage}</p><% } %>

<h2>General</h2>
<p>Branding folder: <%= h(request.getAttribute("brandingFolder")) %><br>
Address in public links: <%= h(request.getAttribute("publicIPForUrl")) %>, local address: <%= h(request.getAttribute("privateIPForUrl")) %><br>
HTTP bound to: <%= h(request.getAttribute("httpIP")) %></p>
<p><% String[][] flags = { {"useSSLForPublicLinks", "HTTPS in public links"}, {"enablePublicLinks", "Public links"},
	{"allowBrowserSwitching", "Users may switch explorers"}, {"enableNotes", "File notes"}, {"allowSubDirs4PublicFolders", "Sub-folders of public folders"},
	{"overwriteExistingFilesWhenUploading", "Uploads overwrite existing files"}, {"enableDnd4Uploads", "Drag and drop uploads"} };
for (String[] f : flags) { %><label><input type="checkbox" disabled <%= v(request, f[0]) %>> <%= f[1] %></label><br><% } %>
<label><input type="checkbox" disabled <%= v(request, "autoUpdateTemplate") %>> Update templates automatically</label></p>

<h2>Mail</h2>
<%= F %><input type="hidden" name="st" value="saveSmtp">
<p>Receive mail on address: <input type="text" name="inboundSmtpBindingIP" value="<%= h(request.getAttribute("inboundSmtpBindingIP")) %>">
ports: <input type="text" name="inboundSmtpPort" size="5" value="<%= h(request.getAttribute("inboundSmtpPort")) %>">
<input type="text" name="inboundSmtpPort2" size="5" value="<%= h(request.getAttribute("inboundSmtpPort2")) %>">
SSL: <input type="text" name="inboundSmtpPortSSL" size="5" value="<%= h(request.getAttribute("inboundSmtpPortSSL")) %>"></p>
<p>Deliver outgoing mail: <label><input type="radio" name="useSmartHost" value="false" <%= v(request, "directCheck") %>> directly</label>
<label><input type="radio" name="useSmartHost" value="true" <%= v(request, "smartHostCheck") %>> through <%= h(request.getAttribute("obSmtpHost")) %></label></p>
<p>Replace attachments larger than: <input type="text" name="minEmailSizeForSmtp" value="<%= h(request.getAttribute("minEmailSizeForSmtp")) %>">
with links that expire after <input type="text" name="expDate4SmtpLink" size="3" value="<%= h(request.getAttribute("expDate4SmtpLink")) %>"> days</p>
<p><label><input type="checkbox" name="openRelay" value="true" <%= v(request, "openRelayCheck") %>> Open relay</label>
<label><input type="checkbox" name="useSTARTTLS4EmbeddedSmtp" value="true" <%= v(request, "useSTARTTLS4EmbeddedSmtp") %>> STARTTLS</label>
<label><input type="checkbox" name="addHtmlLinkAsMimeAttachment" value="true" <%= v(request, "addHtmlLinkAsMimeAttachment") %>> Add the links as an HTML attachment</label></p>
<p>Check SMTP logins with server: <input type="text" name="authDelegateHost" value="<%= h(request.getAttribute("authDelegateHost")) %>">
port: <input type="text" name="authDelegatePort" size="5" value="<%= h(request.getAttribute("authDelegatePort")) %>">
encryption (0 none, 1 SSL, 2 STARTTLS): <input type="text" name="authDelegateEncType" size="2" value="<%= h(request.getAttribute("authDelegateEncType")) %>"></p>
<p>Partner mail server address: <input type="text" name="xeamsIP" value="<%= h(request.getAttribute("xeamsIP")) %>"></p>
<input type="submit" value="Save"></form>

<h2>Active Directory</h2>
<%= F %><input type="hidden" name="st" value="saveAD">
<p><label><input type="checkbox" name="enabledAD" value="true" <%= v(request, "enabledAD") %>> Users log in with their Active Directory account</label></p>
<p>Server (host[:port]): <input type="text" name="adHost" value="<%= h(request.getAttribute("adHost")) %>">
Domain: <input type="text" name="adDomain" value="<%= h(request.getAttribute("adDomain")) %>"></p>
<p>Base DN: <input type="text" name="adBaseDN" size="40" value="<%= h(request.getAttribute("adBaseDN")) %>">
(<a href="app?operation=advConfig&st=fbdn">fetch it from the server</a>)</p>
<p>Only members of the groups: <input type="text" name="adMemberOf" value="<%= h(request.getAttribute("adMemberOf")) %>"></p>
<p>Home folders are made under: <%= h(request.getAttribute("userRoot")) %></p>
<input type="submit" value="Save"></form>

<p><a href="app?operation=advConfig&st=showPlex">Users with the opposite public link setting</a></p>
</body>
</html>
