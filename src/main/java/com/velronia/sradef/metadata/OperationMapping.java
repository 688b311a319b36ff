package com.velronia.sradef.metadata;

import com.velronia.commons.util.classloader.ClientClassLoader;

/**
 * One operation of WorkerMappings.xml (or of a client application): the handler
 * class, the security level bits, the port binding type and the validation flags.
 */
public final class OperationMapping {

	private String operation;
	private String className;
	private String secLevel = "0";
	private int bindingType;
	private boolean skipValidation;
	private boolean strict;
	private ClientClassLoader classLoader;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the security level as written in the mapping
	 */
	public String getSecLevel() {
		return secLevel;
	}

	public void setSecLevel(String secLevel) {
		this.secLevel = secLevel == null ? "0" : secLevel.trim();
	}

	/**
	 * @return the security level bits (0 public, 1 user, 2 admin); 0 if not a number
	 */
	public int getSecurityLevel() {
		try {
			return Integer.parseInt(secLevel);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getBindingType() {
		return bindingType;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}

	public boolean isSkipValidation() {
		return skipValidation;
	}

	public void setSkipValidation(boolean skipValidation) {
		this.skipValidation = skipValidation;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * @return the class loader of a client application, or null for the program's own classes
	 */
	public ClientClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClientClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
