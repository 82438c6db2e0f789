/*
 * Holds a GridPane, which the setter can replace, and a row counter. The counter starts at -1, so
 * getCurrentRow reports 0 until it moves.
 */
package application;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.layout.GridPane;

public class GridWrapper {
	private GridPane gridPane;
	private Map<Integer, Object> rowObjects;
    private int currentRow=-1;
	public GridWrapper(GridPane gridPane){
		this.gridPane=gridPane;
		this.rowObjects= new HashMap<>();
	}
	public GridPane getGridPane() {
		return gridPane;
	}

	public void setGridPane(GridPane gridPane) {
		this.gridPane = gridPane;
	}
	public int getCurrentRow(){
		return  this.currentRow+1;
	}
	
	public void addRowToGrid(Object object){
		
	}

}
