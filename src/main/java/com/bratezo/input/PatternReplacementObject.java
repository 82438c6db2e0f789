/*
 * Holds one find-and-replace rule as both the raw text a user typed and the parsed forms the
 * replacement run reads. setProperty is the single entry that keeps each pair in step: setting ext
 * or file_paths by header also splits it into extension or paths. isValid reports the first empty
 * required field, for callers to show to the user. Every field except progressIndicator is
 * serialized, so a saved row comes back with its script and split lists but with no indicator.
 */
package com.bratezo.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ProgressIndicator;

/**
 * One find-and-replace rule: a table row, saved in .regx workbooks.
 */
public class PatternReplacementObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Not set by setProperty; it stays 0 until setIndex is called.
	 */
	private int index;
	private String pattern;
	private String replacement;
	private String ext;
	/**
	 * Parsed from ext, for example "css , txt" gives { "css", "txt" }.
	 */
	private String[] extension;
	private String file_paths;
	/**
	 * Parsed from file_paths the same way as extension is from ext.
	 */
	private List<String> paths;
	private String remark;
	private String execution;
	private String script;
	private String scriptAdded;
	/**
	 * Transient, so it is null after deserialization until a new indicator is set.
	 */
	private transient ProgressIndicator progressIndicator;

	/**
	 * Sets the property that the column header names; ext and file_paths also fill extension and
	 * paths. Any other name changes nothing.
	 */
	public PatternReplacementObject setProperty(String header, String value) {
		// A null header throws NullPointerException here, because a switch on a null String does.
		switch (header) {
		case "pattern":
			pattern = value;
			break;
		case "replacement":
			replacement = value;
			break;
		case "ext":
			ext = value;
			// A null value throws NullPointerException inside split, before ext is kept in
			// extension form.
			extension = split(value).toArray(new String[0]);
			break;
		case "file_paths":
			file_paths = value;
			paths = split(value);
			break;
		case "remark":
			remark = value;
			break;
		case "execution":
			execution = value;
			break;
		case "scriptAdded":
			scriptAdded = value;
			break;
		default:
			break;
		}
		return this;
	}

	/**
	 * Splits on commas and trims each part, so "/a, /b" gives ["/a", "/b"]; "" gives one empty
	 * element and trailing empty parts are dropped, so "a," gives ["a"].
	 */
	private static List<String> split(String value) {
		List<String> parts = new ArrayList<>();
		for (String part : value.split("\\,")) {
			parts.add(part.trim());
		}
		return parts;
	}

	/**
	 * "" for a complete row, else the name of the first empty required field.
	 */
	public String isValid() {
		// Checked in the order pattern, ext, file_paths; replacement may be empty.
		if (pattern == null || pattern.isEmpty()) {
			return "pattern";
		}
		if (ext == null || ext.isEmpty()) {
			return "ext";
		}
		if (file_paths == null || file_paths.isEmpty()) {
			return "file_paths";
		}
		return "";
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * Unlike setProperty("ext", ...), this leaves extension as it was.
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}

	public String[] getExtension() {
		return extension;
	}

	public void setExtension(String[] extension) {
		this.extension = extension;
	}

	public String getFile_paths() {
		return file_paths;
	}

	/**
	 * Unlike setProperty("file_paths", ...), this leaves paths as it was.
	 */
	public void setFile_paths(String file_paths) {
		this.file_paths = file_paths;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExecution() {
		return execution;
	}

	public void setExecution(String execution) {
		this.execution = execution;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getScriptAdded() {
		return scriptAdded;
	}

	public void setScriptAdded(String scriptAdded) {
		this.scriptAdded = scriptAdded;
	}

	/**
	 * Value of the Progress column, which shows the row's progress indicator instead.
	 */
	public String getDUMMY() {
		// Always null, so the cell has no text of its own.
		return null;
	}

	public ProgressIndicator getProgressIndicator() {
		return progressIndicator;
	}

	public void setProgressIndicator(ProgressIndicator progressIndicator) {
		this.progressIndicator = progressIndicator;
	}
}
