package com.velronia.sradef.clientapps;

import com.velronia.sradef.metadata.OperationMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * The operation mappings WorkerFactory loaded, by operation name.
 */
public final class WorkerMappingRegistry {

	private static final WorkerMappingRegistry instance = new WorkerMappingRegistry();

	private Map mappings = new HashMap();

	private WorkerMappingRegistry() {
	}

	public static WorkerMappingRegistry getInstance() {
		return instance;
	}

	public void setMappings(HashMap map) {
		mappings = map;
	}

	/**
	 * @return the mapping of the operation, or null
	 */
	public OperationMapping getMapping(String operation) {
		return (OperationMapping) mappings.get(operation);
	}
}
