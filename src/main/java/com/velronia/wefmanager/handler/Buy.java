/*
 * Serves the buy operation in two modes chosen by the "st" request parameter. With "st=apply" it
 * validates a submitted serial number and company name, stores both in AppConfig, saves, refreshes
 * LicBean and hands control to the about operation. Any failure shows an error page. Otherwise it
 * looks up prices for products 28, 33 and 34, keeps any positive result in static fields, and
 * fills request attributes for Purchase.jsp.
 */
package com.velronia.wefmanager.handler;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.PriceFormatter;
import com.velronia.sradef.config.AppConfig;
import com.velronia.wefmanager.bean.LicBean;
import com.velronia.wefmanager.util.PriceLookup;
import com.velronia.wefmanager.util.SerialValidator;

public class Buy extends SynaManHandler {
    // -1 mean unavailable
    private static double pePrice = -1;
    private static double eePrice = -1;
    private static double u2ePrice = -1;


    /**
     * Applies a new serial number, or shows the purchase page.
     */
    @Override
    public boolean handle() {

        super.handle();

        String serial = null;
        // Only the exact value "apply" selects the save path; a missing "st" or any other value
        // shows the purchase page.
        if ((serial = request.getParameter("st")) != null && serial.equals("apply")) {

            // Serial number has changed. Save it and show the about page.
            String sn = request.getParameter("sn");
            String co = request.getParameter("co");

            // Validate serial number + company name.
            SerialValidator v = new SerialValidator();
            // Only a positive result counts as valid; zero or less skips saving and reaches the
            // error page below.
            int np = v.validate(sn, co);
            if (np > 0) {
                try {
                    // When setConfigValue returns false the key is added instead, so a first
                    // registration and a later change share this path.
                    if (!AppConfig.getInstance().setConfigValue("company", co))
                        AppConfig.getInstance().addConfigValue("company", co, (short) 1);
                    if (!AppConfig.getInstance().setConfigValue("sn", sn))
                        AppConfig.getInstance().addConfigValue("sn", sn, (short) 1);
                    AppConfig.getInstance().saveConfig();

                    // Update the license bean
                    LicBean.getInstance().update();

                    // Show the about page
                    worker.handleOverriddenOperation("about", request, response);

                    // All done. Exit.
                    return true;
                }
                catch (InvalidInputException ignore) {
                }
            }

            // Both a failed validation and a swallowed InvalidInputException end here, since only
            // full success returns early.
            displayError
                    (
                            "Error occurred",
                            "Error occurred while applying the new serial number. Please it applying it manually. An email is sent to you with instructions."
                    );

        } else {
            // Get the latest costs
            String pageNotAvail = "Displayed on the next page";
            String purl = "https://www.vendor.example/WebApp/CaptureQuantity.do?";
            // The return URL points back to this operation with st=apply, so it re-enters the save
            // branch; the |value|, |numLic| and |coName| markers stay as literal text.
            String locUpg = getPageUrlHost() + "app?operation=" + worker.getOperation() + "&st=apply" +
                    "&&sn=|value|&nl=|numLic|&co=|coName|";

            // Price of product 28
            PriceLookup c = new PriceLookup();
            double temp = c.getPrice(28, 1);
            // Only a positive lookup replaces the stored price. For example, if an earlier request
            // stored 99.0 and getPrice now returns 0, peCost still shows 99.0 formatted; a price
            // never found shows the placeholder text.
            if (temp > 0) pePrice = temp;

            // Price of product 33
            temp = c.getPrice(33, 1);
            if (temp > 0) eePrice = temp;

            // Price of product 34
            temp = c.getPrice(34, 1);
            if (temp > 0) u2ePrice = temp;

            // eeCost
            if (eePrice > 0)
                request.setAttribute("eeCost", PriceFormatter.format(eePrice));
            else request.setAttribute("eeCost", pageNotAvail);

            // u2eCost
            if (u2ePrice > 0)
                request.setAttribute("u2eCost", PriceFormatter.format(u2ePrice));
            else request.setAttribute("u2eCost", pageNotAvail);

            // peCost
            if (pePrice > 0)
                request.setAttribute("peCost", PriceFormatter.format(pePrice));
            else request.setAttribute("peCost", pageNotAvail);

            request.setAttribute("pelink", purl + "txt28_1=1&chkSupport28_1=checked");

            request.setAttribute("eelink", purl + "txt33_1=1&chkSupport33_1=checked");

            request.setAttribute("u2elink", purl + "txt34_1=1&chkSupport34_1=checked");

            request.setAttribute("purchaseUrl", "https://www.vendor.example/WebApp/CaptureQuantity.do");
            request.setAttribute("f2", locUpg);
            request.setAttribute("lt", LicBean.getInstance().getLicType());
            dispatchToJsp("Purchase.jsp");
        }

        return true;
    }


}
