package com.velronia.wefmanager.bean;

import com.velronia.sradef.config.StaticConfig;

/**
 * Where the maker's servers are: the shipped resources (mail and link templates) are downloaded
 * from the patches site (StaticConfig patchesRootUrl) when missing; prices, activation, licence
 * notices, the port scan and public-IP discovery are operations of its web application. Both
 * are reached through the HTTP proxy settings (stubs/ holds a stand-in).
 */
public final class ResourceDirector {

	private static final ResourceDirector instance = new ResourceDirector();

	private ResourceDirector() {
	}

	public static ResourceDirector getInstance() {
		return instance;
	}

	/** @return the download URL, ending with "/" */
	public String getResourceDownloadUrl() {
		return StaticConfig.getInstance().getPatchesRootUrl() + "resources/";
	}

	/** @return the URL of an operation on the maker's web application, ready for parameters */
	public String getServiceUrl(String operation) {
		return "http://vendor.example/app?operation=" + operation;
	}
}
