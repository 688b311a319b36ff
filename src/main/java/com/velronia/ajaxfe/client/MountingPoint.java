package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A root folder the user may browse; the key (ending in '$') names it in every call.
 */
public class MountingPoint implements IsSerializable {
	private String label;
	private String key;
	private boolean readable;
	private boolean writable;

	public MountingPoint() { }

	public MountingPoint(String label, String key, boolean readable, boolean writable) {
		this.label = label;
		this.key = key;
		this.readable = readable;
		this.writable = writable;
	}

	public String getLabel() { return label; }
	public String getKey() { return key; }
	public boolean isReadable() { return readable; }
	public boolean isWritable() { return writable; }
}
