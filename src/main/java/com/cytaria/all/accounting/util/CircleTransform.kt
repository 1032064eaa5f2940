/*
 * Crops the centre square, paints it as a circle through a shader into a new ARGB bitmap, and
 * recycles the intermediate bitmaps as Picasso expects.
 */
package com.cytaria.all.accounting.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that crops the centre square of a picture into a circle (round avatars).
 */
class CircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // The offsets centre the crop; for example, 300x200 gives size 200 and a crop starting at
        // x 50, y 0.
        val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap may return source itself for a square picture, which must then not be
        // recycled here.
        if (square != source) {
            source.recycle()
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = size / 2f
        Canvas(bitmap).drawCircle(r, r, r, paint)
        square.recycle()
        return bitmap
    }

    /**
     * The key is fixed because the output depends only on the source.
     */
    override fun key(): String = "circle"
}
