/*
 * Loads drawables by id through the application context, so no caller Context is needed; an
 * unknown id throws.
 */
package com.cytaria.all.accounting.util

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.cytaria.all.accounting.app.EasyApplication

object ResourceUtils {

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(EasyApplication.CONTEXT, id)
}
