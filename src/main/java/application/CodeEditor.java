package application;

import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;

/**
 * Script editor of the Script Config tab: a plain text area holding JavaScript code.
 */
public class CodeEditor extends StackPane {
	private final TextArea textArea;

	public CodeEditor(String code) {
		textArea = new TextArea(code);
		textArea.setPrefRowCount(20);
		getChildren().add(textArea);
	}

	public void setCode(String code) {
		textArea.setText(code);
	}

	/**
	 * The code now in the editor.
	 */
	public String getCodeAndSnapshot() {
		return textArea.getText();
	}
}
