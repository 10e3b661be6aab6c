package com.dradenor.pagepilot.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dradenor.pagepilot.data.pdfvisited.PdfVisited
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedDao

/**
 * The library's Room database. Room's processor does not run in this build: its implementation is
 * the hand-written PagePilotDatabase_Impl.
 */
@Database(entities = [PdfVisited::class], version = 1, exportSchema = false)
abstract class PagePilotDatabase : RoomDatabase() {
    abstract val pdfVisitedDao: PdfVisitedDao
}
