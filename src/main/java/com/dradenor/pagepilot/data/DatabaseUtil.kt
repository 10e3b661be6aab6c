package com.dradenor.pagepilot.data

import android.content.Context
import androidx.room.Room

object DatabaseUtil {
    @Volatile
    private var instance: PagePilotDatabase? = null

    /**
     * The one database of the process, built on first use with the application context.
     */
    fun getDatabaseInstance(context: Context): PagePilotDatabase =
        instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                PagePilotDatabase::class.java,
                "pagepilot.db"
            ).build().also { instance = it }
        }
}
