package application;

import javafx.stage.Stage;

/**
 * Holds the primary stage and the one main window built on it.
 */
public class WindowFactory {
	private static Stage stage;
	private static MainWindow mainWindow;

	public static void setStage(Stage stage) {
		WindowFactory.stage = stage;
	}

	public static MainWindow getMainWindow() {
		if (mainWindow == null) {
			mainWindow = new MainWindow(stage);
			mainWindow.setStage(stage);
		}
		return mainWindow;
	}
}
