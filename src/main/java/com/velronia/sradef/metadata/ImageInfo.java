package com.velronia.sradef.metadata;

import com.velronia.commons.util.ImageHeaderReader;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Holds the width, height and file size of an image file, read lazily on first
 * access, plus an optional tag.
 */
final public class ImageInfo {
	
	private String path;
	/**
	 * -2 means "not loaded yet". Each getter calls loadInfo only while its own field is still -2.
	 */
	private int width = -2, height = -2;
	private long fileSize = -2;
	private String tag;
	
	public ImageInfo(String path) {
		this.path = path;
	}
	
	
	// -3: file missing, -4: not a supported image type, -1: read error (width and height only)
	private void loadInfo() {
		ImageHeaderReader reader;
		File file = new File(path);
		
		if ( !file.exists() ) {
			fileSize = width = height = -3;
			return;
		}
		
		// Only the file name's suffix decides, compared in lower case, so "photo.JPG" is read but
		// "photo.tiff" is not.
		if ( !file.getName().toLowerCase().endsWith(".jpg") && 
			 !file.getName().toLowerCase().endsWith(".jpeg") && 
			 !file.getName().toLowerCase().endsWith(".gif") && 
			 !file.getName().toLowerCase().endsWith(".png") && 
			 !file.getName().toLowerCase().endsWith(".bmp") ) {
			
			// Unsupported types still report their real file size; only width and height get -4.
			width = height = -4;
			fileSize = file.length();
			return;
		}
		
		reader = new ImageHeaderReader();
		fileSize = file.length();
		try (FileInputStream fis = new FileInputStream(file)) {
			reader.read(fis);
			// If the header is not valid, width and height stay -2, so the next getter call for
			// them reads the file again.
			if ( reader.isValid() ) {
				width = reader.getWidth();
				height = reader.getHeight();
			}
		} catch (FileNotFoundException e) {
			LoggingFW.log(LoggingFW.WARN, this, "Unable to read image: " + path + ". Error: " + e.getMessage());
			// A file can pass exists() and still fail to open. This is logged as a warning,
			// other errors as errors, and both set width and height to -1.
			width = height = -1;
		} catch (Exception e) {
			LoggingFW.log(LoggingFW.ERROR, this, "Unable to read image: " + path + ". Error: " + e.getMessage());
			width = height = -1;
		}
	}
	
	public final String getPath() {
		return path;
	}
	
	public final String getFileName() {
		File file = new File(path);
		return file.getName();
	}
	
	public final long getFileSize() {
		if (fileSize == -2)
			loadInfo();
		return fileSize;
	}
	
	public final int getHeight() {
		if (height == -2)
			loadInfo();
		return height;
	}
	
	public final int getWidth() {
		if (width == -2)
			loadInfo();
		return width;
	}
	
	public final String getTag() {
		return tag;
	}
	
	public final void setTag(String tag) {
		this.tag = tag;
	}
}
