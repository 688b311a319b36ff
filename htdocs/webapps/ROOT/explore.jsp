<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.velronia.sradef.servlet.helper.AdminWorker" %>
<% AdminWorker w = (AdminWorker) session.getAttribute("Worker"); boolean admin = w != null && (w.getAccessLevel() & 2) != 0; %>
<!DOCTYPE html>
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>File explorer</title>
<style>
body { font-family: sans-serif; font-size: 14px; }
.afeFolders { min-width: 180px; padding-right: 12px; vertical-align: top; }
.afeToolbar { margin-bottom: 6px; }
.dialogButton { margin: 2px; }
.afePath { font-weight: bold; margin: 4px 0; }
.afeFiles { border-collapse: collapse; min-width: 480px; }
.afeFiles td { padding: 2px 8px; border-bottom: 1px solid #ddd; }
.afeHeader { font-weight: bold; background: #eee; }
.afeStatus { margin-top: 8px; color: #555; }
.gwt-DialogBox { background: #fff; border: 1px solid #888; box-shadow: 2px 2px 8px #999; }
.gwt-DialogBox .Caption { background: #ddd; padding: 4px 8px; font-weight: bold; cursor: move; }
.gwt-PopupPanelGlass { background: #000; opacity: 0.2; }
.ibCenterGrid, .pdMainPanel { padding: 8px; }
.ibQuestionText { width: 300px; }
.pdIcon { width: 32px; height: 32px; }
.gwt-Tree .gwt-TreeItem-selected { background: #cde; }
</style>
</head>
<body>
<p><a href="app?operation=publicLinks">Public links</a> |
<a href="app?operation=tfa">Two-factor authentication</a>
<% if (admin) { %>| <a href="app?operation=config">Configuration</a> | <a href="app?operation=mngUsers">Users</a><% } %></p>
<div id="explorer"></div>
<script src="ajaxfe/ajaxfe.nocache.js"></script>
<noscript>The file explorer needs JavaScript.</noscript>
</body>
</html>
