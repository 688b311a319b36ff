package com.velronia.commons.util;

import com.velronia.commons.util.logging.LoggingFW;

/**
 * Records which products run on this machine, with their instance value, in the PreferenceStore
 * under "product.&lt;code&gt;".
 */
public final class ProductRegistry {

	private static final ProductRegistry INSTANCE = new ProductRegistry();

	private ProductRegistry() {}

	public static ProductRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String productCode, String instanceValue) {
		String value = instanceValue == null ? "" : instanceValue;
		PreferenceStore.getInstance().setValue("product." + productCode, value);
		LoggingFW.log(10000, this, "Registered product " + productCode + " (" + value + ")");
	}
}
