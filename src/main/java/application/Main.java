/*
 * JavaFX entry point: start passes the primary stage to WindowFactory, then asks it for the main
 * window.
 */
package application;

import javafx.application.Application;
import javafx.stage.Stage;

public class Main extends Application {
	@Override
	public void start(Stage primaryStage) {
		WindowFactory.setStage(primaryStage);
		WindowFactory.getMainWindow();
	}


	public static void main(String[] args) {
		launch(args);
	}
}
