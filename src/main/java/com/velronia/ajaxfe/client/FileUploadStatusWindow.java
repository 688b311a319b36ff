package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The explorer's upload window: the upload widget's page in a frame, the progress of the session's
 * upload (polled every second) and an Abort button. When an upload ends, or the window closes, the
 * file list is reloaded.
 */
public class FileUploadStatusWindow extends DialogBox {
	Label uploadIdsBox = new Label();
	Label statusLabel = new Label();
	UploadHandler uploadHandler;
	/** The upload widget's page; Abort loads it again, which also ends the browser's running upload. */
	final Frame frame;
	private final FileExplorer explorer;
	private boolean uploading;
	private final Timer poll = new Timer() {
		@Override
		public void run() {
			explorer.service.getUploadingFileStatus(new AsyncCallback<UploadingFileStatus>() {
				public void onFailure(Throwable caught) {
					statusLabel.setText(caught.getMessage());
				}

				public void onSuccess(UploadingFileStatus s) {
					showStatus(s);
				}
			});
		}
	};

	FileUploadStatusWindow(FileExplorer explorer, String uploadPage) {
		super(false, true);
		this.explorer = explorer;
		this.uploadHandler = explorer;
		frame = new Frame(uploadPage);
		frame.setSize("520px", "320px");
		setText("Upload files");
		VerticalPanel vp = new VerticalPanel();
		vp.add(frame);
		vp.add(uploadIdsBox);
		vp.add(statusLabel);
		setWidget(InputBox.layout("", vp, new Button("Abort", new AbortUploadClickHandler(this)), new Button("Close", new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		})));
		poll.scheduleRepeating(1000);
	}

	void showStatus(UploadingFileStatus s) {
		if (s == null) {
			uploadIdsBox.setText("");
			if (uploading) {
				uploading = false;
				statusLabel.setText(statusLabel.getText().startsWith("Aborting") ? "Upload aborted." : "Upload finished.");
				explorer.refresh();
			}
			return;
		}
		uploading = true;
		uploadIdsBox.setText(s.getFileName());
		statusLabel.setText(s.getFileName() + ": " + s.getTransferredSoFar() + " of " + s.getApproximateSize() + " ("
				+ s.getPercentDoneString() + "), " + s.getSpeed() + ", " + s.getTimeRemaining() + " remaining");
	}

	@Override
	public void hide(boolean autoClosed) {
		poll.cancel();
		super.hide(autoClosed);
		explorer.refresh();
	}
}
