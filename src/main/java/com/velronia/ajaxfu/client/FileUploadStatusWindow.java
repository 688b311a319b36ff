/*
 * Modal progress dialog for one upload whose labels are filled through the setters, one per status
 * field. The Abort button goes back to the widget that opened it, held as an UploadAbortHandler.
 * The running flag is the only state the poller reads, and closing the dialog in any way clears
 * it.
 */
package com.velronia.ajaxfu.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Modal window showing the progress of the file being uploaded, with an Abort button. Hiding it
 * stops the status polling (StatusPollTimer checks isRunning).
 */
public class FileUploadStatusWindow extends DialogBox {
	Label fileNameLabel = new Label();
	Label statusLabel = new Label();
	private Label sizeLabel = new Label();
	private Label transferredLabel = new Label();
	private Label percentLabel = new Label();
	private Label timeLabel = new Label();
	UploadAbortHandler abortHandler;
	private boolean running;

	FileUploadStatusWindow(AjaxFileUpload upload) {
		// Not auto-hiding and modal: clicks outside neither close the dialog nor reach the page
		// behind it.
		super(false, true);
		// The widget that opened the dialog receives its abort requests.
		abortHandler = upload;
		setText("Uploading file");
		Grid grid = new Grid(5, 2);
		// The two arrays line up by index, so row i shows names[i] beside values[i]; a new row
		// needs an entry in both arrays and a larger Grid row count.
		String[] names = {"File:", "Size:", "Transferred:", "Done:", "Time:"};
		Label[] values = {fileNameLabel, sizeLabel, transferredLabel, percentLabel, timeLabel};
		for (int i = 0; i < names.length; i++) {
			grid.setText(i, 0, names[i]);
			grid.setWidget(i, 1, values[i]);
		}
		Button abort = new Button("Abort", new AbortClickHandler(this));
		abort.setStyleName("dialogButton");
		VerticalPanel vp = new VerticalPanel();
		vp.add(grid);
		vp.add(statusLabel);
		vp.add(abort);
		setWidget(vp);
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	boolean isRunning() {
		return running;
	}

	void setFileNameText(String s) {
		fileNameLabel.setText(s);
	}

	void setFileSizeText(String s) {
		sizeLabel.setText(s);
	}

	void setTransferredText(String s) {
		transferredLabel.setText(s);
	}

	void setPercentCompleteText(String pctText, int pct, String elapsed, String remaining, String speed) {
		percentLabel.setText(pctText);
		// Draws a progress bar in the label's own background, green up to pct and transparent
		// after it; for pct 40 the left 40% of the width is green.
		percentLabel.getElement().getStyle().setProperty("background", "linear-gradient(to right, #9c9 " + pct + "%, transparent " + pct + "%)");
		timeLabel.setText(elapsed + " elapsed, " + remaining + " remaining, " + speed);
	}

	/** Hiding (also by the upload's end) stops the polling. */
	@Override
	public void hide(boolean autoClosed) {
		// Cleared whatever autoClosed is, before the dialog is hidden.
		running = false;
		super.hide(autoClosed);
	}
}
