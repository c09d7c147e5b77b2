/*
 * Crops, scales, copies and decodes Android bitmaps. cropAndScaleBitmap centre-crops to the target
 * aspect ratio with cropBitmap, then stretches the crop to the exact size with scaleWithWH.
 * scaleBitmapWithWH shrinks uniformly to fit a box using the private Float calculateInSampleSize,
 * and compressBitmap decodes a file at reduced resolution using the Int overload. Zero sizes or a
 * null bitmap usually return the input unchanged.
 */
package com.ralrorix.stream.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

object BitmapUtils {

    fun cropAndScaleBitmap(bitmap: Bitmap?, w:Int, h:Int):Bitmap? {
        if(w == 0 || h == 0 || bitmap == null) return bitmap

        var bmpW = bitmap.width
        var bmpH = bitmap.height
        var wScale = 1f
        var hScale = 1f
        // wScale and hScale are the fractions of width and height that are kept. A 1920x1080
        // bitmap with a 720x720 target is wider than the target, so wScale = 1 × 1080 / 1920 =
        // 0.5625 and the crop is 1080x1080 starting at x = 420. A 1080x1920 bitmap takes the else
        // branch and keeps 0.5625 of its height.
        if(w/h.toFloat() < bmpW/bmpH.toFloat()) wScale = w/h.toFloat()*bmpH/bmpW
        else hScale = bmpW/(w/h.toFloat())/bmpH

        val tempBitmap = cropBitmap(bitmap, wScale, hScale)
        val scaledBitmap = scaleWithWH(tempBitmap, w.toDouble(), h.toDouble())
        // Frees the intermediate crop only when scaling produced a different bitmap, because
        // otherwise the crop is the bitmap being returned.
        if (scaledBitmap !== tempBitmap) tempBitmap?.recycle()
        return scaledBitmap
    }

    /**
     * Takes a rectangle centred on the bitmap; scales of 1 keep the whole image.
     */
    fun cropBitmap(bitmap: Bitmap, wScale:Float, hScale:Float): Bitmap {
        var bmpW = bitmap.width
        var bmpH = bitmap.height
        return Bitmap.createBitmap(bitmap, ((1f-wScale)*bmpW/2).toInt(), ((1f-hScale)*bmpH/2).toInt(), (wScale*bmpW).toInt(), (hScale*bmpH).toInt(), null, false)
    }

    /**
     * Scales each axis separately to exactly w by h, so the aspect ratio is not kept.
     */
    fun scaleWithWH(bitmap: Bitmap?, w: Double, h: Double): Bitmap? {
        if (w == 0.0 || h == 0.0 || bitmap == null) {
            return bitmap
        } else {
            val bitWidth = bitmap.width
            val bitHeight = bitmap.height
            val scaleWidth = (w / bitWidth).toFloat()
            val scaleHeight = (h / bitHeight).toFloat()
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)
            return Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true)
        }
    }

    fun scaleBitmapWithWH(bitmap: Bitmap?, w: Double, h: Double): Bitmap? {
        if (w == 0.0 || h == 0.0 || bitmap == null) {
            return bitmap
        } else {
            val bitWidth = bitmap.width
            val bitHeight = bitmap.height
            // Only shrinks, and uses one factor for both axes: 2000x1000 into 1000x1000 gives
            // min(0.5, 1) = 0.5 and a 1000x500 result.
            if(bitWidth>w || bitHeight>h){
                val matrix = Matrix()
                val sampleSize = calculateInSampleSize(bitmap, w.toInt(), h.toInt())
                matrix.postScale(sampleSize, sampleSize)
                return Bitmap.createBitmap(bitmap, 0, 0, bitWidth, bitHeight, matrix, true)
            }else{
                return  bitmap
            }
        }
    }

    /**
     * Returns a scale factor of at most 1 that fits both sides within their limits, not a decoder sample size.
     */
    private fun calculateInSampleSize(bitmap: Bitmap, reqWidth: Int, reqHeight: Int): Float {
        // 源图片的高度和宽度
        val width = bitmap.width
        val height = bitmap.height
        var inSampleSize = 1f
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // 计算出实际宽高和目标宽高的比率
                inSampleSize = minOf(reqWidth.toFloat() / width, reqHeight.toFloat() / height)
            } else {
                // 计算出实际宽高和目标宽高的比率
                inSampleSize = minOf(reqWidth.toFloat() / width, reqHeight.toFloat() / height)
            }
        }
        return inSampleSize
    }


    /**
     * 按目标宽高压缩图片
     *
     * @param sdCardPath sdCard文件中图片的路径
     * @param targetWidth 想要压缩的目标宽度
     * @param targetHeight 想要压缩的目标高度
     * @return null when the file is missing or can't be decoded
     */
    fun compressBitmap(sdCardPath: String, targetWidth: Int = 720, targetHeight: Int = 1280): Bitmap? {
        // The first decode only fills outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(sdCardPath, options)//options只获取了bitmap的长宽

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight)//计算压缩比例
        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        return BitmapFactory.decodeFile(sdCardPath, options)
    }



    /**
     * 计算压缩比率。
     *分别用 真实宽和目标宽，真实高和目标高的比值，一共两个值，取小的为压缩比例
     * @param width 真实图片的宽, height 真实图片的高
     * @param targetWidth 目标图片的宽, targetHeight 目标图片的高
     */
    fun calculateInSampleSize(
            width: Int, height: Int, targetWidth: Int, targetHeight: Int): Int {

        var inSampleSize = 1//压缩比例因子
        // Takes the smaller rounded ratio: a 4000x3000 image with a 720x1280 target gives
        // widthRatio round(5.56) = 6 and heightRatio round(2.34) = 2, so the result is 2.
        if (height > targetHeight || width > targetWidth) {
            val heightRatio = Math.round(height.toFloat() / targetHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / targetWidth.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }

    /**
     * 复制原始图片
     *
     * @param bmp
     * @return Bitmap
     */
    fun copyBitmap(bmp: Bitmap): Bitmap {
        // Returns a new mutable bitmap in the same config.
        return bmp.copy(bmp.config, true)
    }

    /**
     * 调整bitmap的大小
     *
     * @param bmp
     * @param newWidth
     * @param newHeight
     * @return Bitmap
     */
    fun resizeBitmap(bmp: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val w = bmp.width.toFloat()
        val h = bmp.height.toFloat()
        // Non-positive sizes return the input; otherwise both axes stretch independently, and the
        // source is not recycled.
        if (newWidth <= 0 || newHeight <= 0) {
            return bmp
        }
        val nw = newWidth.toFloat()
        val nh = newHeight.toFloat()
        val sx = nw / w
        val sy = nh / h
        val mat = Matrix()
        mat.postScale(sx, sy)
        return Bitmap.createBitmap(bmp, 0, 0, w.toInt(), h.toInt(), mat, true)
    }

    fun zoomBitmap(bmp: Bitmap, newWidth: Int): Bitmap {
        val w = bmp.width.toFloat()
        val h = bmp.height.toFloat()
        if (newWidth <= 0) {
            return bmp
        }
        val nw = newWidth.toFloat()
        // Never enlarges: a target wider than the bitmap returns it unchanged.
        if (nw > w) {
            return bmp
        }

        val s = nw / w
        val mat = Matrix()
        mat.postScale(s, s)
        val result = Bitmap.createBitmap(bmp, 0, 0, w.toInt(), h.toInt(), mat, true)
        // The source is recycled once a new bitmap exists, so callers must not use bmp afterwards;
        // 1080x1920 with newWidth 540 becomes 540x960.
        if (result !== bmp) bmp.recycle()
        return result
    }


}
