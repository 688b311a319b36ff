package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * AbortCallBack - Empty class
 * <P>
 * <U>References</U>
 * <P>
 * AjaxFileUpload
 * 
 */
final class AbortCallback implements AsyncCallback {

	/**
	 * Empty constructor
	 * @param upload object
	 */
	AbortCallback(AjaxFileUpload upload) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
	 */
	@Override
	public final void onFailure(final Throwable e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public final void onSuccess(final Object arg0) {
	}
}
