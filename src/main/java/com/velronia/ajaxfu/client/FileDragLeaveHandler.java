package com.velronia.ajaxfu.client;

import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;

/**
 * Remove the highlight from the drop area when the file is no longer hovering
 * over the drag-n-drop region
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 */
final class FileDragLeaveHandler implements DragLeaveHandler {
	private AjaxFileUpload upload;

	/**
	 * Sets the upload member reference variable to the reference supplied as
	 * an argument.
	 * @param upload upload
	 */
	FileDragLeaveHandler(final AjaxFileUpload upload) {
		this.upload = upload;
	}

	/**
	 * @see com.google.gwt.event.dom.client.DragLeaveHandler#
	 *            onDragLeave
	 *            (com.google.gwt.event.dom.client.DragLeaveEvent)
	 */
	@Override
	public final void onDragLeave(final DragLeaveEvent event) {
		// This undoes the hover highlight added by FileDragOverHandler. Removing a style name that
		// is absent does nothing, so a leave without a prior drag-over has no effect.
		upload.landingLabel.removeStyleName("fileLandingAreaHover");
	}
}
