/*
 * Owns the main application window: a maximized stage with a File menu, a tab pane of grid tabs,
 * and one editable table of pattern rows. The table is bound to the single observable list
 * tableData. Edits, imports, deletes, resets and the background replacement task all work on that
 * list. The replacement runs asynchronously through CommandExecutorCallable, and a new run is
 * refused while the previous one is still running. Rows are saved to and loaded from a workbook
 * file with Java serialization, and loading accepts classes only from a fixed set of package
 * prefixes.
 */
package application;

import com.bratezo.input.InputVo;
import com.bratezo.input.PatternReplacementObject;
import com.bratezo.regex.CommandExecutorCallable;
import com.bratezo.regex.CommandExecutionMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

public class MainWindow {
	private Stage stage;
	private Scene scene;
	private TabPane tabPane;
	/**
	 * Maps insertion order to tab; addNewTab keys each tab by the map's size at the time it is
	 * added.
	 */
	private Map<Integer, Tab> tabsByIndex = new HashMap<>();
	/**
	 * Holds the last replacement run; executeReplacement checks it to refuse overlapping runs.
	 */
	private CompletableFuture<CommandExecutionMessage> regexTaskProcess;
	@SuppressWarnings("rawtypes")
	private TableView table = new TableView();
	/**
	 * The table's item list, created lazily by getTableData. Row indices from the table are used
	 * directly as indices into this list.
	 */
	private ObservableList<PatternReplacementObject> tableData;
	private HBox actionButtons;
	private AppDB appDB=AppDB.getAppDB();
	private VBox regexInfo;
	private Label currentInputFile;
	private ChoiceBox<PatternReplacementObject> patternChoiceBox;
    public static final String EXPORT_EXT="*.regx";
    public static final String EXPORT_FILE_NAME="regexWorkBook.regx";
    
	public Label getCurrentInputFile() {
		return currentInputFile;
	}

	public void setCurrentInputFile(Label currentInputFile) {
		this.currentInputFile = currentInputFile;
	}

	public VBox getRegexInfo() {
		return regexInfo;
	}

	public void setRegexInfo(VBox regexInfo) {
		this.regexInfo = regexInfo;
	}

	public ChoiceBox getPatternChoiceBox() {
		return patternChoiceBox;
	}

	public void afterMainWindowLoad() {
		ViewDesigner.designConfigView(this);

	}
    public AppDB getAppDB() {
		return appDB;
	}
	public void setAppDB(AppDB appDB) {
		this.appDB = appDB;
	}
	public void setPatternChoiceBox(ChoiceBox patternChoiceBox) {
		this.patternChoiceBox = patternChoiceBox;
	}

	public void showAlert(String title, String header, String content) {
		showAlert(title, header, content, Alert.AlertType.INFORMATION);
	}

	public void showAlert(String title, String header, String content,
			Alert.AlertType alertType) {
		Alert alert = new Alert(alertType);
		alert.setTitle(title);
		alert.setHeaderText(header);
		alert.setContentText(content);
		alert.showAndWait();
	}

