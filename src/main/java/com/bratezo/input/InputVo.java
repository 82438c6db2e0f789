package com.bratezo.input;

public class InputVo {
	/**
	 * Table column names; each is the name of a PatternReplacementObject property.
	 */
	public static final String[] headers = { "pattern", "replacement", "ext", "file_paths", "remark", "execution",
			"scriptAdded" };
}
