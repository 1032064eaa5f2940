/*
 * Paints the source through a BitmapShader into a pooled bitmap of the same size: first a rounded
 * rectangle, then, for each excepted corner, a radius-sized square of the same shader over that
 * corner, which fills the rounded cut back in.
 */
package com.cytaria.all.accounting.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that rounds a picture's corners with the given radius in pixels; corners
 * named in setExceptCorner stay square.
 */
class CornerTransform(context: Context?, private val radius: Float) : BitmapTransformation() {

    /**
     * All four default to false, so without setExceptCorner every corner is rounded.
     */
    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    /**
     * Call this before the transformation runs; the flags also go into the cache key.
     */
    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The output has the source's width and height.
        val out = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val w = toTransform.width.toFloat()
        val h = toTransform.height.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        // For example, a 100x80 source with radius 10 draws the square from 90 to 100 across and
        // 70 to 80 down, which makes the lower right corner square.
        if (exceptRightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return out
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius and all four flags are in the key, so differently set instances do not share
        // cached results.
        messageDigest.update(("CornerTransform$radius$exceptLeftTop$exceptRightTop$exceptLeftBottom$exceptRightBottom").toByteArray())
    }
}
