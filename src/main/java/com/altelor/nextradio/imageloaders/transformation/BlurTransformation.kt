package com.altelor.nextradio.imageloaders.transformation

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Blurs the image: each pixel becomes the average of the square of (2 radius + 1) pixels around
 * it, made as a horizontal then a vertical pass.
 */
class BlurTransformation(context: Context, private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        val passed = IntArray(pixels.size)
        blurPass(pixels, passed, width, height, 1, width)
        blurPass(passed, pixels, height, width, width, 1)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * Averages along lines of length pixels: step is the index distance between neighbours in a
     * line, lineStep the one between the starts of two lines.
     */
    private fun blurPass(source: IntArray, target: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                var count = 0
                for (k in Math.max(0, i - radius)..Math.min(length - 1, i + radius)) {
                    val color = source[start + k * step]
                    a += color ushr 24
                    r += color shr 16 and 0xff
                    g += color shr 8 and 0xff
                    b += color and 0xff
                    count++
                }
                target[start + i * step] = (a / count shl 24) or (r / count shl 16) or (g / count shl 8) or (b / count)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + radius).toByteArray(Charset.forName("UTF-8")))
    }

    override fun equals(other: Any?): Boolean = other is BlurTransformation && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius

    companion object {
        private const val ID = "com.altelor.nextradio.imageloaders.transformation.BlurTransformation"
    }
}
