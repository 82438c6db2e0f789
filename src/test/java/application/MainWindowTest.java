/*
 * Drives a MainWindow through the menu items, buttons, table edits and dialogs a user would use,
 * one test per task. Each test starts with app.db deleted and ends with every window hidden.
 * Actions that end in an alert are queued with later, so the test thread can press OK through
 * closeAlert and compare "header: content". All other UI work goes through onFx, which waits for
 * the JavaFX thread. Rows are built through setProperty, so extension and paths are filled as they
 * would be from a loaded file.
 */
package application;

import static application.FxTestSupport.actionButton;
import static application.FxTestSupport.button;
import static application.FxTestSupport.closeAlert;
import static application.FxTestSupport.later;
import static application.FxTestSupport.menuItem;
import static application.FxTestSupport.newWindow;
import static application.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratezo.input.InputVo;
import com.bratezo.input.PatternReplacementObject;
import com.bratezo.resources.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each task a user does through the main window. */
class MainWindowTest {

	/**
	 * A new folder for each test, which JUnit deletes afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * Without this, a window could start with the rows of an input file an earlier test left in
	 * app.db, as lastInputIsLoadedAgainAtStart shows.
	 */
	@BeforeEach
	void freshAppDB() throws Exception {
		FxTestSupport.restartAppDB(true);
	}

	@AfterEach
	void closeWindows() throws Exception {
		FxTestSupport.closeWindows();
	}

	/**
	 * Built through setProperty, so "css, txt" also yields the split extension array.
	 */
	static PatternReplacementObject row(String pattern, String replacement, String ext, String paths) {
		return new PatternReplacementObject().setProperty("pattern", pattern).setProperty("replacement", replacement)
				.setProperty("ext", ext).setProperty("file_paths", paths);
	}

	static List<String> patterns(List<PatternReplacementObject> rows) {
		return rows.stream().map(PatternReplacementObject::getPattern).collect(Collectors.toList());
	}

	/**
	 * Each /proc/self/fd entry is a link to an open file; a descriptor closed while the list is
	 * read throws, and gives null, which matches nothing.
	 */
	static Path target(Path descriptor) {
		try {
			return Files.readSymbolicLink(descriptor);
		} catch (IOException gone) {
			return null;
		}
	}

	/** The copy that Help > Download sample input makes. */
	File sample() throws Exception {
		// Copies the bundled sample input into the test folder.
		File file = dir.resolve(ResourceLoader.SAMPLE_INPUT_FILE).toFile();
		FileUtils.copyInputStreamToFile(ResourceLoader.getFile(ResourceLoader.SAMPLE_INPUT_FILE), file);
		return file;
	}

	@Test
	void startShowsMenuTabsButtonsAndColumns() throws Exception {
		// Expects Main.start to put WindowFactory's window on the given stage and show it, with
		// menu items, tabs and action buttons in this order.
		Stage stage = onFx(() -> new Stage());
		onFx(() -> new Main().start(stage));
		MainWindow window = WindowFactory.getMainWindow();
		assertSame(stage, window.getStage());
		assertTrue(stage.isShowing());
		for (String item : new String[] { "New", "Save", "Exit" }) {
			assertNotNull(menuItem(window, item));
		}
		assertEquals(List.of("Config", "Script Config", "Help"),
				window.getTabPane().getTabs().stream().map(tab -> tab.getText()).collect(Collectors.toList()));
		assertEquals(List.of("Execute Replacement", "Add regex", "Delete regex", "Choose input file", "Save to file", "Reset"),
				window.getActionButtons().getChildren().stream().map(node -> ((Button) node).getText()).collect(Collectors.toList()));
		// The table has one column per InputVo header, in header order, and Progress last.
		List<String> columns = new ArrayList<>(List.of(InputVo.headers));
		columns.add("Progress");
		assertEquals(columns, ((TableView<?>) window.getTable()).getColumns().stream().map(TableColumn::getText)
				.collect(Collectors.toList()));
	}

