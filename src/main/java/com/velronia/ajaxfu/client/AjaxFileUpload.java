package com.velronia.ajaxfu.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.FormElement;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.wisepersist.gwt.uploader.client.Uploader;

/**
 * <u>AjaxFileUpload</u> is the entry-point class of the intended web page(s).
 * This is the class that should be compiled in the GWT compiler. It has a
 * single point-of-entry, onModuleLoad().
 * <p>
 * 
 * This class does the following in the following order.
 * <ol>
 * <li>Retrieve configuration values from the server and stores this in a member
 * variable. (This information is used by other helper classes.)</li>
 * <li>Provide a formPanel to be used, should drag-and-drop uploading not be
 * enabled.</li>
 * <li>Displays a "progress popup". (FileUploadStatusWindow)</li>
 * <li>Starts a periodic timer which periodically polls the progress of the file
 * upload. (StatusPollTimer)</li>
 * 
 * </ol>
 */
@SuppressWarnings("rawtypes")
public class AjaxFileUpload implements EntryPoint, UploadAbortHandler {

	/**
	 * @see com.velronia.ajaxfu.client.UploadAbortHandler#abortUploads(java.lang.String)
	 */
	@Override
	public void abortUploads(String msg) {
		// Ask the server to abort the running uploads
		service.abortUploads("InvalidMountingPoint",
				"InvalidPathName", msg,
				new AbortCallback(this));

	}

	/** Error to display when an error occurs while retrieving file info */
	protected static final String COMMUNICATION_ERROR = "Communication error occurred. Try reconnecting to the remote machine.";
	/**
	 * Object used to access AjaxFileUpload servlet running on the server
	 */
	final AjaxFileUploadServiceAsync service = GWT.create(AjaxFileUploadService.class);
	/** Used to upload file when drag-and-drop uploading is not enabled */
	FormPanel formPanel;
	/**
	 * Object used to display the progress status of the file
	 */
	FileUploadStatusWindow statusWindow = null;

	/**
	 * Populated using service call; used by window classes to retrieve
	 * configuration values
	 */
	ConfigParamHolder config = new ConfigParamHolder();

	@SuppressWarnings("unchecked")
	List fileList = new ArrayList();

	/**
	 * Object used to upload files when drag-and-drop uploading is enabled
	 */
	Uploader uploader = new Uploader();

	Label landingLabel;

