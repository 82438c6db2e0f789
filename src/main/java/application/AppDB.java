/*
 * Keeps a string-to-string map that lasts across runs in a file named app.db under the JVM temp
 * directory. The single instance is made lazily by getAppDB. Its constructor reads that file back
 * if it exists, and each put hands the whole map and the file path to
 * ApplicationUtil.serializeObject. Reading goes through an ObjectInputStream that resolves only
 * java.lang and java.util classes and primitive arrays, and refuses proxy classes. Any read
 * failure is only printed and leaves the map empty.
 */
package application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppDB implements Serializable{
 Map<String,String> map =new HashMap<String, String>();
 private static String dbFileName="app.db";
 private String dbFilePath;
 private static AppDB appDB; 
 
 public static AppDB getAppDB(){
	 if(appDB ==null){
		 appDB= new AppDB();
	 }
	 return appDB;
 }
 
 private AppDB(){
	 String tempDir=System.getProperty("java.io.tmpdir");
	 dbFilePath=tempDir+File.separator+dbFileName;
	 System.out.println("DB file "+dbFilePath);
	 File dbFile=new File(dbFilePath);
	 if(dbFile.exists()){
	 try (FileInputStream fin= new FileInputStream(dbFile);
		ObjectInputStream ois =openDbInput(fin)) {
		// The cast is unchecked; the filtered stream can only build classes under java.lang or
		// java.util.
		Map<String,String> objects=(Map<String,String>)ois.readObject();
		// A stored null keeps the empty HashMap, so get and put never see a null map.
		if(objects!=null){
			map=objects;
		}
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
	 }
 }
 
 public String get(String key){
	 return map.get(key);
 }
 public void put(String key,String value){
	 map.put(key, value);
	 // The map is written after every single put, not in batches.
	 serializeMap();
 }
private  void serializeMap(){
	ApplicationUtil.serializeObject(this.dbFilePath, map);
}
private static ObjectInputStream openDbInput(InputStream in) throws IOException {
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
			if (element.startsWith("java.lang.") || element.startsWith("java.util.")) {
				return super.resolveClass(desc);
			}
			throw new InvalidClassException(name, "Unexpected class in db file");
		}

		@Override
		protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
			throw new InvalidClassException("Proxy classes are not supported in db file");
		}
	};
}
}