	@Test
	void chooseInputXlsLoadsRowsAndKeepsItsPath() throws Exception {
		File sample = sample();
		MainWindow window = newWindow();
		onFx(() -> ViewDesigner.openFile(window, sample));
		// Rows load in sheet order, and the second sample row's blank replacement loads as ""
		// rather than null.
		assertEquals(List.of("(\\d+)px", "[ \\t]+$", "colour"), patterns(window.getTableData()));
		assertEquals("", window.getTableData().get(1).getReplacement());
		assertEquals(sample.getAbsolutePath(), window.getCurrentInputFile().getText());
		// The opened file is stored in app.db under INPUT_FILE, and its folder under INIT_DIR.
		assertEquals(sample.getAbsolutePath(), window.getAppDB().get(ViewDesigner.INPUT_FILE));
		assertEquals(dir.toString(), window.getAppDB().get(ViewDesigner.INIT_DIR));
	}

	@Test
	void lastInputIsLoadedAgainAtStart() throws Exception {
		File sample = sample();
		MainWindow first = newWindow();
		onFx(() -> ViewDesigner.openFile(first, sample));
		// Keeps app.db on disk but drops the loaded copy, so the next window reads the file as a
		// new start of the program would.
		FxTestSupport.restartAppDB(false);
		MainWindow next = newWindow();
		assertEquals(patterns(first.getTableData()), patterns(next.getTableData()));
		assertEquals(sample.getAbsolutePath(), next.getCurrentInputFile().getText());
	}

