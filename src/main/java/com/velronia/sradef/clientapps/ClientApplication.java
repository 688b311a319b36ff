package com.velronia.sradef.clientapps;

/**
 * An operation that a client application registered: the application (site)
 * name, the operation and its security level.
 */
public class ClientApplication {

	private String name;
	private String operation;
	private String secLevel;

	public void setName(String name) {
		this.name = name;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setSecLevel(String secLevel) {
		this.secLevel = secLevel;
	}
}
