package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.wefmanager.users.UserManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodic housekeeping: every hour expired public links are dropped from the links file and
 * task files older than a day are deleted; every day the users' disk usage is recalculated.
 */
public final class TaskScheduler {

	private static final long HOUR = 60L * 60 * 1000;

	private static Timer timer = null;

	private TaskScheduler() {
	}

	public static synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = new Timer("TaskScheduler", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					PublicLinkManager.getInstance().saveLinks();
					deleteOld(TaskDir.getDirectory(), System.currentTimeMillis() - 24 * HOUR);
				} catch (RuntimeException e) {
					LoggingFW.log(40000, TaskScheduler.class, "Hourly task failed. " + e.getMessage(), e);
				}
			}
		}, HOUR, HOUR);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					UserManager.getInstance().calculateDiskUsageForEveryOne();
				} catch (RuntimeException e) {
					LoggingFW.log(40000, TaskScheduler.class, "Daily task failed. " + e.getMessage(), e);
				}
			}
		}, 24 * HOUR, 24 * HOUR);
	}

	static void deleteOld(File dir, long before) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteOld(f, before);
			}
			if (f.lastModified() < before && f.delete()) {
				LoggingFW.log(10000, TaskScheduler.class, "Deleted old task file " + f);
			}
		}
	}
}