	@Test
	void addRegexFormAddsOnlyCompleteRows() throws Exception {
		MainWindow window = newWindow();
		onFx(actionButton(window, "Add regex")::fire);
		// The form is found by its window title among all open windows.
		Stage form = onFx(() -> (Stage) Window.getWindows().stream()
				.filter(w -> w instanceof Stage && "Add regex".equals(((Stage) w).getTitle())).findFirst().get());
		// The form's fields are keyed by prompt text, which matches the header names.
		Map<String, TextField> fields = new HashMap<>();
		for (Node node : form.getScene().getRoot().lookupAll(".text-field")) {
			fields.put(((TextField) node).getPromptText(), (TextField) node);
		}
		onFx(() -> {
			fields.get("pattern").setText("(\\d+)px");
			fields.get("replacement").setText("$1em");
			// The spaces around the comma check that each extension is trimmed.
			fields.get("ext").setText("css , txt");
		});
		Button add = button(form.getScene().getRoot(), "Add to table");
		// Queued with later because the alert waits on the JavaFX thread until closeAlert presses
		// OK.
		later(add::fire);
		assertEquals("Please fill all required details: file_paths is required", closeAlert());
		// A rejected row adds nothing to the table.
		assertTrue(window.getTableData().isEmpty());
		onFx(() -> {
			fields.get("file_paths").setText("/tmp");
			add.fire();
		});
		PatternReplacementObject added = window.getTableData().get(0);
		assertEquals("$1em", added.getReplacement());
		assertArrayEquals(new String[] { "css", "txt" }, added.getExtension());
		assertEquals(List.of("/tmp"), added.getPaths());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	void editingACellSetsTheRowOrNamesTheEmptiedField() throws Exception {
		MainWindow window = newWindow();
		PatternReplacementObject object = row("a", "b", "txt", "/tmp");
		onFx(() -> window.addPatternReplacementObject(object));
		TableView table = window.getTable();
		TableColumn ext = (TableColumn) table.getColumns().get(2);
		// Commits an edit to column 2, ext in header order, by firing the commit event directly,
		// without opening a cell editor.
		onFx(() -> Event.fireEvent(ext, new TableColumn.CellEditEvent(table, new TablePosition(table, 0, ext),
				TableColumn.editCommitEvent(), "css, java")));
		assertArrayEquals(new String[] { "css", "java" }, window.getTableData().get(0).getExtension());
		// Committing an empty ext is expected to raise an alert naming ext.
		later(() -> Event.fireEvent(ext, new TableColumn.CellEditEvent(table, new TablePosition(table, 0, ext),
				TableColumn.editCommitEvent(), "")));
		assertEquals("Please fill all required details: ext is required", closeAlert());
	}

	@Test
	void deleteRegexRemovesTheSelectedRow() throws Exception {
		MainWindow window = newWindow();
		PatternReplacementObject kept = row("k", "", "txt", "/tmp");
		onFx(() -> {
			window.addPatternReplacementObject(kept);
			window.addPatternReplacementObject(row("d", "", "txt", "/tmp"));
		});
		Button delete = actionButton(window, "Delete regex");
		later(delete::fire);
		// With no row selected, the button only shows an alert.
		assertEquals("Select table record: Select table record", closeAlert());
		onFx(() -> {
			// Index 1 is row "d", so only "k" should remain.
			window.getTable().getSelectionModel().select(1);
			delete.fire();
		});
		assertEquals(List.of(kept), window.getTableData());
	}

	@Test
	void executeReplacementChecksRowsThenRunsThemInOrder() throws Exception {
		MainWindow window = newWindow();
		Button execute = actionButton(window, "Execute Replacement");
		later(execute::fire);
		assertEquals("No pattern added!!!: Please first add patterns and then try", closeAlert());
		PatternReplacementObject first = row("a", "", "txt", "");
		PatternReplacementObject second = row("b", "c", "txt", dir.toString());
		onFx(() -> {
			window.addPatternReplacementObject(first);
			window.addPatternReplacementObject(second);
		});
		later(execute::fire);
		assertEquals("Please fill all required details: file_paths is required for row:1", closeAlert());

		// f.txt holds "a": the first row's script turns it into "b", then the second row turns "b"
		// into "c". The final "c" only comes about if the rows run in table order.
		first.setProperty("file_paths", dir.toString());
		// Slow enough for the second click to find the run still going.
		first.setScript("function matchAndReplace(m, g){ java.lang.Thread.sleep(1000); return 'b'; }");
		Path file = Files.writeString(dir.resolve("f.txt"), "a");
		// Two clicks queued back to back; the second is expected to find the first run busy in its
		// 1-second script.
		later(execute::fire);
		later(execute::fire);
		assertEquals("Background task still running:  Wait for completion", closeAlert());
		// The run's progress bar is the second child of the first box in regexInfo.
		ProgressBar bar = onFx(() -> (ProgressBar) ((VBox) window.getRegexInfo().getChildren().get(0)).getChildren().get(1));
		List<Boolean> changedOnFxThread = new CopyOnWriteArrayList<>();
		// Added while the first row is still sleeping, so with two rows the listener sees 0.5 and
		// then 1.0, and records each time whether it ran on the JavaFX thread.
		onFx(() -> bar.progressProperty().addListener((value, old, now) -> changedOnFxThread.add(Platform.isFxApplicationThread())));
		// Waits up to about 10 seconds for the bar to reach 1.
		for (int i = 0; i < 200 && onFx(bar::getProgress) < 1; i++) {
			Thread.sleep(50);
		}
		assertEquals("c", Files.readString(file));
		// A CopyOnWriteArrayList, since it is written on the JavaFX thread and read here.
		assertEquals(List.of(true, true), changedOnFxThread);
		// The second row's own indicator reaches 1.0 after its one matching file.
		assertEquals(1.0, onFx(() -> second.getProgressIndicator().getProgress()));
		assertEquals(1, window.getRegexInfo().getChildren().size());
	}

	@Test
	void addScriptAttachesTheEditorsCodeToTheChosenPattern() throws Exception {
		MainWindow window = newWindow();
		PatternReplacementObject object = row("a", "", "txt", "/tmp");
		onFx(() -> {
			window.addPatternReplacementObject(object);
			window.addPatternReplacementObject(row("b", "", "txt", "/tmp"));
			window.getTabPane().getSelectionModel().select(1);
		});
		GridPane scriptConfig = window.getPaneByIndex(1);
		// The "CodeEditor" selector matches the node by its class name.
		CodeEditor editor = (CodeEditor) scriptConfig.lookup("CodeEditor");
		Button addScript = button(scriptConfig, "Add Script");
		later(addScript::fire);
		assertEquals("Script needs to be attached to a Pattern.: Please select pattern first.", closeAlert());

		String code = "function matchAndReplace(m, g){ return m; }";
		onFx(() -> {
			window.getPatternChoiceBox().getSelectionModel().select(0);
			editor.setCode(code);
			addScript.fire();
		});
		// Saving is expected to attach the code, mark scriptAdded "Yes" and switch back to the
		// Config tab.
		assertEquals(code, object.getScript());
		assertEquals("Yes", object.getScriptAdded());
		assertEquals(0, window.getTabPane().getSelectionModel().getSelectedIndex());
		onFx(() -> window.getPatternChoiceBox().getSelectionModel().select(1));
		// A pattern without a script is expected to show a template that defines
		// matchAndReplace(matchedString,subGroups).
		assertTrue(editor.getCodeAndSnapshot().contains("function matchAndReplace(matchedString,subGroups)"));
		onFx(() -> window.getPatternChoiceBox().getSelectionModel().select(0));
		// Choosing the first pattern again brings its attached code back into the editor.
		assertEquals(code, editor.getCodeAndSnapshot());
	}

	@Test
	void saveToFileWritesRowsThatLoadAfterTheCurrentOnes() throws Exception {
		MainWindow window = newWindow();
		PatternReplacementObject saved = row("s", "t", "txt", "/tmp");
		saved.setScript("function matchAndReplace(m, g){ return m; }");
		onFx(() -> window.addPatternReplacementObject(saved));
		// Queued with later because the export ends in a success alert.
		later(() -> window.exportToDir(dir.toFile()));
		File workbook = dir.resolve(MainWindow.EXPORT_FILE_NAME).toFile();
		assertEquals("Success: Data export done to " + workbook, closeAlert());
		// Relies on /proc, so it needs a system that provides it; no open descriptor may point at
		// the written workbook.
		try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
			// toRealPath makes the path comparable with the resolved descriptor links.
			assertFalse(descriptors.map(MainWindowTest::target).anyMatch(workbook.toPath().toRealPath()::equals), "the workbook is still open");
		}

		MainWindow other = newWindow();
		onFx(() -> {
			other.addPatternReplacementObject(row("current", "", "txt", "/tmp"));
			// The workbook is opened into a window that already has a row; the saved rows are
			// expected after it, with their script and extension kept.
			ViewDesigner.openFile(other, workbook);
		});
		assertEquals(List.of("current", "s"), patterns(other.getTableData()));
		assertEquals(saved.getScript(), other.getTableData().get(1).getScript());
		assertEquals(List.of("txt"), List.of(other.getTableData().get(1).getExtension()));
	}

