/*
 * Keeps module key-value data in one static Properties table backed by the private app file
 * moduleData.props. setContext must run first; until then getProperty returns null, and loading
 * and storing do nothing. loadProperties merges the file into memory, or creates an empty file
 * when none exists. storeProperties rewrites the file from the whole table, and removeProperties
 * changes only memory, so a removal lasts only after the next store.
 */
package com.daldavel.module.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ModuleDataProperties {
	private static Properties moduleDataProp = new Properties();
	private static String moduleDataPropName = "moduleData.props";

	private static Context context = null;

	public static final String MODULE_DATA_PUSH_SCHEME_DATA = "pushSchemeData_";

	public static final String MODULE_DATA_REFERRER = "referrerData";
	public static final String MODULE_DATA_WHITE_LIST_DOMAIN = "whitelist_domain";

	public static final String MODULE_DATA_COOKIE_TYPE_PROP_DATA = "cookieTypePropData";
	public static final String MODULE_DATA_COOKIE_TYPE_PROP_DATA_FOR_PEPPERMINT = "cookieTypePropDataForPeppermint";// key for Peppermint

	public static final String MODULE_DATA_TIMEZONE = "timezone";
	public static final String MODULE_DATA_HIVE_COUNTRY = "hive_country";

	public static String getProperty(String key) {
		String value = null;
		if (context == null) {
			return value;
		}

		value = moduleDataProp.getProperty(key);
		return value;
	}

	public static void loadProperties() {
		if (context == null) {
			return;
		} 

		FileInputStream in = null;

	    try { 
	        in = context.openFileInput(moduleDataPropName);
	        // Properties.load adds entries to the existing table without clearing it, so keys held
	        // in memory but absent from the file survive a reload.
	        moduleDataProp.load(in);
	    } catch (FileNotFoundException e) {	
	    	FileOutputStream out = null;
	    	try {	    		
		        // Mode 0 is Context.MODE_PRIVATE; opening and closing this stream leaves an empty
		        // file that the next load can read.
		        out = context.openFileOutput(moduleDataPropName, 0);
	        } catch (IOException ex) {
	        	ex.printStackTrace();
	        } finally {
	        	if (out != null) {
	        		try {
	        			out.close();
					} catch (IOException exc) {
					}
	        	}
	        }	
	    } catch (IOException io) {
	    	io.printStackTrace();
	    } finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException exc) {
	            }
	        }
	    }
	}

	public static void storeProperties() {
		if (context == null) {
			return;
		}

		FileOutputStream out = null;

		try {
			// Mode 0 truncates any existing file, so the stored data becomes exactly the current
			// in-memory table.
			out = context.openFileOutput(moduleDataPropName, 0);
			moduleDataProp.store(out, null);
		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		} catch (IOException io) {
	    	io.printStackTrace();
	    } finally {
	    	if (out != null) {
	    		try {
	    			out.close();
				} catch (IOException exc) {
				}
	    	}
	    }
	}

	public static void removeProperties(String key) {
		moduleDataProp.remove(key);
	}

	public static void setContext(Context ctx) {
		// Only the first call has effect; later contexts are ignored, and the application context
		// is kept rather than ctx itself.
		if (context == null) {
			context = ctx.getApplicationContext();
		}
	}	
}
