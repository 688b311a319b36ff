<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- The remote folder picker (ajaxofd), included inside a form:
     <jsp:include page="FolderPicker.jsp"><jsp:param name="field" value="homeFolder"/><jsp:param name="value" value="..."/></jsp:include>
     On submit the picked path (text box "selectedPath") is copied into the form field named by "field". --%>
<% String field = request.getParameter("field"), value = request.getParameter("value");
   value = value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); %>
<span id="path"></span> <span id="browse"></span>
<span id="defaultPathValue" value="<%= value %>"></span>
<input type="hidden" id="ofdTarget" name="<%= field.replaceAll("[^A-Za-z0-9_]", "") %>" value="<%= value %>">
<style>.ofdPathText { width: 320px; } .ofdMainDialog { background: #fff; border: 1px solid #888; padding: 6px; }
.ofdFolderScroll { width: 360px; height: 280px; overflow: auto; } span.folderNode { cursor: pointer; } span.fileNode { color: #666; }
.ofdFolderScroll .gwt-TreeItem-selected { background: #cde; }</style>
<script src="ajaxofd/ajaxofd.nocache.js"></script>
<script>(function (t) { t.form.addEventListener("submit", function () {
	if (t.form.elements["selectedPath"]) t.value = t.form.elements["selectedPath"].value; }); })(document.getElementById("ofdTarget"));</script>