	@Test
	void resetAndFileNewClearEverything() throws Exception {
		File sample = sample();
		MainWindow window = newWindow();
		// The same steps run once for Reset and once for File > New.
		for (Runnable clear : new Runnable[] { actionButton(window, "Reset")::fire, menuItem(window, "New")::fire }) {
			onFx(() -> {
				ViewDesigner.openFile(window, sample);
				// Adds a run's progress box, so the clear can be seen to remove it.
				window.getRegexInfo().getChildren().add(new VBox(new ProgressBar(1)));
				clear.run();
			});
			assertTrue(window.getTableData().isEmpty());
			assertTrue(window.getPatternChoiceBox().getItems().isEmpty());
			assertEquals("", window.getCurrentInputFile().getText());
			assertTrue(window.getRegexInfo().getChildren().isEmpty());
			// The label stays on the tab for the next input file.
			assertNotNull(window.getCurrentInputFile().getParent());
		}
	}

	@Test
	void helpTabShowsImagesAndTheSampleDownload() throws Exception {
		MainWindow window = newWindow();
		assertEquals("Help", window.getTabPane().getTabs().get(2).getText());
		// The Help pane holds a ScrollPane whose content is a VBox of images and buttons.
		VBox help = (VBox) ((ScrollPane) window.getPaneByIndex(2).getChildren().get(0)).getContent();
		List<Node> images = help.getChildren().stream().filter(node -> node instanceof ImageView).collect(Collectors.toList());
		assertEquals(6, images.size());
		for (Node image : images) {
			// isError is true when an image could not be loaded, so each of the six must have
			// loaded.
			assertFalse(((ImageView) image).getImage().isError());
		}
		assertNotNull(button(help, "Download sample input"));
	}
}
