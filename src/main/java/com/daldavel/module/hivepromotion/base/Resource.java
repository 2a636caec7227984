/*
 * Looks up application resources by name at runtime and reads and writes files and assets as
 * strings. Reads fill 8192-byte buffers into a ByteArrayOutputStream and decode once with the
 * platform default charset, while writeFile encodes UTF-8. I/O failures are caught and reported as
 * null or false rather than thrown. It also switches the Resources locale and converts an XML
 * stream into nested JSONObjects through a private SAX handler that keeps a stack of open
 * elements.
 */
package com.daldavel.module.hivepromotion.base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings({ "unused" })
public class Resource {
	public static String getString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, so the check turns a missing string into
		// null instead of a resource lookup exception.
		int sid = getStringId( context, name );
		if ( sid <= 0 )
			return null;
		return context.getResources().getString( sid );
	}
	public static String getString(Context context, String name, Object... args ) {
		int sid = getStringId( context, name );
		if ( sid <= 0 )
			return null;
		// args are applied as format arguments to the resolved string.
		return context.getResources().getString( sid, args );
	}
	
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier( name, "string", context.getPackageName() );
	}
	
	public static int getColorId(@NonNull Context context, String name) {
		return context.getResources().getIdentifier( name, "color", context.getPackageName() );
	}

	public static int getColor(@NonNull Context context, String name) {
		int cid = getColorId(context, name);
		return context.getResources().getColor(cid);
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier( name, "layout", context.getPackageName() );
	}
	
	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier( name, "id", context.getPackageName() );
	}
	
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier( name, "drawable", context.getPackageName() );
	}
	
	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier( name, "anim", context.getPackageName() );
	}
		
	// Returns null when the file is absent or when any read error is caught.
	public static String readFile(File file) {
		if ( file.exists() == false )
			return null;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream( file );
			while(true) {
				int len = fin.read(buf);
				if ( len < 0 )
					break;
				// The bytes are gathered whole and decoded once with the default charset, so a
				// multi-byte character split across the 8192-byte boundary stays intact.
				text.write( buf, 0, len );
			}
			return text.toString();
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( fin != null ) try { fin.close(); } catch ( Exception e2 ) {}
		}
		
		return null;
	}
	
	// The stream is closed in finally, so the caller gives up ownership of it even when the read
	// succeeds.
	public static String readFile(InputStream is) {
		if ( is == null )
			return null;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			while(true) {
				int len = is.read(buf);
				if ( len < 0 )
					break;
				text.write( buf, 0, len );
			}
			return text.toString();
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( is != null ) try { is.close(); } catch ( Exception e2 ) {}
		}
		return null;
	}
	
	// Truncates and overwrites any existing file. The writer is flushed before returning, so
	// buffered characters reach the stream that finally then closes.
	public static Boolean writeFile(File file, String text) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream( file );
			OutputStreamWriter ow = new OutputStreamWriter(fout, "UTF-8");
			ow.write(text);
			ow.flush();
			return true;
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( fout != null ) try { fout.close(); } catch ( Exception e2 ) {}
		}
		return false;
	}
	
	// json.toString() runs before any try block, so json must be non-null.
	public static Boolean writeFile(File file, JSONObject json) {
		return writeFile(file, json.toString());
	}
	
	public static Boolean isExistFile(Context context, String path) {
		// path is resolved against the app's internal files directory; a directory at that path
		// counts as absent.
		File file = new File(context.getFilesDir(), path);
		if ( file.exists() == false || file.isDirectory() == true )
			return false;
		return true;
	}
	
	public static Boolean compareFileFromAssets(Context context, String path, String path2) {
		String text1 = readFileFromAssets(context, path);
		String text2 = readFileFromAssets(context, path2);
		// Byte-decoded text is compared, so if either asset is missing or unreadable, the result
		// is false even when both are missing.
		if ( text1 != null && text2 != null && text1.equals(text2) )
			return true;
		return false;
	}
	
	public static Boolean copyFileFromAssets(Context context, String path, String dstPath) {
		byte[] buf = new byte[8192];
		InputStream is = null;
		FileOutputStream fout = null;
		try {
			is = context.getAssets().open(path);
			File dst = new File(context.getFilesDir(), dstPath);
			// Parent directories are created only when the target does not exist yet; an existing
			// target is overwritten.
			if ( dst.exists() == false )
				dst.getParentFile().mkdirs();
			fout = new FileOutputStream( dst );
			
			while(true) {
				int len = is.read(buf);
				if ( len < 0 )
					break;
				fout.write(buf, 0, len);
			}
			return true;
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( fout != null ) try { fout.close(); } catch ( Exception e2 ) {}
			if ( is != null ) try { is.close(); } catch ( Exception e2 ) {}
		}
		return false;
	}
	
	public static InputStream openRawResource(Context context, String name) {
		return openRawResource(context, name, "raw" );
	}
	
	// resType selects the resource folder type, e.g. "raw" or "drawable". The caller must close
	// the returned stream; an unknown name gives null.
	public static InputStream openRawResource(Context context, String name, String resType) {
		int id = context.getResources().getIdentifier(name, resType, context.getPackageName());
		if ( id <= 0 )
			return null;
		return context.getResources().openRawResource(id);
	}
	
	public static String readFileFromAssets(Context context, String path) {
		byte[] buf = new byte[8192];
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			while(true) {
				int len = is.read(buf);
				if ( len < 0 )
					break;
				text.write( buf, 0, len );
			}
			
			is.close();
			return text.toString();
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if ( is != null ) try { is.close(); } catch ( Exception e2 ) {}
		}
		return null;
	}

	// Any parse or configuration failure yields null. fatalError rethrows, so malformed XML lands
	// in the catch below rather than producing partial JSON.
	public static JSONObject readXmlToJSON(InputStream is) {
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// With namespaces on, keys use local names, so a prefixed element like <p:item>
			// becomes "item".
			spf.setNamespaceAware(true);
			// Disable external entity resolution where the parser supports it
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
			SAXParser sp = spf.newSAXParser();
			SAXJsonParser parser = new SAXJsonParser();
			sp.parse(is, parser);

			JSONObject json = parser.getJson();

			return json;
		}
		catch(Exception e){
			return null;
		}
	}

	// A copy of the current configuration is changed and applied to this context's Resources only;
	// passing null display metrics keeps the existing ones.
	public static void updateLocale(Context context, Locale locale) {
	    Logger.i("updateLocale : " + locale.toString()
	    		+ ", locale.getCountry() : " + locale.getCountry() + ", locale.getLanguage() : " + locale.getLanguage() );

	    Configuration conf = new Configuration( context.getResources().getConfiguration() );
	    
	    conf.locale = locale;
		context.getResources().updateConfiguration(conf, null);
	}
	
	// Index 0 of stack is always the innermost open element, and the document root object sits at
	// the bottom. Example: <a x="1"><b>hi</b><b>yo</b></a> becomes
	// {"a":{"@x":"1","b":["hi","yo"]}}.
	private static class SAXJsonParser extends DefaultHandler {

		static final String TEXTKEY = "_text";

		JSONObject result;
		List<JSONObject> stack;

		public SAXJsonParser() {
		}

		public String attributeName(String name) {
			return "@" + name;
		}

		public JSONObject getJson() {
			return result;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may split one text node across several calls, so each chunk is appended to any
			// text already stored.
			JSONObject json0 = stack.get(0);

			try {
				String text = json0.has(TEXTKEY) ? json0.getString(TEXTKEY) : "";
				json0.put(TEXTKEY, text + new String(ch, start, length));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void endDocument() throws SAXException {
			result = stack.remove(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			JSONObject json0 = stack.remove(0);
			Object value = json0;

			try {
				// An element whose only key is its text collapses to the trimmed string. If it
				// also has attributes or children, whitespace-only text such as indentation
				// between tags is dropped, while non-blank text is kept untrimmed.
				if(json0.has(TEXTKEY)) {
					String t2 = json0.getString(TEXTKEY).trim();

					if(json0.length() == 1)
						value = t2;
					else if(t2 == null || t2.length() == 0)
						json0.remove(TEXTKEY);
				}

				JSONObject json1 = stack.get(0);

				// The first child with a name is stored directly. A repeated name turns the entry
				// into a JSONArray in document order, so one <b> gives a value and two give an
				// array.
				if(json1.has(localName) == false) {
					json1.put(localName, value);
				} else {
					Object value2 = json1.get(localName);

					if(value2 instanceof JSONArray) {
						((JSONArray)value2).put(value);
					} else {
						json1.put(localName, new JSONArray());
						json1.getJSONArray(localName).put(value2);
						json1.getJSONArray(localName).put(value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			System.err.println("error  e=" + e.getMessage());
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			System.err.println("fatalError  e=" + e.getMessage());
			throw e;
		}

		@Override
		public void startDocument() throws SAXException {
			stack = new ArrayList<JSONObject>();
			// The bottom object collects the document's top-level element and becomes the result
			// in endDocument.
			stack.add(0, new JSONObject());
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			JSONObject json0 = new JSONObject();

			for(int i = 0; i < attributes.getLength(); i++) {
				// Attributes get an "@" prefix so they cannot collide with child element keys of
				// the same name.
				String aname = attributeName(attributes.getLocalName(i));
				String value = attributes.getValue(i);

				try {
					json0.put(aname, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			stack.add(0, json0);
		}

		@Override
		public void warning(SAXParseException e) throws SAXException {
			System.out.println("warning  e=" + e.getMessage());
		}
	}
}
