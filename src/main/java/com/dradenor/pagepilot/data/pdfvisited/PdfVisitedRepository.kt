package com.dradenor.pagepilot.data.pdfvisited

class PdfVisitedRepository(private val pdfVisitedDao: PdfVisitedDao) {

    suspend fun saveVisitedPage(fileUri: String, pageIndex: Int) =
        pdfVisitedDao.insert(PdfVisited(fileUri, pageIndex))

    /**
     * Null when no page was saved for the file.
     */
    suspend fun getVisitedPage(fileUri: String): Int? = pdfVisitedDao.getVisited(fileUri)?.pageindex
}
