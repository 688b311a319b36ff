/*
 * Keeps one shared instance, created when the class loads, that holds the operation map last
 * passed to setMappings.
 */
package com.velronia.sradef.clientapps;

import java.util.HashMap;
import java.util.Map;

/**
 * The operation mappings WorkerFactory loaded, by operation name.
 */
public final class WorkerMappingRegistry {

	private static final WorkerMappingRegistry instance = new WorkerMappingRegistry();

	private Map mappings;

	private WorkerMappingRegistry() {
	}

	public static WorkerMappingRegistry getInstance() {
		return instance;
	}

	/**
	 * Stores the caller's map itself, not a copy.
	 */
	public void setMappings(HashMap map) {
		mappings = map;
	}
}
