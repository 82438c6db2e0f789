/*
 * Three items with fixed int values 0, 1 and 2, read through getValue.
 */
package application;

public enum MainTabGridElement {
	ACTION_BOX(0), REGEX_INFO(1), TABLE(2);
	private int value;

	private MainTabGridElement(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
