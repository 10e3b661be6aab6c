/*
 * Reads and writes boolean viewer settings in one private preferences file, through a single
 * process-wide instance built from the application context so that no activity is held.
 */
package com.dradenor.pagepilot.utils

import android.content.Context

/** The viewer's settings, kept in SharedPreferences so they hold at the next opening. */
class SettingsManager private constructor(context: Context) {
    private val preferences = context.getSharedPreferences("pagepilot_settings", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    /**
     * apply writes to disk in the background and returns at once; getBoolean sees the new value
     * immediately.
     */
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    companion object {
        const val IS_HORIZONTAL = "is_horizontal"

        @Volatile
        private var instance: SettingsManager? = null

        fun getInstance(context: Context): SettingsManager =
            instance ?: synchronized(this) {
                instance ?: SettingsManager(context.applicationContext).also { instance = it }
            }
    }
}
