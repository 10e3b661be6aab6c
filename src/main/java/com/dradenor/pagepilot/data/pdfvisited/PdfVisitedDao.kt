/*
 * Suspend Room access to pdfvisited rows, keyed by file URI.
 */
package com.dradenor.pagepilot.data.pdfvisited

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PdfVisitedDao {

    /**
     * Inserting an existing file_uri overwrites its earlier page index.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(pdfVisited: PdfVisited)

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM pdfvisited WHERE file_uri = :filename")
    suspend fun getVisited(filename: String): PdfVisited?

}
