<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<title>Upload files</title>
<style>
body { font-family: sans-serif; font-size: 14px; }
.fileLandingArea, .fileLandingAreaDndNotSupported { border: 2px dashed #999; padding: 24px; text-align: center; color: #555; }
.fileLandingAreaHover { border-color: #36c; background: #eef4ff; }
.UploadFormButton, .dialogButton { margin: 4px 0; }
.gwt-DialogBox { background: #fff; border: 1px solid #888; }
.gwt-DialogBox .Caption { background: #ddd; padding: 4px 8px; font-weight: bold; }
</style>
</head>
<body>
<div id="uploadPanel"></div>
<script src="ajaxfu/ajaxfu.nocache.js"></script>
<noscript>Uploading needs JavaScript.</noscript>
</body>
</html>
