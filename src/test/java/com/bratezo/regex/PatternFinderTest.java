/*
 * Checks that PatternFinder.executeCommand rewrites regex matches in files under a row's path,
 * limited to the row's extension, either by group substitution or by a script's matchAndReplace
 * result. It also checks that CommandExecutorCallable reports ERROR when the path is missing. Each
 * test works in a fresh JUnit temporary directory.
 */
package com.bratezo.regex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bratezo.input.PatternReplacementObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatternFinderTest {

	@TempDir
	Path dir;

	/**
	 * Builds a row by setting its properties by key; file_paths takes one path string.
	 */
	static PatternReplacementObject row(String pattern, String replacement, String ext, String paths) {
		return new PatternReplacementObject().setProperty("pattern", pattern).setProperty("replacement", replacement)
				.setProperty("ext", ext).setProperty("file_paths", paths);
	}

	@Test
	void replacesGroupsInFilesOfTheRowsExtensionsOnly() throws Exception {
		Path css = dir.resolve("sub").resolve("a.css");
		Files.createDirectories(css.getParent());
		Files.writeString(css, "a { width: 10px; margin: 2px; }");
		Path txt = Files.writeString(dir.resolve("b.txt"), "10px");
		// Each "(\d+)px" match keeps its digits via $1, so "10px" becomes "10em". b.txt stays
		// unchanged because the extension is css. The file sits in "sub", so nested folders are
		// searched.
		PatternFinder.executeCommand(row("(\\d+)px", "$1em", "css", dir.toString()));
		assertEquals("a { width: 10em; margin: 2em; }", Files.readString(css));
		assertEquals("10px", Files.readString(txt));
	}

	@Test
	void scriptGivesEachMatchItsReplacement() throws Exception {
		Path txt = Files.writeString(dir.resolve("b.txt"), "ab12 cd345");
		PatternReplacementObject object = row("[a-z]+(\\d+)", "unused", "txt", txt.toString());
		// With a script set, the replacement "unused" never appears in the output. For "ab12",
		// subGroups[0] is "12" and the match length is 4, which gives "12$4".
		object.setScript("function matchAndReplace(matchedString, subGroups){ return subGroups[0] + '$' + matchedString.length; }");
		PatternFinder.executeCommand(object);
		assertEquals("12$4 345$5", Files.readString(txt));
	}

	@Test
	void missingFolderEndsTheRunWithAnError() throws Exception {
		CommandExecutorCallable callable = new CommandExecutorCallable();
		callable.setPatterns(List.of(row("a", "b", "txt", dir.resolve("missing").toString())));
		assertEquals(ResultType.ERROR, callable.call().getResultType());
	}
}
