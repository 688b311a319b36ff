package com.velronia.sradef.handler;

import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.servlet.helper.MailHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: Displays a list of a site specific file available to the site
 * administrator.
 * </p>
 * 
 */
public class FileListDisplayer extends MailHelper {

    public boolean handle() {

        final String FT = request.getParameter("ft"); // File type, e.g. 'dnload' or 'image'

        if (FT == null) {
            displayError("Error", "A required parameter is missing from the request");
            return true;
        }

        // Users can only look at the files in his/her folder
        final String TARGET_DIR = FileUpload.getUploadPath(FT, true, request);
        List fileInfoList = new ArrayList(10);

        File fileDir = new File(TARGET_DIR);
        if (fileDir.exists() == false) {
            displayError("No files found", "No files have been uploaded so far.");
            return true;
        }

        // Collect the info for every file in the folder
        File[] files = fileDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            ImageInfo fInfo = new ImageInfo(file.getAbsolutePath());
            FileUpload.getUploadPath(FT, false, request);
            fileInfoList.add(fInfo);
        }

        request.setAttribute("uploadedFiles", fileInfoList);
        request.setAttribute("ft", FT);
        request.setAttribute("infoMessage", "<h1>List of files</h1>");
        dispatchToJsp("UploadedFileStatus.jsp");

        return true;
    }

}
