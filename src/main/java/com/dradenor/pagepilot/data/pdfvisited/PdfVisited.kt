/*
 * Room row pairing a file URI string with a page index.
 */
package com.dradenor.pagepilot.data.pdfvisited

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pdfvisited")
data class PdfVisited(
    @PrimaryKey
    @ColumnInfo(name = "file_uri") val filename: String,
    @ColumnInfo(name = "page_index") val pageindex: Int
)
