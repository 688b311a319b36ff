package com.velronia.wefmanager.util;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.CommonUtils;
import com.velronia.commons.util.GeneralUtil;
import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.sradef.config.StaticConfig;
import com.velronia.wefmanager.bean.ResourceDirector;

import java.io.File;

/**
 * Makes sure the mail and link templates the program reads from the config folder are there:
 * a missing one is downloaded, in the background, from ResourceDirector's URL.
 */
public final class ResourceLoader {

	static final String[] TEMPLATES = { "UploadNotification.txt", "PublicUploadTemplate.txt", "PublicDownloadTemplate.txt" };

	private ResourceLoader() {
	}

	public static void load() {
		final String folder = StaticConfig.getInstance().getConfigFolder();
		for (final String name : TEMPLATES) {
			final File f = new File(folder + name);
			if (f.exists()) {
				continue;
			}
			new Thread(() -> {
				String url = ResourceDirector.getInstance().getResourceDownloadUrl() + name;
				try {
					CommonUtils.writeFile(f, GeneralUtil.fetchUrl(url));
					LoggingFW.log(20000, ResourceLoader.class, "Downloaded " + name);
				} catch (VelroniaException e) {
					LoggingFW.log(40000, ResourceLoader.class, "Unable to download " + url + ". " + e.getMessage());
				}
			}, "ResourceLoader").start();
		}
	}
}
