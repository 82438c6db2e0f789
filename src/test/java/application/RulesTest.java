/*
 * Checks the rules that the main window's tasks depend on, without the dialogs. isValid is tested
 * on a bare object; openFile on a small .xls written here with Apache POI; AppDB and the workbook
 * reader on files written by ApplicationUtil.serializeObject that hold a class they should refuse.
 * Each test that opens a window first clears app.db, and every window is hidden afterwards.
 */
package application;

import static application.FxTestSupport.newWindow;
import static application.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratezo.input.PatternReplacementObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and error paths that the main window's tasks rest on. */
class RulesTest {

	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() throws Exception {
		FxTestSupport.closeWindows();
	}

	@Test
	void isValidNamesTheFirstEmptyRequiredField() {
		PatternReplacementObject object = new PatternReplacementObject();
		assertEquals("pattern", object.isValid());
		// An empty replacement does not make a row invalid.
		object.setProperty("pattern", "a").setProperty("replacement", "");
		assertEquals("ext", object.isValid());
		object.setProperty("ext", "txt");
		assertEquals("file_paths", object.isValid());
		object.setProperty("file_paths", "/tmp");
		assertEquals("", object.isValid());
	}

	@Test
	void openFileReadsCellsByColumnAndLeavesOutRowsWithoutPattern() throws Exception {
		File sheetFile = dir.resolve("rules.xls").toFile();
		try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(sheetFile)) {
			Sheet sheet = workbook.createSheet();
			// The first row is a header and is not loaded. The row with an empty pattern is left
			// out. " b " loads trimmed, "EMPTY" loads as "", and the last row has no replacement
			// cell.
			String[][] rows = { { "pattern", "replacement", "ext", "paths" }, { "", "x", "txt", "/tmp" },
					{ " b ", "EMPTY", "css, txt", "/a, /b" }, { "c", null, "txt", "/c" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					if (rows[i][j] != null) {
						row.createCell(j).setCellValue(rows[i][j]);
					}
				}
			}
			// A numeric cell in column 4, remark, is expected to load as the text "5".
			sheet.getRow(3).createCell(4).setCellValue(5);
			workbook.write(out);
		}
		// Cleared so the window starts with an empty table, and the two rows counted are only the
		// sheet's.
		FxTestSupport.restartAppDB(true);
		MainWindow window = newWindow();
		onFx(() -> ViewDesigner.openFile(window, sheetFile));
		assertEquals(2, window.getTableData().size());
		PatternReplacementObject object = window.getTableData().get(0);
		assertEquals("b", object.getPattern());
		assertEquals("", object.getReplacement());
		assertEquals(List.of("css", "txt"), List.of(object.getExtension()));
		assertEquals(List.of("/a", "/b"), object.getPaths());
		// A missing replacement cell shifts nothing, and a number loads as its text.
		PatternReplacementObject gaps = window.getTableData().get(1);
		assertNull(gaps.getReplacement());
		assertEquals("txt", gaps.getExt());
		assertEquals(List.of("/c"), gaps.getPaths());
		assertEquals("5", gaps.getRemark());
	}

	@Test
	void appDbAndWorkbookReadersRefuseOtherClasses() throws Exception {
		FxTestSupport.restartAppDB(true);
		Map<String, Object> map = new HashMap<>();
		map.put(ViewDesigner.INIT_DIR, dir.toString());
		// A LocalDate under INPUT_FILE makes AppDB refuse the whole map, so even the valid
		// INIT_DIR entry reads as null.
		map.put(ViewDesigner.INPUT_FILE, LocalDate.now());
		ApplicationUtil.serializeObject(new File(System.getProperty("java.io.tmpdir"), "app.db").getPath(), map);
		assertNull(AppDB.getAppDB().get(ViewDesigner.INIT_DIR));

		List<Object> rows = new ArrayList<>();
		rows.add(new PatternReplacementObject().setProperty("pattern", "a"));
		// One LocalDate in the list is expected to keep every row out, even the valid first one.
		rows.add(LocalDate.now());
		File workbook = dir.resolve(MainWindow.EXPORT_FILE_NAME).toFile();
		ApplicationUtil.serializeObject(workbook.getPath(), rows);
		MainWindow window = newWindow();
		onFx(() -> ViewDesigner.openFile(window, workbook));
		assertTrue(window.getTableData().isEmpty());
	}
}
