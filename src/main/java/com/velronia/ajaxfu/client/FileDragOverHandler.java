package com.velronia.ajaxfu.client;

import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;

/**
 * Adds the highlight to the file's landing area
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 */
final class FileDragOverHandler implements DragOverHandler {
	private AjaxFileUpload upload;
	
	/**
	 * Sets the upload member reference variable to the reference supplied as
	 * an argument.
	 * @param upload upload
	 */
	FileDragOverHandler(final AjaxFileUpload upload) {
		this.upload = upload;
	}

	/**	
	 * @param event to handle DragOverEvent
	 * @see com.google.gwt.event.dom.client.DragOverHandler#
	 *            onDragOver(com.google.gwt.event.dom.client.DragOverEvent)
	 */
	@Override
	public final void onDragOver(final DragOverEvent event) {
		// This fires on every drag-over event. Adding a style name that is already present changes
		// nothing, and a drop or drag-leave removes it.
		upload.landingLabel.addStyleName("fileLandingAreaHover");
	}
}
