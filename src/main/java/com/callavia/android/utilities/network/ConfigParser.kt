package com.callavia.android.utilities.network

import com.callavia.android.appsetup.model.Config
import com.callavia.android.utilities.isValidHexColorCode
import com.callavia.android.utilities.parseColor
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** A config JSON object as Config; throws when [json] is malformed or not an object. */
fun parseAppConfig(json: String): Config = JsonParser.parseString(json).asJsonObject.parseSectionConfig()

/** The config this JSON holds, or null when it is malformed or not an object. */
@JvmName("parseAppConfigOrNull")
fun String.parseAppConfig(): Config? = runCatching { parseAppConfig(this) }.getOrNull()

/**
 * This object as Config, Gson filling the fields whose keys match. A "#RRGGBB" string in an Int
 * field becomes its colour; another non-numeric string there is dropped (unset).
 */
fun JsonObject.parseSectionConfig(): Config {
    // Works on a copy, so the caller's object keeps its original strings.
    val json = deepCopy()
    for (field in Config::class.java.declaredFields) {
        val value = json.get(field.name)
        // Only Int fields holding JSON strings are touched; numbers and other types reach Gson as
        // they are.
        if (field.type != Int::class.java || value == null || !value.isJsonPrimitive || !value.asJsonPrimitive.isString) continue
        // E.g. "#FF0000" becomes -65536 (0xFFFF0000); "12" stays for Gson to read as 12.
        if (isValidHexColorCode(value.asString)) json.addProperty(field.name, parseColor(value.asString))
        else if (value.asString.toIntOrNull() == null) json.remove(field.name)
    }
    // Keys that match no field are ignored.
    return Gson().fromJson(json, Config::class.java)
}
