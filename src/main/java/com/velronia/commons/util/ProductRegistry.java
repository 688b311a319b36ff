package com.velronia.commons.util;

/**
 * The record of which of the maker's products run on this machine. Nothing in this program reads
 * it, so register keeps nothing.
 */
public final class ProductRegistry {

	private static final ProductRegistry INSTANCE = new ProductRegistry();

	private ProductRegistry() {}

	public static ProductRegistry getInstance() {
		return INSTANCE;
	}

	public void register(String productCode, String instanceValue) {
	}
}
