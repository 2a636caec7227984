/*
 * Serves as a base for data classes: toJSON and toMap turn the subclass's fields into JSON or a
 * map through Android helpers, and toString prints the class name followed by that JSON.
 */
package com.galvivo.base

import org.json.JSONObject

open class DataModel {

    open fun toJSON(): JSONObject {
        return Android.fieldToJSON(this)
    }

    fun toMap(): Map<String, Any?>? {
        return Android.fieldToMap(this)
    }

    override fun toString(): String {
        val string = StringBuffer()
        string.append(this.javaClass.simpleName)
        string.append(" =\n")
        try {
            string.append(toJSON().toString(4))
        } catch (e: Exception) {
            // If indented formatting throws, the JSON is printed compactly instead.
            string.append(toJSON().toString())
        }
        string.append("\n")

         return string.toString()
    }
}
