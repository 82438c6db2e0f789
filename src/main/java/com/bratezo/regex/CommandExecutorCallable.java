/*
 * Runs a list of pattern-replacement commands in order and reports the outcome as a message. The
 * setters must supply the patterns and the progress bar before call(). The label and main window
 * are stored but are not read by call(). Each command goes to PatternFinder.executeCommand, and
 * the bar then shows the fraction done. The first exception stops the loop and becomes an ERROR
 * message; otherwise SUCCESS is returned.
 */
package com.bratezo.regex;

import application.MainWindow;

import com.bratezo.input.PatternReplacementObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class CommandExecutorCallable implements Callable<CommandExecutionMessage>{

	List<PatternReplacementObject> patterns;
	ProgressBar regexProgress;
	Label label;
	MainWindow mainWindow;

	
	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public ProgressBar getRegexProgress() {
		return regexProgress;
	}

	public void setRegexProgress(ProgressBar regexProgress) {
		this.regexProgress = regexProgress;
	}

	public List<PatternReplacementObject> getPatterns() {
		return patterns;
	}

	public void setPatterns(List<PatternReplacementObject> patterns) {
		this.patterns = patterns;
	}

	@Override
	public CommandExecutionMessage call() throws Exception {
		
		// A double is used so that current/total gives a fraction: with 4 patterns the bar shows
		// 0.25 after the first. A null list skips the loop and still returns SUCCESS.
		double total = patterns != null ? patterns.size() : 0;
		double current = 0;
		
		try {
			if(patterns!=null) {
				for(PatternReplacementObject patternReplacementObject:patterns) {
					current++;
					System.out.println("exec patern "+patternReplacementObject.getIndex()+" : "+patternReplacementObject.getPattern() );
					PatternFinder.executeCommand(patternReplacementObject);
					// Needs regexProgress set for a non-empty list; the bar is changed on the JavaFX thread.
					double progress = current/total;
					Platform.runLater(() -> regexProgress.setProgress(progress));
				}
			}
		}
		catch (Exception e) {
			
			// The exception message is kept only when getStackTrace returns null; otherwise the
			// frame text replaces it.
			String errorMessage = e.getMessage();
			
			if(e.getStackTrace()!=null) {
				// stack trace text, cut to at most 4000 characters
				String stackTrace = Arrays.toString(e.getStackTrace());
				errorMessage = stackTrace.substring(0, Math.min(4000, stackTrace.length()));
			}
			
			return new CommandExecutionMessage(errorMessage, ResultType.ERROR);
		}
		return new CommandExecutionMessage("Regex replacement complete", ResultType.SUCCESS);
	}
}
