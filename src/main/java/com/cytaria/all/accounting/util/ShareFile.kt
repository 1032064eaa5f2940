package com.cytaria.all.accounting.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands a written file to an app that can open it (a CSV goes to a spreadsheet or text viewer).
 */
object ShareFile {
    /** The manifest's one FileProvider (res/xml/file_paths.xml); the update download uses it too. */
    const val AUTHORITY = "com.cytaria.all.accounting.fileprovider"

    fun openFileByApp(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // getUriForFile throws unless the file lies under a path listed in file_paths.xml.
        intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), "text/comma-separated-values")
        // Lets the receiving app read the content URI without any storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, file.name))
    }
}
