package com.dradenor.pagepilot.example

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dradenor.pagepilot.PdfView

/** The example's host app: shows PdfView for the Uri that the Activity is started with. */
class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data ?: return finish()
        setContent {
            PdfView(uri, intent.getStringExtra(EXTRA_PASSWORD), OnError = { Log.e("Example", it) })
        }
    }

    companion object {
        const val EXTRA_PASSWORD = "password"
    }
}
