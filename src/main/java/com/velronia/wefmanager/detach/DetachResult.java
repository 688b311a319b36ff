package com.velronia.wefmanager.detach;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of detaching the attachments of one mail.
 */
public class DetachResult {

	/** True when at least one attachment was replaced by a link. */
	public boolean hasAttachment = false;

	/** The rewritten mail (a temporary file), when hasAttachment. */
	public File outputFile = null;

	/** The stored attachments the links point at. */
	public List<File> files = new ArrayList<File>();
}
