package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT-RPC form of AFEException: its message and flag only, so the server needs no reflection on
 * Throwable's fields (Java 17 refuses it).
 */
public final class AFEException_CustomFieldSerializer {
	public static AFEException instantiate(SerializationStreamReader r) throws SerializationException {
		return new AFEException(r.readString(), r.readBoolean());
	}

	public static void deserialize(SerializationStreamReader r, AFEException e) { }

	public static void serialize(SerializationStreamWriter w, AFEException e) throws SerializationException {
		w.writeString(e.getMessage());
		w.writeBoolean(e.isSessionExpired());
	}
}
