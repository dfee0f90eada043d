/*
 * A single shared store for AppSettings, kept as one JSON string in private SharedPreferences and
 * exposed as a StateFlow. The flow starts from the saved value, and update persists each new value
 * before publishing it.
 */
package com.talravan.mobile.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SettingsRepository private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("talravan_settings", Context.MODE_PRIVATE)
    /**
     * load() runs during construction and reads prefs, so prefs must stay declared above this
     * line.
     */
    private val _settings = MutableStateFlow(load())

    val settings: StateFlow<AppSettings> = _settings

    fun update(newSettings: AppSettings) {
        prefs.edit().putString("settings", newSettings.toJson().toString()).apply()
        _settings.value = newSettings
    }

    private fun load(): AppSettings = AppSettings.fromJson(prefs.getString("settings", null))

    companion object {
        @Volatile private var instance: SettingsRepository? = null

        fun get(context: Context): SettingsRepository =
            instance ?: synchronized(this) {
                instance ?: SettingsRepository(context).also { instance = it }
            }
    }
}
