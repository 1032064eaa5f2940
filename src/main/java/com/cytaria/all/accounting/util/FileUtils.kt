package com.cytaria.all.accounting.util

import android.content.Context
import android.os.Environment
import java.io.File

object FileUtils {

    /**
     * The base folder for saved pictures: the app's own pictures folder on external storage, or its
     * internal files folder when no external storage is mounted.
     */
    fun getDir(context: Context): File =
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
}
