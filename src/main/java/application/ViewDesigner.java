/*
 * Builds the JavaFX screens for the main window and loads pattern rows from a spreadsheet into
 * them. designConfigView lays out the Config tab: action buttons, the pattern table, a regex info
 * box and a current-file label. It then adds the Script Config and Help tabs and reopens the last
 * input file. openFile reads the first sheet of an .xls file into PatternReplacementObject rows
 * and hands the list to MainWindow; a file with the export extension goes to importFile instead.
 * The INPUT_FILE and INIT_DIR entries in AppDB carry the last file and folder across runs.
 */
package application;

import com.bratezo.input.PatternReplacementObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ViewDesigner {

	/**
	 * Starter JavaScript for the Script Config editor. It is shown when no pattern is selected yet
	 * or the selected pattern has no script, and it declares matchAndReplace(matchedString,
	 * subGroups) returning an empty replacement.
	 */
	private static final String editingCode="\n" + 
			"/**\n" + 
			"*\n" + 
			"*\n" + 
			"* @param matchedString fill match\n" + 
			"* @param subGroups is array of matched groups\n" + 
			"*/\n" + 
			"function matchAndReplace(matchedString,subGroups){\n" + 
			"\tvar replacement='';\n" + 
			"\n" + 
			"\n" + 
			"\n" + 
			"\n" + 
			"\n" + 
			"\n" + 
			"\treturn replacement;\n" + 
			"}";
	
	public static void designConfigView(MainWindow mainWindow){
		GridPane grid = mainWindow.addNewTab("Config");            
		grid.setPadding(new Insets(0));

		FileChooser fileChooser = new FileChooser();
		// INIT_DIR is the parent folder of the last loaded spreadsheet; it becomes the chooser's
		// start folder only if that folder still exists.
		String initDir=mainWindow.getAppDB().get(INIT_DIR);
		// One filter accepts both *.xls input files and files matching MainWindow.EXPORT_EXT,
		// which openFile later tells apart by extension.
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Input xls file (*.xls)", "*.xls",MainWindow.EXPORT_EXT);
		if(initDir!=null){
			File initDirFile=new File(initDir);
			if(initDirFile.exists()){
				fileChooser.setInitialDirectory(new File(initDir));
			}
		}
		fileChooser.getExtensionFilters().add(extFilter);
		Button openButton = new Button("Choose input file");
		openButton.setOnAction(
				(final ActionEvent e) -> {
					File file = fileChooser.showOpenDialog(mainWindow.getStage());
					if (file != null) {
						openFile(mainWindow,file);
					}
				});
		
		Button executeReplacement = new Button("Execute Replacement");
		executeReplacement.setOnAction(
				(final ActionEvent e) -> {
					// Every row is checked before anything runs. isValid returns "" for a valid
					// row, otherwise the name of the missing field.
					List<PatternReplacementObject> patternReplacementObjects=mainWindow.getTableData();
					if(patternReplacementObjects==null||patternReplacementObjects.isEmpty()){
						mainWindow.showAlert("Error", "No pattern added!!!", "Please first add patterns and then try");
					}
					else{
						// i is the 1-based row number shown to the user. For example, if the
						// second row reports "Pattern", the alert reads "Pattern is required for
						// row:2", and no replacement runs.
						int i=1;
						for (PatternReplacementObject patternReplacementObject : patternReplacementObjects) {
							String validMessage=patternReplacementObject.isValid();
							System.out.println("Validation "+validMessage);
							if(!validMessage.equals("")){
								mainWindow.showAlert("Invalid Data found ", "Please fill all required details",validMessage+" is required for row:"+i);
								return;				
							}
							i++;
						}
						mainWindow.executeReplacement();
					}
				});

		Button addRegex = new Button("Add regex");
		addRegex.setOnAction(
				(final ActionEvent e) -> {
					// The form opens in its own 600x400 window; createAndDisplayForm fills
					// formPanel before the scene is attached.
					FlowPane formPanel=new FlowPane();
					formPanel.setHgap(20);
					Scene modal=new Scene(formPanel,600, 400);
					Stage newStage=new Stage();

					createAndDisplayForm(newStage, formPanel,modal,mainWindow);

					newStage.setScene(modal);

					// JavaFX requires initModality before the stage is first shown;
					// application-modal blocks input to the main window while the form is open.
					newStage.initModality(Modality.APPLICATION_MODAL);
					newStage.setTitle("Add regex");
					newStage.show();

				});

		Button deleteRegex = new Button("Delete regex");
		deleteRegex.setOnAction(
				(final ActionEvent e) -> {
					// The selection model returns -1 when no row is selected, which the check
					// below turns into a warning.
					int selected=mainWindow.getTable().getSelectionModel().getSelectedIndex();
					System.out.println("Selected "+selected);
					if(selected<0){
						mainWindow.showAlert("Warning", "Select table record", "Select table record");
						return;

					}
					mainWindow.deleteRegex(selected);
				});

		Button saveToFile = new Button("Save to file");
		saveToFile.setOnAction(
				(final ActionEvent e) -> {
					DirectoryChooser chooser = new DirectoryChooser();
					chooser.setTitle("Select output directory");
					File selectedDirectory = 
							chooser.showDialog(mainWindow.getStage());
					// showDialog returns null when the user cancels, so nothing is exported.
					if (selectedDirectory != null) {
						mainWindow.exportToDir(selectedDirectory);
					}
				});
		
		Button reset = new Button("Reset");
		reset.setOnAction(
				(final ActionEvent e) -> {
					mainWindow.reset();
				});

		// Action buttons
		HBox hBox=new HBox();
		hBox.getChildren().add(executeReplacement);
		hBox.setSpacing(0);
		hBox.getChildren().add(addRegex);
		hBox.getChildren().add(deleteRegex);
		hBox.getChildren().add(openButton);
		hBox.getChildren().add(saveToFile);
		hBox.getChildren().add(reset);
		mainWindow.setActionButtons(hBox);
		hBox.setPrefHeight(40);
		hBox.setId("action-header");
		grid.add(hBox,0,MainTabGridElement.ACTION_BOX.getValue());
		// Integer.MAX_VALUE is the same value as GridPane.REMAINING, so the button bar spans every
		// column of the grid.
		GridPane.setColumnSpan(hBox, Integer.MAX_VALUE);

		// Sets the table
		setTable(grid,mainWindow);

		// Regex info section 
		VBox vBox=new VBox();
		grid.add(vBox, 0, MainTabGridElement.REGEX_INFO.getValue());
		mainWindow.setRegexInfo(vBox);
		// Beside the regex info box, so that reset, which empties that box, keeps the label.
		Label currentFile=new Label();
		grid.add(currentFile, 1, MainTabGridElement.REGEX_INFO.getValue());
		mainWindow.setCurrentInputFile(currentFile);

		// Adv config tab
		addAdvConfig(mainWindow);
		
		// Help tab 
		HelpTab.addHelpTab(mainWindow);

		// Runs last because it writes to the current-file label made above.
		loadPrefFile(mainWindow);
	   }
	 
	 /**
	  * Reopens the input file stored under INPUT_FILE. It returns quietly when the key is missing
	  * or the file no longer exists. For an .xls file, openFile then overwrites this label text
	  * with the bare absolute path.
	  */
	 private static void loadPrefFile(MainWindow mainWindow){
		 	AppDB appDB=mainWindow.getAppDB();
		 	
		 	String inputFilePath=appDB.get(INPUT_FILE);
		 	if(inputFilePath==null){
		 		return;
		 	}
		 	File inputFile=new File(inputFilePath);
		 	if(!inputFile.exists()){
		 		return;
		 	}
			mainWindow.getCurrentInputFile().setText("Current input file "+inputFilePath);
			openFile(mainWindow, inputFile);
	 }

	 /**
	  * Builds one text field per table column, in column order, with the column header as prompt
	  * text. With six columns, the fields fill rows 0 to 5 and the Add button lands in row 6.
	  */
	 private static void createAndDisplayForm(Stage newStage,FlowPane formPanel,Scene modal,MainWindow mainWindow){
			int rowIndex=0;
			
			GridPane formGrid = new GridPane();
			formGrid.setAlignment(Pos.TOP_LEFT);
			formGrid.setHgap(12.0);
			formGrid.setVgap(12.0);
			formGrid.setPadding(new Insets(25, 25, 25, 25));
			formGrid.setMaxSize(Control.USE_COMPUTED_SIZE, Control.USE_COMPUTED_SIZE);

			ColumnConstraints column1 = new ColumnConstraints();
			column1.setPercentWidth(100);
			formGrid.getColumnConstraints().addAll(column1);

			List<TextField> fields=new ArrayList<TextField>();

			for (Object tableColumn : mainWindow.getTable().getColumns()) {
				TextField textBox = new TextField();
				textBox.setPromptText(((TableColumn)tableColumn).getText());
				textBox.setPrefWidth(300);
				formGrid.add(textBox, 0, rowIndex);
				GridPane.setFillWidth(textBox, true);
				fields.add(textBox);
				rowIndex++;
			}
			formPanel.getChildren().add(formGrid);
			
			Button addButton= new Button("Add to table");
			addButton.setPrefWidth(100);
			addButton.setOnAction(
					(final ActionEvent e) -> {
						
						PatternReplacementObject patternReplacementObject=new PatternReplacementObject();

						for (TextField textField : fields) {
							System.out.println(textField);
							// getTypeSelector gives the simple class name, so plain TextField
							// instances pass this check.
							if (textField.getTypeSelector().equals("TextField")){
								String promptText=textField.getPromptText();
								System.out.println("type "+ promptText +" val "+textField.getText());
								// The prompt text, that is, the table column header, is the
								// property name passed to setProperty for this field's value.
								patternReplacementObject.setProperty(promptText,textField.getText());
							}

						}
						
						// The same validation as Execute Replacement. An invalid object is not
						// added, and the form stays open for correction.
						String validMessage=patternReplacementObject.isValid();
						System.out.println("Validation "+validMessage);
						if(!validMessage.equals("")){
							mainWindow.showAlert("Invalid info ", "Please fill all required details",validMessage+" is required");
							return;				
						}
						System.out.println("patternReplacementObject "+patternReplacementObject.getPattern());
						mainWindow.addPatternReplacementObject(patternReplacementObject);				
					});
			formGrid.add(addButton, 0, rowIndex);            		         
		}
		
		/**
		 * Builds the Script Config tab: label, pattern choice box, editor label, editor and Add
		 * Script button in grid rows 3 to 7 of column 0.
		 */
		private static void addAdvConfig(MainWindow mainWindow){
			GridPane gridPane = mainWindow.addNewTab("Script Config");
			ChoiceBox<PatternReplacementObject> choiceBox = mainWindow.createPatternChoiceBox();
			Label chooseLabel=new Label("Choose regex:");      
			
			gridPane.add(chooseLabel, 0, 3);
			Label codeAreaLabel=new Label("JavaScript  code");      		
			gridPane.add(codeAreaLabel, 0, 5);

			gridPane.add(choiceBox, 0, 4);
			
			VBox vbox = new VBox();
			CodeEditor editor = new CodeEditor(editingCode);            
			
        	vbox.getChildren().add(editor);
        	vbox.setStyle("-fx-background-color: #615F5E; -fx-padding: 10;");
        	gridPane.add(vbox, 0, 6);
        	
			choiceBox.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
					// Selection cleared
					if(newValue.intValue()<0)
						return;
					// The choice box's selected index is used as a position in getTableData(), so
					// that list's order decides which object is loaded.
					PatternReplacementObject object=mainWindow.getTableData().get(newValue.intValue());
					if(object==null)
						return;
					String script=object.getScript();
					System.out.println("Obj Script "+script);
					// A pattern without a script shows the starter template, so the editor never
					// keeps text left over from the previous selection.
					String textAreaVal=editingCode;
					if(script!=null)
						textAreaVal=script;
					editor.setCode(textAreaVal);

				});

			Button addScript = new Button("Add Script");
			addScript.setId("addScript");	
			addScript.setOnAction(
					(final ActionEvent e) -> {
					// The script is taken from the editor before checking for a selected pattern,
					// so the editor text is the same whether or not a pattern is chosen.
					String script=editor.getCodeAndSnapshot();
					PatternReplacementObject object=choiceBox.getValue();
					if(object==null){			
						Alert alert = new Alert(Alert.AlertType.INFORMATION);
					    alert.setTitle("Pattern not selected");
					    alert.setHeaderText("Script needs to be attached to a Pattern.");
					    alert.setContentText("Please select pattern first.");

					    alert.showAndWait();
					    return;
					}
					// The script is stored on the selected object itself; the table refresh makes
					// the table redraw the changed object, and the view then returns to the first
					// tab.
					object.setScript(script);
					object.setScriptAdded("Yes");
					mainWindow.getTable().refresh();
					mainWindow.getTabPane().getSelectionModel().select(0);	
					});

			gridPane.add(addScript, 0, 7);
		}
			
		private static void setTable(GridPane grid,MainWindow mainWindow){
			GridPane gridPane=mainWindow.getPaneByIndex(0);
			TableView table= mainWindow.getTable();
			// The table spans 2 columns and 12 rows from its row in MainTabGridElement.
			gridPane.add(table, 0,MainTabGridElement.TABLE.getValue(), 2 , 12);
	   }
	  
	  /**
	   * AppDB keys. INPUT_FILE holds the absolute path of the last loaded spreadsheet, and
	   * INIT_DIR holds its parent folder for the file chooser.
	   */
	  public static String INPUT_FILE="INPUT_FILE";
	  public static String INIT_DIR="INIT_DIR";
	  
	  static void openFile(MainWindow mainWindow,File file){
		  try {
			  	// FilenameUtils.getExtension returns the text after the last dot, without the dot,
			  	// so "rules.xls" gives "xls" and a name with no dot gives "".
			  	String ext=FilenameUtils.getExtension(file.getName());
			  							  	
			  	// Comparing against the chooser's own EXPORT_EXT pattern sends project files to
			  	// importFile. That branch stores no input path and keeps the table. The match is
			  	// case-sensitive.
			  	if(MainWindow.EXPORT_EXT.equals("*."+ext)){
			  		mainWindow.importFile(file);
			  		return;
			  	}
			  	
			  	// The path and folder are stored before the workbook is read, so they are kept
			  	// even if reading fails.
			  	mainWindow.getAppDB().put(INPUT_FILE, file.getAbsolutePath());
			  	// designConfigView makes the current-file label before anything calls here.
			  	mainWindow.getCurrentInputFile().setText(file.getAbsolutePath());
			  	mainWindow.getAppDB().put(INIT_DIR, file.getParent());
			  	
			  	// Clear old data if any
			  	mainWindow.getTableData().clear();
			  	FileInputStream excelFile = new FileInputStream(file);
				// HSSFWorkbook reads the binary .xls format, and only the first sheet is used.
				Workbook workbook = new HSSFWorkbook(excelFile);
				Sheet sheet = workbook.getSheetAt(0);
				Iterator<Row> iterator = sheet.iterator();
				// The first row is skipped as a header, so the sheet must have at least one row.
				iterator.next();
				// rowCount counts every data row, including rows dropped for an empty pattern. For
				// example, if rows 1 and 3 are kept and row 2 is dropped, the kept objects get
				// indices 1 and 3.
				int rowCount=1;
		        List<PatternReplacementObject> patternReplacementObjects=new ArrayList<>();
		        // Every cell is read as the text it shows, so numbers and formulas load too.
		        DataFormatter formatter=new DataFormatter();
		        // For formula cells, the value cached in the file is shown rather than the formula
		        // text.
		        formatter.setUseCachedValuesForFormulaCells(true);
				while (iterator.hasNext()) {
					Row currentRow = iterator.next();
					Iterator<Cell> cellIterator = currentRow.iterator();
					// count is the cell's 1-based column, so a missing cell leaves its field unset;
					// columns one to six map to pattern, replacement, extensions, paths, remark and
					// execution.
					int count=1;
					PatternReplacementObject patternReplacementObject=new PatternReplacementObject();
					patternReplacementObject.setIndex(rowCount);
					while (cellIterator.hasNext()) {
						Cell currentCell = cellIterator.next();
						count=currentCell.getColumnIndex()+1;
						if(count==1){
							String patternToBeSearched=formatter.formatCellValue(currentCell);
							patternReplacementObject.setPattern(patternToBeSearched.trim());
						}
						else if(count==2){
							String replacement=formatter.formatCellValue(currentCell);
							replacement=replacement.trim();
							// A cell holding the word EMPTY stands for an empty replacement
							// string.
							if("EMPTY".equals(replacement))
								replacement="";
							patternReplacementObject.setReplacement(replacement);
						}else if(count==3){
							String extensions=formatter.formatCellValue(currentCell);
							// "java, xml" becomes ["java", "xml"] for setExtension, while setExt
							// keeps the raw text "java, xml".
							String[] fileFilters = extensions.split("\\,");
							for (int i = 0; i < fileFilters.length; i++){
								fileFilters[i]=fileFilters[i].trim();
							}
							
							patternReplacementObject.setExt(extensions);
							patternReplacementObject.setExtension(fileFilters);
						}else if(count==4){
							String filePaths=formatter.formatCellValue(currentCell);
							
							// Every backslash is doubled before splitting, so both the path list
							// and the stored file_paths text use the doubled form: C:\src becomes
							// C:\\src.
							filePaths=filePaths.replace("\\", "\\\\");
							String[] splitPaths = filePaths.split("\\,");
							List<String> rootPaths=new ArrayList<>();
							for (int i = 0; i < splitPaths.length; i++){
								rootPaths.add(splitPaths[i].trim());
							}
							patternReplacementObject.setPaths(rootPaths);
							patternReplacementObject.setFile_paths(filePaths);
						}
						else if(count==5){		
							String remark=formatter.formatCellValue(currentCell);
							patternReplacementObject.setRemark(remark);
						}else if(count==6){		
							String action=formatter.formatCellValue(currentCell);
							if(action!=null&&action!="")
							patternReplacementObject.setExecution(action);
						}
					}
					// Rows whose pattern cell is missing or blank after trimming are left out of
					// the list.
					if(patternReplacementObject!=null&&patternReplacementObject.getPattern()!=null&&!patternReplacementObject.getPattern().equals("")){
						patternReplacementObjects.add(patternReplacementObject);
					}
					rowCount++;
				}
				// The table gets the full list once, after every row is read; if reading fails
				// partway, the table stays empty because its data was cleared above.
				mainWindow.setPatternReplacementObjects(patternReplacementObjects);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing or unreadable file shows an error alert with the exception's message
				// instead of loading rows.
				mainWindow.showAlert("Error", "Input file not loaded", e.getMessage(), Alert.AlertType.ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mainWindow.showAlert("Error", "Input file not loaded", e.getMessage(), Alert.AlertType.ERROR);
			}
	  }
}
