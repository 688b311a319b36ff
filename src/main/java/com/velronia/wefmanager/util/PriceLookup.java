package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.wefmanager.bean.ResourceDirector;

/**
 * Asks the maker's billing server for the price of a product; the answer is the price as a plain
 * number, anything else means the price is not available.
 */
public class PriceLookup {

	/** @return the price, or -1 when it is not available */
	public double getPrice(int product, int quantity) {
		String url = ResourceDirector.getInstance().getServiceUrl("price") + "&pid=" + product + "&qty=" + quantity;
		String answer = "";
		try {
			answer = GeneralUtil.fetchUrl(url, 10000).trim();
			return Double.parseDouble(answer);
		} catch (VelroniaException e) {
			LoggingFW.log(LoggingFW.WARN, this, "Unable to fetch the price of product " + product + ". " + e.getMessage());
		} catch (NumberFormatException e) {
			LoggingFW.log(LoggingFW.INFO, this, "No price for product " + product + ": " + answer);
		}
		return -1;
	}
}
