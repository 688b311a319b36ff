package com.velronia.commons.util.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of a client application from its jar, asking the parent first.
 */
public class ClientClassLoader extends URLClassLoader {

	public ClientClassLoader(String jarFile, ClassLoader parent) {
		super(new URL[] { toUrl(jarFile) }, parent);
	}

	private static URL toUrl(String jarFile) {
		try {
			return new File(jarFile).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(jarFile, e);
		}
	}

	@Override
	public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		return super.loadClass(name, resolve);
	}
}
