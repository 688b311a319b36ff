/*
 * Asks VersionManager whether a newer version exists and picks a page from the result and the "cd"
 * request attribute. When an update exists, license types above 1 other than 100 also get a
 * notice. A VelroniaException from the check shows an error page, and every path returns true.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.sradef.servlet.helper.MailHelper;
import com.velronia.sradef.util.VersionManager;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.util.LicenseNotifier;

public class CheckForNewVersion extends MailHelper {
    @Override
    public boolean handle() {

        try {
            if (VersionManager.getInstance().checkForNewVersion()) {
                // This is set before the page is chosen, so whichever JSP is shown after a
                // successful check sees "yes".
                request.setAttribute("isAvailable", "yes");

                // A new version is available. Send a notice for license
                // types above 1, except 100.
                int nl = LicBean.getInstance().getLicType();
                if (nl > 1 && nl != 100)
                    LicenseNotifier.getInstance().send(request, 0);


                // Pick the page to show based on the "cd" attribute
                if (request.getAttribute("cd") != null && !request.getAttribute("cd").equals("o"))
                    if (request.getAttribute("cd").equals("p"))
                        // cd value "p" shows the support renewal page
                    {
                        request.setAttribute("faction", "https://www.vendor.example/WebApp/CaptureQuantity.do");
                        dispatchToJsp("RenewSupport.jsp");
                    }
                    else displayError
                            (
                                    "Error",
                                    "An error occurred while checking for new version. " +
                                            "Please contact <a href='mailto:support@vendor.example'>Product Support</a> with " +
                                            "your serial number to get more details about this error"
                            );
                else
                    dispatchToJsp("CheckVersionResults.jsp");

            } else {
                // No, not available
                request.setAttribute("isAvailable", "no");
                dispatchToJsp("CheckVersionResults.jsp");
            }
        } catch (VelroniaException e) {
            displayError
                    (
                            "Error",
                            "Unable to check if a new version is available. Ensure your server is able to go out on the Internet using the HTTP port."
                    );
        }

        return true;
    }


}
