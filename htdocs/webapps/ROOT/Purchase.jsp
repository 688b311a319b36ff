<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Purchase</title></head>
<body>
<h1>Purchase a licence</h1>
<p>Licence type held now: ${requestScope['lt']}<%= Integer.valueOf(0).equals(request.getAttribute("lt")) ? " (unlicensed)" : "" %></p>
<table border="1" cellpadding="4">
<tr><th>Edition</th><th>Price</th><th></th></tr>
<tr><td>Professional</td><td id="peCost">${requestScope.peCost}</td><td><a href="${requestScope.pelink}">Buy</a></td></tr>
<tr><td>Enterprise</td><td id="eeCost">${requestScope.eeCost}</td><td><a href="${requestScope.eelink}">Buy</a></td></tr>
<tr><td>Upgrade to Enterprise</td><td id="u2eCost">${requestScope.u2eCost}</td><td><a href="${requestScope.u2elink}">Buy</a></td></tr>
</table>
<p><a href="${requestScope.purchaseUrl}">Purchase page</a></p>
<h2>Apply a serial number</h2>
<form method="post" action="app">
<input type="hidden" name="operation" value="darji">
<input type="hidden" name="st" value="apply">
Serial number: <input type="text" name="sn"><br>
Company: <input type="text" name="co"><br>
<input type="submit" value="Apply">
</form>
<p><a href="app?operation=about">About</a> | <a href="app?operation=news">Continue</a></p>
</body>
</html>
