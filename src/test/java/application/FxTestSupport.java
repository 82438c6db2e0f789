/*
 * Gives the tests a started JavaFX toolkit and blocking helpers for running code on its thread.
 * onFx waits for a result, while later only queues work, for actions that end in an alert;
 * closeAlert then finds that alert, presses OK and returns its texts. restartAppDB drops the
 * static AppDB copy, and may also delete app.db, so the next window starts from the file or from
 * nothing. The lookup helpers find menu items and buttons by their exact text and fail the test
 * when none matches.
 */
package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs the program's windows on the JavaFX thread for the tests; java.io.tmpdir (app.db) is target,
 * as the pom sets it.
 */
class FxTestSupport {

	static {
		// Platform.startup may run only once per JVM; a second test class finds the toolkit
		// started and gets IllegalStateException, which is ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
		}
		// Keeps the toolkit running after closeWindows hides every window, so later tests can
		// still use it.
		Platform.setImplicitExit(false);
	}

	/**
	 * Runs callable on the JavaFX thread and waits at most 20 seconds; its exception comes back
	 * wrapped in ExecutionException. Calling this from the JavaFX thread blocks that thread, so
	 * the work never runs and the wait times out.
	 */
	static <T> T onFx(Callable<T> callable) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(callable.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	static void onFx(Runnable runnable) throws Exception {
		onFx(() -> {
			runnable.run();
			return null;
		});
	}

	/** For actions that end in an alert, which waits on the JavaFX thread until closeAlert. */
	static void later(Runnable runnable) {
		Platform.runLater(runnable);
	}

	/** Waits for the alert, presses its OK button and gives "header: content". */
	static String closeAlert() throws Exception {
		// Polls 200 times at 50 ms, about 10 seconds, since the alert appears only once the queued
		// action runs.
		for (int i = 0; i < 200; i++) {
			String text = onFx(() -> {
				for (Window window : Window.getWindows()) {
					// An alert is recognised by a showing window whose scene root is a DialogPane.
					if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
						DialogPane pane = (DialogPane) window.getScene().getRoot();
						((Button) pane.lookupButton(ButtonType.OK)).fire();
						return pane.getHeaderText() + ": " + pane.getContentText();
					}
				}
				return null;
			});
			if (text != null) {
				return text;
			}
			Thread.sleep(50);
		}
		return fail("no alert was shown");
	}

	/** Forgets the loaded app.db; with deleteFile, also the file itself. */
	static void restartAppDB(boolean deleteFile) throws Exception {
		if (deleteFile) {
			new File(System.getProperty("java.io.tmpdir"), "app.db").delete();
		}
		// The static field is cleared by reflection so the next AppDB access loads it again.
		Field field = AppDB.class.getDeclaredField("appDB");
		field.setAccessible(true);
		field.set(null, null);
	}

	static MainWindow newWindow() throws Exception {
		return onFx(() -> new MainWindow(new Stage()));
	}

	static Button actionButton(MainWindow mainWindow, String text) {
		return (Button) find(mainWindow.getActionButtons().getChildrenUnmodifiable(), text);
	}

	static Button button(Node parent, String text) {
		return (Button) find(parent.lookupAll(".button"), text);
	}

	static MenuItem menuItem(MainWindow mainWindow, String text) {
		// The menu bar is the top of the window's BorderPane, and only its first menu is searched.
		MenuBar menuBar = (MenuBar) ((BorderPane) mainWindow.getScene().getRoot()).getTop();
		for (MenuItem item : menuBar.getMenus().get(0).getItems()) {
			if (text.equals(item.getText())) {
				return item;
			}
		}
		return fail("no menu item " + text);
	}

	private static Node find(Iterable<? extends Node> nodes, String text) {
		for (Node node : nodes) {
			if (node instanceof Button && text.equals(((Button) node).getText())) {
				return node;
			}
		}
		return fail("no button " + text);
	}

	static void closeWindows() throws Exception {
		onFx(() -> {
			// Copied into an array first, as hiding a window removes it from the live list being
			// looped over.
			for (Window window : Window.getWindows().toArray(new Window[0])) {
				window.hide();
			}
		});
	}
}
