/*
 * Starts one daemon timer that runs two repeating jobs. Every hour it calls saveLinks on the
 * public links, and every day it recalculates every user's disk usage. Neither job runs at start;
 * each first runs one full period later.
 */
package com.velronia.wefmanager.util;

import com.velronia.commons.util.logging.LoggingFW;
import com.velronia.wefmanager.users.UserManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodic housekeeping: every hour expired public links are dropped from the links file; every
 * day the users' disk usage is recalculated.
 */
public final class TaskScheduler {

	private static final long HOUR = 60L * 60 * 1000;

	private TaskScheduler() {
	}

	public static void start() {
		Timer timer = new Timer("TaskScheduler", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A RuntimeException is caught and logged here because an uncaught one would
				// cancel the shared Timer and stop both jobs.
				try {
					PublicLinkManager.getInstance().saveLinks();
				} catch (RuntimeException e) {
					LoggingFW.log(LoggingFW.ERROR, TaskScheduler.class, "Hourly task failed. " + e.getMessage(), e);
				}
			}
		}, HOUR, HOUR);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					UserManager.getInstance().calculateDiskUsageForEveryOne();
				} catch (RuntimeException e) {
					LoggingFW.log(LoggingFW.ERROR, TaskScheduler.class, "Daily task failed. " + e.getMessage(), e);
				}
			}
		}, 24 * HOUR, 24 * HOUR);
	}
}
