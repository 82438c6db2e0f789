/*
 * Opens resources by name, relative to this class's package, as streams; null means not found.
 */
package com.bratezo.resources;

import java.io.InputStream;

public class ResourceLoader {
	
	public static final String SAMPLE_INPUT_FILE = "regexinput.xls";
	public static final String CHOOSE_FILE = "chooseFile.PNG";
	
	public static InputStream getFile(String fileName) {
		return ResourceLoader.class.getResourceAsStream(fileName);
	}

}
