package com.velronia.wefmanager.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the maker's port scan: lines "open=p1,p2" and "closed=p3" (either may be empty).
 */
public class PortScanResult {

	private final List<Integer> openPorts = new ArrayList<>();

	public PortScanResult(String response) {
		for (String line : response.split("\\r?\\n")) {
			line = line.trim();
			if (!line.startsWith("open=")) {
				continue;
			}
			for (String p : line.substring(5).split(",")) {
				try {
					openPorts.add(Integer.valueOf(p.trim()));
				} catch (NumberFormatException e) {
					// Not a port number; skipped.
				}
			}
		}
	}

	public List<Integer> getOpenPorts() {
		return openPorts;
	}
}
