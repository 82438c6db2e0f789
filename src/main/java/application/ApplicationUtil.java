package application;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ApplicationUtil {
	/**
	 * Writes the object to the file at path, replacing it; a write error is only printed.
	 */
	public static void serializeObject(String path, Object object) {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
