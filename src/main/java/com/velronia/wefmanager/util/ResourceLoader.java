package com.velronia.wefmanager.util;

/**
 * Start-up step for the mail and link templates in the config folder. They ship there, and a
 * missing one is downloaded by its reader when needed (PublicLinkManager, UploadFile), so there is
 * nothing to load ahead.
 */
public final class ResourceLoader {

	private ResourceLoader() {
	}

	public static void load() {
	}
}