	/**
	 * This method is called once the configuration shows that drag-and-drop
	 * uploading is not enabled. It builds a formPanel object that can be used
	 * to upload a file. Following list of steps are executed.
	 * <ol>
	 * <li>Instantiate FormPanel</li>
	 * <li>Build a VerticalPanel to place the components:</li>
	 * <ul>
	 * <li>FileUpload (select the file to upload)</li>
	 * <li>Button (Clicking this button, actually uploads the file)</li>
	 * <li>A Text Area for the user comment</li>
	 * </ul>
	 * <li>Register ClickHandler with the Button.</li>
	 * <li>Use the configuration parameters, if available; otherwise, make a
	 * service call and assign this form panel when data is received</li>
	 * </ol>
	 * 
	 * @return Widget of the formPanel built
	 */
	final Widget buildFormPanel() {
		// Create a FormPanel that posts the file as multipart data
		formPanel = new FormPanel();
		// Multipart encoding with POST is what makes the browser send the file contents rather
		// than only its name. A FileUpload inside a form needs both.
		formPanel.setEncoding(FormPanel.ENCODING_MULTIPART);
		formPanel.setMethod(FormPanel.METHOD_POST);

		// Try to set UTF-8 Character Set if available in the version of GWT
		try {
			// The accept-charset attribute keeps non-ASCII file names in UTF-8. Any Throwable is
			// swallowed, so the form still works with the browser's default charset if this call
			// is unavailable.
			FormElement el = FormElement.as(formPanel.getElement());
			el.setAcceptCharset("UTF-8");
		} catch (Throwable t) {
			// Do nothing; this function may not exist.
		}

		// Create a panel to hold all of the form widgets.
		VerticalPanel panel = new VerticalPanel();

		// Create a FileUpload widget and a text area
		FileUpload upload = new FileUpload();
		// This area has no name, so the form does not post it. The comment reaches the server
		// through sendFileComments instead.
		TextArea ta = new TextArea();

		// Create a button to upload the file
		Button butt = new Button("Upload file",
				new UploadClickHandler(this, upload, ta));
		butt.setTitle("Click here to upload the selected file");

		// Set the name of the upload component. This name is important because
		// on the server side, this name is used to look up the file object
		upload.setName("uploadFormElement");

		// Assign styles
		upload.setStyleName("UploadForm");
		butt.setStyleName("UploadFormButton");

		panel.add(new HTML("<b>Step 1</b>: Select a file."));
		panel.add(upload);
		panel.add(new HTML("<br><br><b>Step 2</b>: Click the button below."));
		panel.add(butt);

		panel.add(new HTML("<br><br><b>Optional Step</b>: User Comment."));
		ta.setCharacterWidth(40);
		ta.setVisibleLines(5);
		panel.add(ta);

		// The submit handler and the click handler share the same FileUpload widget, so both see
		// the file the user picked.
		formPanel.addSubmitHandler(new FileSubmitHandler(this, upload));

		// Click handler for OnSubmitComplete
		formPanel.addSubmitCompleteHandler(new UploadSubmitCompleteHandler(this));
		formPanel.setWidget(panel);

		// If configuration is already held, the action is set at once. Otherwise
		// ActionConfigCallback sets it when the service answers.
		if (this.config == null)
			// Request the configuration and set the action url when it arrives
			service.getConfigParameters(new ActionConfigCallback(this));
		else
			// Set the target where the file is to be uploaded
			formPanel.setAction(this.config.getUploadUrl());

		return formPanel;
	}

	/**
	 * This method displays the upload status window and starts the
	 * StatusPollTimer which periodically makes a service call to the server to
	 * receive the status of the 'file being' uploaded
	 */
	protected void displayUploadStatusWindow() {
		// Create the status window if it doesn't exist
		if (statusWindow == null)
			statusWindow = new FileUploadStatusWindow(this);

		// Set the flag indicating that the polling and hence refresh should
		// begin
		statusWindow.setRunning(true);

		// Initialize the window
		statusWindow.setFileNameText("Initializing. Please wait...");

		// Center the window and show it
		statusWindow.setPopupPositionAndShow(new PopupCenterCallback(this));

		// Trigger the timer that polls the server periodically to display the
		// status of uploading files
		StatusPollTimer statuspoll = new StatusPollTimer(this);
		// Each call starts its own timer, which polls every 1000 ms until the status window is no
		// longer running.
		statuspoll.scheduleRepeating(1000);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.gwt.core.client.EntryPoint#onModuleLoad()
	 */
	@Override
	public void onModuleLoad() {
		// Load the configuration values from the server
		service.getConfigParameters(new ConfigLoadCallback(this));

	}

	/**
	 * Send the comments the user may have entered in the TextArea to the server
	 * 
	 * @param fileNames
	 *            list of filenames to associate with the comments
	 * @param comment
	 *            the comment to associate with the file
	 * @param submitOnSuccess
	 *            If set to true, submits the file once the comment call returns;
	 *            useful when submitting filename of one file
	 */
	@SuppressWarnings("unchecked")
	protected void sendFileComments(final List fileNames, final String comment,
			final boolean submitOnSuccess) {
		// With submitOnSuccess true, the form is submitted only after the comment call returns,
		// so an accepted comment is stored before the file is posted.
		FileCommentCallback callback = new FileCommentCallback(this,
				submitOnSuccess);
		service.setFileComment(fileNames, comment, callback);
	}

}
