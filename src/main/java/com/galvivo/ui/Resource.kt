/*
 * Resolves Android resources by name through getIdentifier in the app's own package, reads and
 * writes files through FileStorage, and turns XML into JSON. Lookups by name return 0 when nothing
 * matches, and the string and raw readers turn that 0 into null. Some members read from
 * Configuration.resourceContext rather than from the passed context, so that context must be set
 * first. XML conversion runs a SAX handler that keeps a stack of open elements, with index 0 as
 * the top, and builds nested JSONObjects as elements close.
 */
package com.galvivo.ui

import android.content.Context
import com.prilerex.hivecore.FileStorage
import com.prilerex.hivecore.Logger
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.util.HashMap
import javax.xml.parsers.SAXParserFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler

object Resource {

    fun getAnimId(context: Context, name: String): Int {
        // getIdentifier returns 0 when no resource of that name and type exists; this and the
        // sibling id lookups pass that 0 straight back.
        return context.resources.getIdentifier(name, "anim", context.packageName)
    }

    fun getColor(context: Context, name: String): Int {
        return context.resources.getColor(getColorId(context, name))
    }

    fun getColorId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "color", context.packageName)
    }

    fun getDimenId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "dimen", context.packageName)
    }

    fun getDimensionPixelSize(context: Context, name: String): Int {
        // The id is resolved in the passed context, but the size is read from
        // Configuration.resourceContext; the return inside apply leaves the function, so 0 comes
        // back only when that context is null.
        val dimenId = getDimenId(context, name)
        Configuration.resourceContext?.apply {
            return resources.getDimensionPixelSize(dimenId)
        }
        return 0
    }

    fun getDrawableId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getHiveStyleId(context: Context): Int {
        // Any theme other than hiveLight falls through to the dark style.
        return if (Configuration.hiveTheme == Configuration.HiveTheme.hiveLight) context.resources.getIdentifier("HiveColorLight", "style", context.packageName) else context.resources.getIdentifier("HiveColorDark", "style", context.packageName)
    }

    fun getLayoutId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "layout", context.packageName)
    }

    fun getResourceDeclareStyleableIntArray(context: Context, name: String): IntArray? {
        try {
            val fields = Class.forName("${context.packageName}.R\u0024styleable").fields
            for (field in fields) {
                if (field.name == name) {
                    return field.get(null) as IntArray
                }
            }
        } catch (e: Throwable) {
        }

        return null
    }

    fun getResourceDeclareStyleableIntIndexArray(context: Context, name: String): HashMap<String, Int> {
        val map = HashMap<String, Int>()
        try {
            val fields = Class.forName("${context.packageName}.R\u0024styleable").fields
            for (field in fields) {
                // The array field itself is skipped. Every other int field whose name starts with
                // the given name followed by "_" is collected as an attribute index.
                if (field.name == name) {
                    continue
                }
                // For name "HiveView", a field "HiveView_color" is stored under its full name with
                // its index; the primitive int check drops array fields.
                if (field.name.startsWith("${name}_") && field.type == Int::class.javaPrimitiveType) {
                    map[field.name] = field.get(null) as Int
                }
            }
        } catch (e: Throwable) {
        }
        return map
    }

    fun getString(name: String): String? {
        // Yields null when no resource context has been configured.
        return Configuration.resourceContext?.let { getString(it, name) }
    }

    fun getString(context: Context, name: String): String? {
        val id = getStringId(context, name)
        // Checking id > 0 returns null for an unknown name instead of asking Resources for id 0.
        return if (id > 0) context.resources.getString(id) else null
    }

    fun getString(context: Context, name: String, vararg obj: Any): String? {
        val id = getStringId(context, name)
        return if (id > 0) {
            context.resources.getString(id, *obj)
        } else null
    }


    fun getStringId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }

    fun getStyleId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    fun getViewId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    fun isExistFile(context: Context, fileName: String): Boolean {
        val targetFile = File(context.filesDir, fileName)

        return FileStorage.isExistFile(targetFile)
    }

    @JvmOverloads
    fun openRawResource(context: Context, name: String, defType: String = "raw"): InputStream? {
        val id = context.resources.getIdentifier(name, defType, context.packageName)
        return if (id > 0) context.resources.openRawResource(id) else null
    }

    fun readFile(sourceFile: File): ByteArray? {
        // Returns null for a missing file without calling FileStorage.
        return sourceFile.takeIf { it.exists() }?.let { FileStorage.read(it) }
    }

    fun readFile(input: InputStream?): String? {
        try {
            // use closes the reader and with it the stream; a null stream gives null, and read
            // errors are logged and give null.
            return input?.bufferedReader()?.use(BufferedReader::readText)
        } catch (e: Exception) {
            Logger.w("[Resource] readFile \ne: ${e.message}")
        }
        return null
    }

    fun readXmlToJSON(input: InputStream): JSONObject? {
        return try {
            val factory = SAXParserFactory.newInstance()
            // Namespace awareness makes the parser supply localName, which endElement uses as the
            // JSON key.
            factory.isNamespaceAware = true
            val parser = factory.newSAXParser()

            // json is read after parse returns, by which point endDocument has replaced it with
            // the root holder.
            SAXJsonParser().run {
                parser.parse(input, this)
                json
            }
        } catch (e: Exception) {
            null
        }
    }

    fun writeFile(targetFile: File, jsonObject: JSONObject): Boolean {
        return writeFile(targetFile, jsonObject.toString())
    }

    fun writeFile(targetFile: File, contents: String): Boolean {
        return targetFile.let { FileStorage.write(it, contents.toByteArray()) }
    }

    private class SAXJsonParser : DefaultHandler() {

        companion object {
            /**
             * Element text collects under this key, while attributes get an "@" prefix, so the two
             * never clash.
             */
            internal val TEXTKEY = "_text"
        }

        internal var json = JSONObject()
        internal var stack = arrayListOf<JSONObject>()

        fun attributeName(name: String): String {
            return "@$name"
        }

        override fun characters(ch: CharArray?, start: Int, length: Int) {
            try {
                val parsedObj = stack[0]
                val text = if (parsedObj.has(TEXTKEY)) parsedObj.getString(TEXTKEY) else ""
                val charString = if (ch != null) String(ch, start, length) else null
                // SAX may split one text run across several calls, so each piece is appended to
                // what is already stored.
                parsedObj.put(TEXTKEY, text + charString)
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.characters() \ne: ${e.message}")
            }
        }

        override fun endDocument() {
            // The remaining bottom object holds the document element under its local name.
            json = stack.removeAt(0)
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            // The closing element is on top; once it is removed, its parent becomes stack[0].
            val poppedObj = stack.removeAt(0)
            var currentObj: Any = poppedObj

            try {
                // check if the content of current child starts and/or ends with whitespaces
                if (poppedObj.has(TEXTKEY)) {
                    (poppedObj.getString(TEXTKEY)).run {
                        // The loop trims from the front until the first character above ' ', then
                        // switches to the back; for "  ab \n" it ends with start 2 and end 3,
                        // giving "ab", and for all whitespace it gives "".
                        var start = 0
                        var end = this.length - 1

                        var startToCheck = true
                        while (start <= end) {
                            val index = if (startToCheck) start else end
                            if (this[index] > ' ') {
                                if (startToCheck) {
                                    startToCheck = false
                                } else break
                            } else if (startToCheck) {
                                start++
                            } else {
                                end--
                            }
                        }

                        val text = substring(start, end + 1)
                        // An element holding only text collapses to a plain string, so <name> Bob
                        // </name> becomes "name":"Bob"; with other keys, blank text is dropped.
                        if (poppedObj.length() == 1) {
                            currentObj = text
                        } else if (text == "") {
                            poppedObj.remove(TEXTKEY)
                        }
                    }
                }

                val parsedObj = stack[0]
                // Repeated sibling names become an array: the first <item> is stored directly, the
                // second turns it into [first, second], and later ones are appended.
                if (!parsedObj.has(localName)) {
                    parsedObj.put(localName, currentObj)
                } else {
                    val existingValue = parsedObj.get(localName)
                    if (existingValue is JSONArray) {
                        existingValue.put(currentObj)
                    } else {
                        parsedObj.put(localName, JSONArray())
                        parsedObj.getJSONArray(localName).put(existingValue)
                        parsedObj.getJSONArray(localName).put(currentObj)
                    }
                }
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.endElement() \ne: ${e.message}")
            }

        }

        override fun error(e: SAXParseException) {
            System.err.println("error  e=${e.message}")
        }

        override fun fatalError(e: SAXParseException) {
            System.err.println("fatalError  e=${e.message}")
            // Rethrowing stops parsing, and readXmlToJSON then returns null; error and warning
            // only print and let parsing go on.
            throw e
        }

        override fun startDocument() {
            // A fresh stack per document starts with one holder object that collects the root
            // element.
            stack = arrayListOf()
            stack.add(0, JSONObject())
        }

        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            // Each attribute becomes a string entry, so <item id="3"> starts as {"@id":"3"}.
            val obj = JSONObject()

            attributes?.apply {
                if (length > 0) {
                    var index = 0
                    do {
                        val name = getLocalName(index)
                        val key = attributeName(name)
                        val value = getValue(index)
                        try {
                            obj.put(key, value)
                        } catch (e: JSONException) {
                            Logger.w("[Resource] SAXJsonParser.startElement() \ne: ${e.message}")
                        }
                        index++
                    } while (index < length)
                }
            }
            // Pushing to index 0 makes this element the target of the text and child elements that
            // follow.
            stack.add(0, obj)
        }

        override fun warning(e: SAXParseException) {
            println("warning  e=${e.message}")
        }
    }
}
