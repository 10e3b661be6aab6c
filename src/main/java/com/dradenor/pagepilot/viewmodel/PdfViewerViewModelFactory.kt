/*
 * Lets ViewModelProvider build a PdfViewerViewModel around the repository given to the factory,
 * whichever class is requested.
 */
package com.dradenor.pagepilot.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedRepository

class PdfViewerViewModelFactory(private val repository: PdfVisitedRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PdfViewerViewModel(repository) as T
}
