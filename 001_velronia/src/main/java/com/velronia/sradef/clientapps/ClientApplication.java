package com.velronia.sradef.clientapps;

/**
 * An operation that a client application registered: the application (site)
 * name, the operation and its security level.
 */
public class ClientApplication {

	private String name;
	private String operation;
	private String secLevel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getSecLevel() {
		return secLevel;
	}

	public void setSecLevel(String secLevel) {
		this.secLevel = secLevel;
	}
}