	public ChoiceBox<PatternReplacementObject> createPatternChoiceBox() {
		// The choice box shares the table's live list, so table edits, imports and deletes show up
		// in it directly.
		ChoiceBox choiceBox = new ChoiceBox(
				getTableData());
		choiceBox.setPrefWidth(600);
		this.setPatternChoiceBox(choiceBox);
        choiceBox.setConverter(new StringConverter<PatternReplacementObject>() {
            @Override
            public String toString(PatternReplacementObject p) {
                return p == null ? "" : p.getPattern();
            }

            @Override
            public PatternReplacementObject fromString(String string) {
            	// Searches linearly for the first item whose pattern equals the text. With no
            	// match, or no items, it returns null.
            	List<PatternReplacementObject> patternReplacementObjects = choiceBox.getItems();
            	if(patternReplacementObjects != null){
            		for(PatternReplacementObject object : patternReplacementObjects ){
            			if(object!=null && object.getPattern().equals(string)){
            				return object;
            			}
            		}
            	}
            	return null;
            }
        });
		return choiceBox;
	}
	public void executeReplacement(){
		// The future counts as running until the callable returns or throws, so a second click
		// during a run only shows the warning.
		if(regexTaskProcess!=null && !regexTaskProcess.isDone()){
	    	showAlert("Warning", "Background task still running", " Wait for completion", Alert.AlertType.WARNING);
	    	return;
		}
		// With no rows nothing is started and no progress bar is added.
		if(tableData==null || tableData.isEmpty()){
			return ;
		}
    	VBox vBox = new VBox();
		ProgressBar regexProgress = new ProgressBar(0);
		Label regexProgressLabel = new Label("Regex replacement progress");
		regexProgress.setPrefWidth(500);
		vBox.getChildren().add(regexProgressLabel);
		vBox.getChildren().add(regexProgress);
		// A new label and progress bar are added to regexInfo on every run; they pile up until
		// reset clears regexInfo's children.
		this.getRegexInfo().getChildren().add(vBox);
		CommandExecutorCallable callable =new CommandExecutorCallable();
		callable.setRegexProgress(regexProgress);
		// The callable gets the live list, not a copy, so rows edited while it runs are seen by
		// it.
		callable.setPatterns(getTableData());
		callable.setMainWindow(this);
		// supplyAsync runs on the common ForkJoinPool. An exception from call is printed and
		// turned into a null result.
		regexTaskProcess = CompletableFuture.supplyAsync(()->{
			try {
				return callable.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		});
	    // thenAccept runs showProcessMessage on whatever thread completes the future, which is
	    // generally not the JavaFX application thread.
	    regexTaskProcess.thenAccept(this::showProcessMessage); 
	}
	public void showProcessMessage(CommandExecutionMessage executionMessage){
		// Null means the callable threw, or returned null; then nothing is printed.
		if(executionMessage!=null){
			System.out.println("Process completion done with message "+executionMessage.getMessage());
		}
	}

	public HBox getActionButtons() {
		return actionButtons;
	}

	public void setActionButtons(HBox actionButtons) {
		this.actionButtons = actionButtons;
	}

	public ObservableList<PatternReplacementObject> getTableData() {
		if (tableData == null) {
			tableData = FXCollections.observableArrayList();
		}
		return tableData;
	}

	public void addPatternReplacementObject(PatternReplacementObject patternReplacementObject) {
		// When no list exists yet, the new one starts with this object and is bound to the table.
		// Otherwise adding to the bound list updates the table by itself.
		if (tableData == null) {
			tableData = FXCollections.observableArrayList(patternReplacementObject);
			table.setItems(tableData);
		} else {
			tableData.add(patternReplacementObject);
		}
	}

	public void setTableData(ObservableList<PatternReplacementObject> tableData) {
		this.tableData = tableData;
	}

	@SuppressWarnings("rawtypes")
	public TableView getTable() {
		return table;
	}

	@SuppressWarnings("rawtypes")
	public void setTable(TableView table) {
		this.table = table;
	}

	/**
	 * Appends to the rows already present rather than replacing them. A null list adds nothing,
	 * but the table is still bound to the current list.
	 */
	public void setPatternReplacementObjects(List<PatternReplacementObject> patternReplacementObjects) {
		ObservableList<PatternReplacementObject> observableList = getTableData();
		if (patternReplacementObjects != null) {
			for (PatternReplacementObject object : patternReplacementObjects) {
				observableList.add(object);
			}
		}
		table.setItems(observableList);
	}

	public Stage getStage() {
		return stage;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public Scene getScene() {
		return scene;
	}

	public void setScene(Scene scene) {
		this.scene = scene;
	}

	public TabPane getTabPane() {
		return tabPane;
	}

	public void setTabPane(TabPane tabPane) {
		this.tabPane = tabPane;
	}

	public Map<Integer, Tab> getTabsByIndex() {
		return tabsByIndex;
	}

	public void setTabsByIndex(Map<Integer, Tab> tabsByIndex) {
		this.tabsByIndex = tabsByIndex;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	MainWindow(Stage stage) {
		BorderPane root = new BorderPane();
		tabPane = new TabPane();
		root.setCenter(tabPane);
		createMenu(stage, root);
		// The stage is shown before the tabs are built: sized to its content, the window would open,
		// and shrink back whenever a dialog disables it, at the size of the empty tab pane.
		Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
		scene = new Scene(root, bounds.getWidth(), bounds.getHeight());
		stage.setMaximized(true);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		stage.setScene(scene);
		// Builds one text-editable column per header name. The same name is the property read by
		// PropertyValueFactory and the column title passed to setProperty on commit.
		for (String inputHeader : InputVo.headers) {
			TableColumn tbCol = new TableColumn(inputHeader);
			tbCol.setCellValueFactory(new PropertyValueFactory(inputHeader));
			tbCol.setCellFactory(TextFieldTableCell.forTableColumn());
			tbCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<PatternReplacementObject, String>>() {
				@Override
				public void handle(TableColumn.CellEditEvent<PatternReplacementObject, String> event) {
					int rowNum = event.getTablePosition().getRow();
					System.out.println("Edit table "+event.getTableColumn().getText());
					PatternReplacementObject patternReplacementObject = event
							.getTableView().getItems().get(rowNum)
							.setProperty(event.getTableColumn().getText(), event.getNewValue());
					String validMessage=patternReplacementObject.isValid();
					System.out.println("Validation "+validMessage);
					// On failure only the alert is shown, and the remove and re-add below are
					// skipped.
					if(!validMessage.equals("")){
						showAlert("Invalid info ", "Please fill all required details", validMessage+" is required");
						return ;
					}
					// Removing and re-inserting at the same index puts the row back in place,
					// while listeners on the list see a change for it.
					getTableData().remove(rowNum);
					getTableData().add(rowNum,patternReplacementObject);
				}
			});
			table.getColumns().add(tbCol);

		}
		// The Progress column is added after all header columns, so it is always last.
		addProgressBar();
		// Nothing earlier in the constructor creates the list, so this binds the table to a fresh
		// empty list.
		if (tableData == null) {
			tableData = FXCollections.observableArrayList();
			table.setItems(tableData);
		}
		table.setEditable(true);


		stage.show();
		// Runs last, once the columns, the bound list and the shown stage are all in place.
		afterMainWindowLoad();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addProgressBar() {

		TableColumn actionCol = new TableColumn("Progress");

		// The cells below ignore the value from this factory; they only show a graphic.
		actionCol.setCellValueFactory( new PropertyValueFactory("DUMMY"));

		Callback<TableColumn<PatternReplacementObject, String>, TableCell<PatternReplacementObject, String>> cellFactory = new 
		Callback<TableColumn<PatternReplacementObject, String>, TableCell<PatternReplacementObject, String>>() {
			@Override
			public TableCell call(final TableColumn<PatternReplacementObject, String> param) {
				final TableCell<PatternReplacementObject, String> cell = new TableCell<PatternReplacementObject, String>() {
					
					ProgressIndicator progress= new ProgressIndicator(0);
				
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty) {
							setGraphic(null);
							setText(null);
						} else {

							// Progress indicator is set here
							setGraphic(progress);
							// The cell's row index is used against getTableData(), so that list
							// must be the one bound to the table for the index to match. Cells are
							// reused, so a row object holds the indicator of whichever cell last
							// drew it.
							List<PatternReplacementObject> list = getTableData();
                            PatternReplacementObject patternReplacementObject=list.get(getIndex());
						    patternReplacementObject.setProgressIndicator(progress);
							setText(null);
						}
					}
				};

				return cell;
			}
		};

		actionCol.setCellFactory(cellFactory);

		table.getColumns().addAll(actionCol);

	}

	private void createMenu(final Stage primaryStage, BorderPane root) {

		MenuBar menuBar = new MenuBar();

		// --- Menu File
		menuBar.prefWidthProperty().bind(primaryStage.widthProperty());
		root.setTop(menuBar);
		Menu fileMenu = new Menu("File");
		MenuItem newMenuItem = new MenuItem("New");
		MenuItem saveMenuItem = new MenuItem("Save");
		MenuItem exitMenuItem = new MenuItem("Exit");
		newMenuItem.setOnAction(event->reset());
		exitMenuItem.setOnAction(event->Platform.exit());
		saveMenuItem.setOnAction(event->{
			final DirectoryChooser chooser= new DirectoryChooser();
			chooser.setTitle("Select output directory");
			File selectedDirectory = chooser.showDialog(primaryStage);
			// A cancelled dialog gives null, and nothing is written.
			if(selectedDirectory != null){

				exportToDir(selectedDirectory);
			}
		});
		fileMenu.getItems().addAll(newMenuItem, saveMenuItem, new SeparatorMenuItem(), exitMenuItem);

		menuBar.getMenus().addAll(fileMenu);
	}

	public void exportToDir(File selectedDirectory) {
		// The name is fixed, so saving twice into the same directory replaces the earlier
		// workbook.
		String fileName=selectedDirectory.getPath()+File.separator+EXPORT_FILE_NAME;
		try (FileOutputStream fout= new FileOutputStream(fileName);
			ObjectOutputStream oos =new ObjectOutputStream(fout)) {
			// Writes a plain java.util.ArrayList copy of the rows, which importFile later reads
			// back and casts to a List.
			oos.writeObject(new ArrayList<>(getTableData()));
			// Closed before the alert, so success is told only once the file is complete.
			oos.close();
			showAlert("Export", "Success", "Data export done to "+fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showAlert("Export", "Failed", e.getMessage(), Alert.AlertType.ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			showAlert("Export", "Failed", e.getMessage(), Alert.AlertType.ERROR);
		}
	}

	/**
	 * Every tab gets the same grid: top-left alignment, 12-pixel gaps, 25-pixel padding and two
	 * 50% columns. It cannot be closed, and it is added at the end of the tab pane.
	 */
	public GridPane addNewTab(String title) {
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.TOP_LEFT);
		grid.setHgap(12);
		grid.setVgap(12);
		grid.setPadding(new Insets(25, 25, 25, 25));
		grid.setMaxSize(Control.USE_COMPUTED_SIZE, Control.USE_COMPUTED_SIZE);
		ColumnConstraints column1 = new ColumnConstraints();
		column1.setPercentWidth(50);
		ColumnConstraints column2 = new ColumnConstraints();
		column2.setPercentWidth(50);
		grid.getColumnConstraints().addAll(column1, column2);
		Tab tab = new Tab();
		tab.setClosable(false);
		tab.setText(title);
		tab.setContent(grid);
		tabPane.getTabs().add(tab);
		// The key is the count before insertion, so the first tab is 0 and getPaneByIndex(n)
		// returns the nth tab's grid.
		int tabsCount = tabsByIndex.size();
		tabsByIndex.put(tabsCount, tab);

		return grid;
	}

	public GridPane getPaneByIndex(Integer index) {
		// An index never added gives null from the map, and the call then throws
		// NullPointerException. The cast holds for tabs made by addNewTab, since their content is
		// a GridPane.
		return (GridPane) tabsByIndex.get(index).getContent();
	}

	public void importFile(File file) {
		// Errors are only printed. A failed read leaves the table as it was, and rows that are
		// read are appended after the existing ones.
		try (FileInputStream fin= new FileInputStream(file);
			ObjectInputStream ois =openWorkBookInput(fin)) {
			List<PatternReplacementObject> objects =(List<PatternReplacementObject>)ois.readObject();
			if(objects!=null){
				for(PatternReplacementObject object :objects){
					System.out.println("Pattern Script "+object.getScript());
				}
			}
			setPatternReplacementObjects(objects);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	private static ObjectInputStream openWorkBookInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int start = name.lastIndexOf('[') + 1;
				String element = name.substring(start);
				if (start > 0) {
					if (element.length() == 1) {
						return super.resolveClass(desc);
					}
					if (element.startsWith("L") && element.endsWith(";")) {
						element = element.substring(1, element.length() - 1);
					}
				}
				// Same array handling as AppDB's reader, but more prefixes are accepted:
				// com.bratezo and application classes may appear, next to java.lang and java.util.
				if (element.startsWith("java.lang.") || element.startsWith("java.util.")
						|| element.startsWith("com.bratezo.") || element.startsWith("application.")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected class in workbook file");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Proxy classes are not supported in workbook file");
			}
		};
	}
   public void deleteRegex(int selected){
	   // The index is a list position; one outside 0..size-1 throws IndexOutOfBoundsException.
	   getTableData().remove(selected);
   }
public void reset() {
	// Clearing the bound list empties the table and the shared choice box.
	this.getTableData().clear();
	// Expects setCurrentInputFile and setRegexInfo to have been called; until then both getters
	// return null.
	this.getCurrentInputFile().setText("");
	// This also removes every progress bar that executeReplacement has added.
	this.getRegexInfo().getChildren().clear();
}
}
