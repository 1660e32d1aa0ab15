/*
 * Loads a comma-separated product list per key from ./res/upgrade.properties and serves it as
 * arrays. init clears the shared instance, loads the file into it, then splits each property value
 * on commas into compProdList on the object it is called on. When init is called through
 * sharedInstance, the properties and the map live in the same object. Read and write errors are
 * only printed and leave the map partly filled. getKeys and getAllProduct read the map in its
 * unspecified key order.
 */
package upgrade;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class ProfProd extends Properties {

	private static final long serialVersionUID = 1L;
	private static ProfProd instance = new ProfProd();
	public HashMap<String, String[]> compProdList = new HashMap<String, String[]>();

	public static ProfProd sharedInstance() {
		return instance;
	}
    public ProfProd() {
    }
    
    public String[] getKeys() {
		Object[] objs = compProdList.keySet().toArray();
		// One slot larger than the key count, because slot 0 holds an empty string. For example,
		// keys A and B give {"", A, B} in map order.
		String[] keys = new String[objs.length+1];
		keys[0] = "";
		for (int i = 0; i < objs.length; i++)
			keys[i+1] = (String) objs[i];
		return keys;
    }
    
    public String[] getCompProduct(String key) {
       	String[] compProduct = compProdList.get(key);
    	return compProduct;
    }
    
    public String[] getAllProduct() {
		Object[] objs = compProdList.keySet().toArray();
		ArrayList<String> allProds = new ArrayList<String>();
		for (int i = 0; i < objs.length; i++) {
			String key = (String) objs[i];
			String[] val = compProdList.get(key);
			// A key listed under several entries contributes its products each time, so the result
			// can contain duplicates.
			for (int j = 0; j < val.length; j++)
				allProds.add(val[j]);
		}
		String[] prods = new String[allProds.size()];
		for (int i = 0; i < prods.length; i++)
			prods[i] = allProds.get(i);
		return prods;
    }
    
    public void init(){
        instance.clear();
		try {
			instance.load(new FileInputStream("./res/upgrade.properties"));
			Object[] keys = instance.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				String key = (String) keys[i];
				String value = instance.getProperty(key);
				// A value "p1,p2" becomes {"p1","p2"}. Spaces around commas are kept.
				String[] prods = value.split(",");
				compProdList.put(key, prods);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
