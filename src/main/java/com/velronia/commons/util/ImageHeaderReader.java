/*
 * Reads the pixel size of the first image in a stream with the first ImageIO reader that
 * recognizes its format, without decoding pixels. Call read, then check isValid before trusting
 * getWidth and getHeight, which hold -1 until a read sets them.
 */
package com.velronia.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the width and height from the header of a JPEG, GIF, PNG or BMP image without decoding it.
 */
public class ImageHeaderReader {

	private boolean valid;
	private int width = -1, height = -1;

	public void read(InputStream in) throws IOException {
		valid = false;
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		if (iis == null) {
			return;
		}
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (readers.hasNext()) {
				ImageReader r = readers.next();
				try {
					// Forward-only seeking and skipped metadata are enough, since only the header
					// size of image 0 is needed.
					r.setInput(iis, true, true);
					width = r.getWidth(0);
					height = r.getHeight(0);
					valid = true;
				} finally {
					r.dispose();
				}
			}
		} finally {
			iis.close();
		}
	}

	public boolean isValid() {
		return valid;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
