/*
 * A string-keyed map of values passed between modules and their completion handlers. Its typed
 * getters return a default instead of throwing when a key is missing or holds another type. It is
 * built from org.json trees by recursion, with objects becoming nested C2SModuleArgument and
 * arrays becoming Object[]. It goes back to JSONObject by serializing through Gson, and toString
 * walks the same nested structure.
 */
package com.daldavel.module;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2SModuleArgument extends HashMap<String, Object> {
	private static final long serialVersionUID = -6546857311511278110L;
	
	public C2SModuleArgument() {
	}
	
	public C2SModuleArgument(C2SModuleArgument data) {
		if (data != null) {
			this.putAll(data);
		}
	}
	
	/**
	 * Fills this map with a recursive copy of data, so nested JSON objects and arrays become
	 * C2SModuleArgument and Object[].
	 */
	public C2SModuleArgument(JSONObject data) throws JSONException {
		this.putAll(convert(data));
	}

	public void putData(String key, byte[] data) {
		this.put(key, data);
	}
	
	public void putData(String key, C2SModuleArgument data) {
		this.put(key, data);
	}
	
	public void putData(String key, Vector<Object> data) {
		// Stores the vector as an Object[] snapshot, the same array form that convert and the Gson
		// deserializer produce. A null vector throws NullPointerException.
		this.put(key, data.toArray());
	}	

	public void putData(String key, String data) {
		this.put(key, data);
	}

	/**
	 * The primitive overloads box their value; for example, an int is stored as Integer and
	 * getInteger reads it back through Number.
	 */
	public void putData(String key, boolean data) {
		this.put(key, data);
	}
	
	public void putData(String key, byte data) {
		this.put(key, data);
	}
	
	public void putData(String key, char data) {
		this.put(key, data);
	}

	public void putData(String key, short data) {
		this.put(key, data);
	}
	
	public void putData(String key, int data) {
		this.put(key, data);
	}
	
	public void putData(String key, long data) {
		this.put(key, data);
	}
	
	public void putData(String key, float data) {
		this.put(key, data);
	}
	
	public void putData(String key, Object data) {
		this.put(key, data);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key) {
		try {
			Object data = this.get(key);
			return (T)data;
		} catch (Exception e) {
			return null;
		}
	}

	public <T> T getObject(String key, Class<T> clazz) {
		Object data = this.get(key);
		// A missing key or a value of another class yields null, since isInstance(null) is false.
		if (!clazz.isInstance(data))
			return null;

		return clazz.cast(data);
	}
	
	public String getString(String key) {
		Object data = this.get(key);
		if (!(data instanceof String)) {
			return null;
		}
		return (String)data;
	}
	
	public boolean getBoolean(String key) {
		Object data = this.get(key);
		if(data != null && data instanceof Boolean) {
			return (Boolean)data;
		}
		return false;
	}
	
	public int getInteger(String key) {
		Object data = this.get(key);
		// Accepts any Number and truncates it, so a Double 3.7 from Gson parsing gives 3. A
		// missing or non-numeric value gives 0, the same as a stored 0.
		if(data != null && data instanceof Number) {
			return ((Number)data).intValue();
		}
		return 0;
	}

	public long getLong(String key) {
        Object data = this.get(key);
        if(data != null && data instanceof Number) {
			return ((Number)this.get(key)).longValue();
		}
		return 0;
	}
	
	public static JSONObject toJSONObject(C2SModuleArgument arguments) {
		JSONObject jsonObject = null;
		
		try {
			// Goes through a JSON string: Gson serializes the map, then JSONObject parses the
			// text. A JSONException is printed and null is returned.
			Gson gson = new Gson();
			jsonObject = new JSONObject(gson.toJson(arguments));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	public JSONObject toJSONObject() {
		return toJSONObject(this);
	}
	
	/**
	 * Each entry appends key:value and a comma, and the final substring drops the trailing comma.
	 * For example, entries a=1 and b=[2,3] give Map:{a:1,b:Array[2,3]}, in HashMap iteration
	 * order.
	 */
	public static String toString(C2SModuleArgument data) {
		String string = "";
		string += "Map:{";
		for (Entry<String, Object> e : data.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();
			
			string += key + ":";
			if (value instanceof C2SModuleArgument) {
				string += toString((C2SModuleArgument)value);
			} else if (value instanceof Object[]) {
				string += "Array[";
				for (Object tmp : (Object[])value) {
					string += tmp + ",";
				}
				string = string.substring(0, string.length() - 1);
				string += "]";
			} else {
				string += value;
			}
			string += ",";
		}
		string = string.substring(0, string.length() - 1);
		string += "}";

		return string;
	}

	@Override
	public String toString() {
		return toString(this);
	}
	
	@SuppressWarnings("unchecked")
	public C2SModuleArgument convert(JSONObject jsonObject) throws JSONException {
		C2SModuleArgument arguments = new C2SModuleArgument();
		
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) // looping
		{
			String key = keys.next().toString();
            Object value = jsonObject.get(key);
            
            if (value instanceof JSONObject) {
            	arguments.put(key, convert((JSONObject)value));
            } else if (value instanceof JSONArray) {
        		arguments.put(key, convert((JSONArray)value));
            } else {      
            	arguments.put(key, value);
            }
        }
				
		return arguments;
	}
	
    private Object[] convert(JSONArray jsonArray) throws JSONException {
		// Keeps element order and length, and nested arrays become nested Object[].
		Object[] objects = new Object[jsonArray.length()];
		
	    for (int i = 0; i < jsonArray.length(); ++i) {
	        Object value = jsonArray.get(i);
			
    		if (value instanceof JSONObject) {
    			objects[i] = convert((JSONObject)value);
    		} else if (value instanceof JSONArray) {
    			objects[i] = convert((JSONArray)value);
    		} else {
    			objects[i] = value;
    		}
	    }

	    return objects;
	}
}
