/*
 * Stores one value in the private SharedPreferences file "open_github" as a property delegate,
 * with one preferences object shared by every delegate instance. Reads pick the getter from
 * defaultValue's runtime type, and writes pick the putter from the assigned value's runtime type.
 */
package com.common.loud.data.storage

import android.annotation.SuppressLint
import android.content.Context
import com.common.loud.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Preference<T>(
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    companion object {
        private val mPreferences by lazy { App.app.getSharedPreferences("open_github", Context.MODE_PRIVATE) }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return read(key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        write(key, value)
    }

    private fun read(key: String, defaultValue: T): T {
        return with(mPreferences) {
            // A null defaultValue or an unsupported type such as Double matches no branch and
            // throws; res is Any? because getString returns a nullable String.
            val res: Any? = when (defaultValue) {
                is Int -> getInt(key, defaultValue)
                is Long -> getLong(key, defaultValue)
                is Boolean -> getBoolean(key, defaultValue)
                is String -> getString(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                else -> throw IllegalArgumentException("This type can't be saved into SharedPreferences")
            }
            res as T
        }
    }

    @SuppressLint("CommitPrefEdits")
    private fun write(key: String, value: T) {
        // apply() updates the in-memory copy at once, so the next read sees the value, and writes
        // to disk in the background.
        with(mPreferences.edit()) {
            // Assigning null matches no branch and throws.
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is String -> putString(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("This type can't be saved into SharedPreferences")
            }
        }.apply()
    }

}
