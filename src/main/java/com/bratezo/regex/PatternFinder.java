package com.bratezo.regex;

import com.bratezo.input.PatternReplacementObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import javafx.application.Platform;
import javafx.scene.control.ProgressIndicator;

import org.apache.commons.io.FilenameUtils;

public class PatternFinder {

	/**
	 * Replaces every match of the row's pattern in each file under its paths whose extension is one
	 * of the row's; a file is written back only when its text changed. Errors are thrown to the
	 * caller.
	 */
	public static void executeCommand(PatternReplacementObject patternReplacementObject)
			throws IOException, ScriptException, NoSuchMethodException {
		Pattern pattern = Pattern.compile(patternReplacementObject.getPattern());
		List<String> extensions = Arrays.asList(patternReplacementObject.getExtension());
		List<Path> files = new ArrayList<>();
		for (String rootPath : patternReplacementObject.getPaths()) {
			try (Stream<Path> walk = Files.walk(Paths.get(rootPath))) {
				files.addAll(walk.filter(Files::isRegularFile)
						.filter(file -> extensions.contains(FilenameUtils.getExtension(file.toString())))
						.collect(Collectors.toList()));
			}
		}
		// The script, if any, is evaluated once for the whole row.
		Invocable script = null;
		if (patternReplacementObject.getScript() != null) {
			ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
			engine.eval(patternReplacementObject.getScript());
			script = (Invocable) engine;
		}
		ProgressIndicator progressIndicator = patternReplacementObject.getProgressIndicator();
		int done = 0;
		for (Path file : files) {
			String text = Files.readString(file, StandardCharsets.UTF_8);
			String replaced = replace(pattern.matcher(text), patternReplacementObject.getReplacement(), script);
			if (!replaced.equals(text)) {
				Files.writeString(file, replaced, StandardCharsets.UTF_8);
			}
			done++;
			if (progressIndicator != null) {
				double progress = (double) done / files.size();
				Platform.runLater(() -> progressIndicator.setProgress(progress));
			}
		}
	}

	/**
	 * Without a script the replacement goes to Matcher.replaceAll, so $1 stands for group 1; with
	 * one, matchAndReplace(matchedString, subGroups) gives each match's text as it is.
	 */
	private static String replace(Matcher matcher, String replacement, Invocable script)
			throws ScriptException, NoSuchMethodException {
		if (script == null) {
			return matcher.replaceAll(replacement);
		}
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String[] subGroups = new String[matcher.groupCount()];
			for (int i = 0; i < subGroups.length; i++) {
				subGroups[i] = matcher.group(i + 1);
			}
			Object value = script.invokeFunction("matchAndReplace", matcher.group(), subGroups);
			matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(value)));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
