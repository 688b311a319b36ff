/*
 * Dialog that collects the settings for a public upload or download link (link type, expiry,
 * notify flag, recipient details, password, subject and comments) as label and widget rows in an
 * eleven-row grid. The Ok handler reads the package-private fields and reports them to the
 * PublicLinkDialogHandler, while Cancel just hides the dialog. The static fields carry the last
 * name, email, CC and subject saved by the Ok handler into the next dialog, so typed values
 * reappear, except the subject, which the constructor argument overwrites.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;

public class PublicLinkDialog extends DialogBox {

	/**
	 * Shared by every instance: set by the Ok handler after a confirmed dialog and used to prefill
	 * the next one; null until the first Ok.
	 */
	public static String vEndUserName; 
	public static String vEndUserEmail; 
	public static String vCCEmail; 
	public static String vSubject; 
	
	PublicLinkDialogHandler handler;
	ListBox linkTypeList = new ListBox();
	ListBox expiryList = new ListBox();
	TextBox endUserNameBox = new TextBox();
	TextBox endUserEmailBox = new TextBox();
	TextBox ccEmailBox = new TextBox();
	TextBox subjectBox = new TextBox();
	CheckBox notifyCheck = new CheckBox("  Notify");
	TextArea commentArea = new TextArea();
	private Button okButton = new Button("Ok");
	private Button cancelButton = new Button("Cancel");
	PasswordTextBox passwordBox = new PasswordTextBox();
	private Grid layoutGrid;
	
	public PublicLinkDialog(PublicLinkDialogHandler handler, boolean upload, String subject, int expiryNo, boolean notifyOnperformedAction) {

		// Grid row counter: each row sets column 0 at k and column 1 at k++, so the row only
		// advances after both cells are filled.
		int k = 0;
		this.handler = handler;
		if (upload)
			this.setText("Global upload link wizard");
		else
			this.setText("Global download link wizard");

		
		{
			// Eleven rows: header, link type, expiry, notify, name, email, CC, password, subject,
			// comments and buttons; adding a row needs a larger grid.
			layoutGrid = new Grid(11, 2);
			layoutGrid.setStyleName("pdMainPanel");
	
			okButton.setStyleName("dialogButton");
			cancelButton.setStyleName("dialogButton");
	
			// upload is fixed here. The Ok handler reports it back, so one dialog instance stays
			// either upload or download.
			okButton.addClickHandler(new PublicLinkOkHandler(this, upload));
			cancelButton.addClickHandler(new PublicLinkCancelHandler(this));
	
			commentArea.setVisibleLines(3);
			commentArea.setWidth("95%");
			subjectBox.setWidth("95%");
	
			HTML text = new HTML();
			String s = "Invite users to ";
			String p = "<br><br>An email will be sent to the user with necessary hyper link. Leave the <b>End-user email</b> blank if you do not wish to send email.<br><br>";
			if (upload) 
				text.setHTML(s + "upload a file without authentication." + p);  
			else
				text.setHTML(s + "download the selected file(s) without authentication." + p); 
	
			Image icon = new Image();
			if (upload) {
				icon.setUrl("images/linkUp.gif");
				icon.setTitle("Upload link wizard");
			} else {
				icon.setUrl("images/linkDown.gif");
				icon.setTitle("Download link wizard");
			}
			icon.addStyleName("pdIcon");		
				
			
			layoutGrid.setWidget(k, 0, icon); 
			layoutGrid.setWidget(k++, 1, text); 
	
			
			Label label = new Label("Link type:");		
			layoutGrid.setWidget(k, 0, label);
	
	
			
			// Order matters: the Ok handler treats index 0 as Internet and any other index as
			// local network.
			linkTypeList.addItem("Internet");
			linkTypeList.addItem("Local network");
			
			
			// Each value is a count of days that the Ok handler parses as an integer, with Never
			// as -1; for example, selecting 1 Month passes 30.
			expiryList.addItem("1 Day", "1");
			expiryList.addItem("2 Days", "2");
			expiryList.addItem("3 Days", "3");
			expiryList.addItem("4 Days", "4");
			expiryList.addItem("5 Days", "5");
			expiryList.addItem("6 Days", "6");
			expiryList.addItem("1 Week", "7");
			expiryList.addItem("2 Weeks", "14");
			expiryList.addItem("1 Month", "30");
			expiryList.addItem("2 Months", "60");
			expiryList.addItem("6 Months", "180");
			expiryList.addItem("1 Year", "365");
			expiryList.addItem("Never", "-1");
			
			// expiryNo is an index into this list, not a day count: 6 selects 1 Week (7 days) and
			// 12 selects Never.
			expiryList.setSelectedIndex(expiryNo);
			
			layoutGrid.setWidget(k++, 1, linkTypeList);
	
	
			label = new Label("Expires after:");		
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, expiryList);
	
	
			label = new Label(" ");		
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, notifyCheck);
	
			label = new Label("End-user name:");
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, endUserNameBox);
			
			label = new Label("End-user email:");
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, endUserEmailBox);
			
			label = new Label("CC email to:");
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, ccEmailBox);
	
	
			label = new Label("Password:");		
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, passwordBox);
	
			
			label = new Label("Subject:");
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, subjectBox);
	
			label = new Label("Comments:");
			layoutGrid.setWidget(k, 0, label);
			layoutGrid.setWidget(k++, 1, commentArea);
			
			layoutGrid.setWidget(k, 0, okButton);
			layoutGrid.setWidget(k++, 1, cancelButton);
	
	
			linkTypeList.setTitle("Select if the user will be connecting from the Internet or from your local network.");
			expiryList.setTitle("Number of days until this link stays valid");
			endUserNameBox.setTitle("End-user's name. This value appears in the generated email message");
			endUserEmailBox.setTitle("Email address of the end-user");
			ccEmailBox.setTitle("Optionally, you can CC this message to yourself as well. Leave it blank otherwise.");
			subjectBox.setTitle("Subject line for the email.");
			commentArea.setTitle("Optional comment that appears in the email message.");
			notifyCheck.setTitle("If checked, you will get an email when someone uses this public link to upload/download files(s)");
			passwordBox.setTitle("Specify a password for this public link. Leave blank for no password");

	
			// Restores what the last confirmed dialog held; a null static leaves its box empty.
			if (vEndUserEmail!=null)
				endUserEmailBox.setText(vEndUserEmail);
			if (vEndUserName!=null)
				endUserNameBox.setText(vEndUserName);
			if (vCCEmail!=null)
				ccEmailBox.setText(vCCEmail);
			if (vSubject!=null)
				subjectBox.setText(vSubject);
	
			// Passing false stops a value-change event from firing for this initial value.
			notifyCheck.setValue(Boolean.valueOf(notifyOnperformedAction), false);
			
			// Runs after the saved subject is restored, so the subject argument always replaces
			// it.
			this.subjectBox.setText(subject);

		}
		this.setWidget (layoutGrid);

	}
}
