/*
 * Builds the Help tab as a single full-width column holding a scroll pane. The pane's vertical box
 * stacks images read through ResourceLoader, a button that copies the sample input resource into a
 * directory the user picks, and a text step with its picture. The tab comes from
 * MainWindow.addNewTab, and dialogs and alerts go through the same window.
 */
package application;

import com.bratezo.resources.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import org.apache.commons.io.FileUtils;

public class HelpTab {
	public static void addHelpTab(MainWindow mainWindow) {
		GridPane gridPane = mainWindow.addNewTab("Help");
		// addNewTab gives every grid two 50% columns, so they are removed first and one 100%
		// column takes their place.
		gridPane.getColumnConstraints().clear();
		ColumnConstraints column1 = new ColumnConstraints();
		column1.setPercentWidth(100);
		gridPane.getColumnConstraints().addAll(column1);
		gridPane.setId("help");
		
		VBox vBox= new VBox();
		ScrollPane scrollPane= new ScrollPane(vBox);
		ImageView image1=new ImageView( new Image(ResourceLoader.getFile("image1.PNG")));
		vBox.getChildren().add(image1);
		
		Button download = new Button("Download sample input");
		download.setId("addScript");
		vBox.getChildren().add(download);
		
		download.setOnAction(event ->{
			final DirectoryChooser chooser= new DirectoryChooser();
			chooser.setTitle("Select directory");
			// The dialog is modal to the main window's stage.
			File selectedDirectory = chooser.showDialog(mainWindow.getStage());
			// A cancelled dialog returns null and nothing is opened or written.
			if(selectedDirectory != null){
				// copyInputStreamToFile closes the stream.
				InputStream inputStream= ResourceLoader.getFile(ResourceLoader.SAMPLE_INPUT_FILE);
				// The copy keeps the resource's own name, so an existing file of that name in the
				// chosen directory is overwritten.
				String filePath=selectedDirectory.getAbsolutePath()+File.separator+ResourceLoader.SAMPLE_INPUT_FILE;
				File file=new File(filePath);
				try {
					FileUtils.copyInputStreamToFile(inputStream, file);
					// Both outcomes are shown as alerts; a failure is also printed with its
					// exception message.
					mainWindow.showAlert("Success", "Sample input file created.",file.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
					mainWindow.showAlert("Error", "Sample input file not created.", e1.getMessage(), Alert.AlertType.ERROR);
				}
			}
		});
		
		Label loadFileLabel = new Label();
		String loadFileText ="\n2. Load input file:Click on choose input file button and select input file.\n";
		loadFileLabel.setText(loadFileText);
		vBox.getChildren().add(loadFileLabel);
		ImageView imageView= new ImageView();
		imageView.setImage( new Image(ResourceLoader.getFile(ResourceLoader.CHOOSE_FILE)));
		vBox.getChildren().add(imageView);
		
		ImageView image2=new ImageView( new Image(ResourceLoader.getFile("image2.PNG")));
		vBox.getChildren().add(image2);
		ImageView image3=new ImageView( new Image(ResourceLoader.getFile("image3.PNG")));
		vBox.getChildren().add(image3);
		ImageView image4=new ImageView( new Image(ResourceLoader.getFile("image4.PNG")));
		vBox.getChildren().add(image4);
		ImageView image5=new ImageView( new Image(ResourceLoader.getFile("image5.PNG")));
		vBox.getChildren().add(image5);
		
		// The scroll pane goes into column 0, row 1 of the one-column grid.
		gridPane.add(scrollPane, 0, 1);
	}

}
