package com.velronia.ajaxfu.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.DragDropEventBase;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.wisepersist.gwt.uploader.client.Uploader;

/**
 * This callback is registered with the @see getConfigParameters(...). This
 * class saves the parameter retreived from the call in member variable and if
 * this configuration setting allows drag-and-drop, an attempt to conditioning
 * the client's browser to support dnd is made.
 * <p>
 * <u>References</u><br>
 * AjaxFileUpload
 * 
 */
final class ConfigLoadCallback implements AsyncCallback {
	private AjaxFileUpload upload;

	ConfigLoadCallback(AjaxFileUpload upload) {
		this.upload = upload;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
	 */
	@Override
	public final void onFailure(final Throwable caught) {
		// If the exception caught is of type AFEException, then
		// display the message exactly as returned by the server.
		if (caught instanceof AFEException) {
			// A server AFEException message is shown unchanged, and any other failure gets the
			// generic communication prefix. Nothing is added to the page on failure.
			Window.alert(caught.getMessage());
		} else
			// Display the standard error message
			Window.alert(AjaxFileUpload.COMMUNICATION_ERROR + " - ERROR: "
					+ caught.getMessage());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public final void onSuccess(final Object result) {
		// Save the value returned by the configuration elsewhere in your
		// application.
		upload.config = (ConfigParamHolder) result;

		Widget w = null;
		// Drag-and-drop mode builds a comment area, a landing label and the Uploader. Otherwise
		// the plain form panel is used. Only one of the two is added to uploadPanel.
		if (upload.config.isAllowDragDropFileUpload()) {
			VerticalPanel vp = new VerticalPanel();

			// Set up the comment text area
			TextArea ta = new TextArea();

			// Set up the landing pad for drag-and-drop
			if (DragDropEventBase.isSupported()) {
				// The label is added either way. Without drag-and-drop support it carries the
				// not-supported message and style instead of the landing message.
				upload.landingLabel = new Label(upload.config
						.getDndUploadLabelMessage());
				upload.landingLabel.setStyleName("fileLandingArea");
			} else {
				upload.landingLabel = new Label(upload.config
						.getDndUploadWhenNotSupported());
				upload.landingLabel.setStyleName("fileLandingAreaDndNotSupported");
			}
						
			// Configure Uploader
			upload.uploader
					.setUploadURL(upload.config.getUploadUrl() + "&delayedNotify=1")
					.setButtonImageURL(GWT.getModuleBaseURL()+"XPButtonUploadText_61x22.png")
					.setButtonWidth(61)
					.setButtonHeight(22)										
					.setButtonCursor(Uploader.Cursor.HAND)
					.setButtonAction(Uploader.ButtonAction.SELECT_FILES);

			// Called just before upload to allow user to set post parameter
			// such
			// as user comments associated with the files selected
			upload.uploader.setUploadStartHandler(new StartUploadHandler(
					upload, ta));

			upload.uploader.setUploadCompleteHandler(new CompleteUploadHandler(
					upload));

			upload.uploader.setFileQueueErrorHandler(new QueueErrorHandler(
					upload));

			// Handle any errors on a file-by-file basis
			upload.uploader.setUploadErrorHandler(new UploadFailureHandler(
					upload));

			// Stop adding more uploads and start uploading when this handler is
			// called.
			upload.uploader.setFileDialogCompleteHandler(new DialogCompleteHandler(upload));

			// Dropped files go into the same Uploader as files picked with the button, so both
			// share one queue and the handlers set above.
			upload.landingLabel.addDropHandler(new FileDropHandler(upload));
			upload.landingLabel
					.addDragOverHandler(new FileDragOverHandler(upload));

			// Remove the highlight from the drop area when the
			// file is no longer hovering over the drag-n-drop region
			upload.landingLabel.addDragLeaveHandler(new FileDragLeaveHandler(
					upload));

			ta.setCharacterWidth(40);
			ta.setVisibleLines(3);

			vp.setSpacing(5);
			// The configured label is inserted as HTML, so any markup in it is rendered.
			vp.add(new HTML(upload.config.getLabelForUserComments()));
			vp.add(ta);
			vp.add(upload.landingLabel);
			vp.add(upload.uploader);
			w = vp;
		} else
			// Load the formPanel that allows user to upload using a standard form
			w = upload.buildFormPanel();

		// The host page must contain an element with id uploadPanel. RootPanel.get returns null
		// otherwise, and this add then fails.
		RootPanel.get("uploadPanel").add(w);

	}

}
