/*
 * Exposes one Preferences DataStore key in the "DouJia" file as a Flow property delegate. Reading
 * builds a flow whose key type follows the runtime type of defaultValue and which emits the stored
 * value or that default. Assigning a flow launches a background coroutine that collects it inside
 * one edit transaction and writes each emitted value under the same key name.
 */
package com.common.loud.data.storage

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.common.loud.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 自定义属性委托类：实现 ReadWriteProperty 接口，然后重写其中的两个方法，
 * 通过 DataStore 读写该key对应的值
 */
class MyDataStore<T : Any>(
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, Flow<T>> {

    companion object {
        private val scope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }

        private val dataStore by lazy { PreferenceDataStoreFactory.create { App.app.preferencesDataStoreFile("DouJia") } }
    }

    /**
     * Created lazily on the first assignment; the SupervisorJob keeps one failed write from
     * cancelling later writes launched in this scope.
     */
    private val myScope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }

    private val myDataStore by lazy { PreferenceDataStoreFactory.create { App.app.preferencesDataStoreFile("DouJia") } }

    //判断输入的value属于【Key】的哪个类型
    private fun createFlow(name: String, value: T): Flow<Any> {
        // The branch is chosen by defaultValue's runtime type: a default of 0 gives
        // intPreferencesKey(name), while a Double default throws IllegalArgumentException when the
        // property is read.
        return when (value) {
            is Int -> readData(intPreferencesKey(name), value)
            is String -> readData(stringPreferencesKey(name), value)
            is Long -> readData(longPreferencesKey(name), value)
            is Float -> readData(floatPreferencesKey(name), value)
            is Boolean -> readData(booleanPreferencesKey(name), value)
            else -> throw IllegalArgumentException("This type can't be saved into DataStore")
        }
    }

    private fun <V> readData(key: Preferences.Key<V>, value: V): Flow<V> {
        return myDataStore.data
            .catch {
                // An IOException is logged and replaced by empty preferences, so the map below
                // falls back to the default; any other error propagates to the collector.
                if (it is IOException) {
                    it.printStackTrace()
                    emit(emptyPreferences())
                } else {
                    throw it
                }
            }
            .map { preferences ->
                preferences[key] ?: value
            }
    }


    /**
     * 实现 getValue(),读取（getter）值
     * 我们只需要返回该key对应的Flow<T>即可
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Flow<T> {
        // The unchecked cast relies on createFlow reading with a key typed after defaultValue,
        // which is itself a T.
        return createFlow(key, defaultValue) as Flow<T>
    }

    /**
     * 实现 setValue(),更新（setter）值
     * 直接launch一个加入协程Scope，收集该Flow<T>的值并写入 DataStore
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Flow<T>) {
        // Fire-and-forget: the setter returns before the value is written on the IO dispatcher.
        myScope.launch {
            saveData(value)
        }
    }

    private suspend fun saveData(value: Flow<T>) {
        // The edit commits only after the assigned flow completes; each emission overwrites the
        // previous one, so assigning flowOf(1, 2, 3) stores 3.
        myDataStore.edit { preferences ->
            value.apply {
                collect {
                    // The key type follows each emitted value rather than defaultValue; an
                    // unsupported type throws inside edit, which abandons the whole transaction.
                    when (it) {
                        is Int -> preferences[intPreferencesKey(key)] = it
                        is String -> preferences[stringPreferencesKey(key)] = it
                        is Long -> preferences[longPreferencesKey(key)] = it
                        is Float -> preferences[floatPreferencesKey(key)] = it
                        is Boolean -> preferences[booleanPreferencesKey(key)] = it
                        else -> throw IllegalArgumentException("This type can't be saved into DataStore")
                    }
                }
            }
        }
    }


}
