/*
 * Renders text as a QR code bitmap with an optional logo scaled and centred over it, and
 * compresses bitmaps to bytes. createQrCodeBitmap calls getScaleBitmap to size the logo, encodes
 * the text with zxing, then fills a pixel array in which non-transparent logo pixels replace QR
 * modules. getQrCodeBitmapBytes chains it with bitmap2Bytes.
 */
package tv.ralrorix.lib.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.io.ByteArrayOutputStream
import java.util.Hashtable

object ImageUtils {

    fun createQrCodeBitmap(text: String, w: Int, h: Int, logo: Bitmap?): Bitmap? {
        if (TextUtils.isEmpty(text))
            return null
        else {
            try {
                val scaleBitmap = getScaleBitmap(logo, w, h)
                val offsetX: Int
                val offsetY: Int
                var deltaWidth = 0
                var deltaHeight = 0
                // Centres the logo, e.g. a 200x100 logo on a 1000x1000 code starts at (400, 450);
                // with no logo the sizes stay 0, so the logo test below never matches.
                if (null != scaleBitmap) {
                    deltaWidth = scaleBitmap.width
                    deltaHeight = scaleBitmap.height
                    offsetX = (w - deltaWidth) / 2
                    offsetY = (h - deltaHeight) / 2
                } else {
                    offsetX = w / 2
                    offsetY = h / 2
                }

                val hints = Hashtable<EncodeHintType, Any>()
                hints[EncodeHintType.CHARACTER_SET] = "utf-8"
                // Uses the highest error-correction level, so the code stays readable with the
                // logo covering its centre.
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                hints[EncodeHintType.MARGIN] = 0 //default is 4

                val bitMatrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints)

                val pixels = IntArray(w * h)
                for (y in 0 until h) {
                    for (x in 0 until w) {
                        if (x >= offsetX && x < offsetX + deltaWidth && y >= offsetY && y < offsetY + deltaHeight) {
                            val pixel = scaleBitmap!!.getPixel(x - offsetX, y - offsetY)
                            // Transparent logo pixels show the QR module beneath them instead of
                            // leaving a hole.
                            if (pixel == Color.TRANSPARENT) {
                                pixels[y * w + x] = if (bitMatrix.get(x, y))
                                    Color.BLACK
                                else
                                    Color.WHITE
                            } else {
                                pixels[y * w + x] = pixel
                            }
                        } else {
                            pixels[y * w + x] = if (bitMatrix.get(x, y))
                                Color.BLACK
                            else
                                Color.WHITE
                        }
                    }
                }
                val retBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                retBitmap.setPixels(pixels, 0, w, 0, 0, w, h)
                return retBitmap


            } catch (e: WriterException) {
                e.printStackTrace()
                return null
            }

        }

    }

    fun bitmap2Bytes(bitmap: Bitmap?, format: Bitmap.CompressFormat): ByteArray? {
        if (bitmap == null) return null
        val baos = ByteArrayOutputStream()
        // Uses quality 100; PNG ignores this value.
        bitmap.compress(format, 100, baos)
        return baos.toByteArray()
    }

    /**
     * Always produces a 1000x1000 code with no logo, encoded as JPEG; returns null when qrCode is
     * empty.
     */
    fun getQrCodeBitmapBytes(qrCode: String): ByteArray? {

        return bitmap2Bytes(
            createQrCodeBitmap(qrCode, 1000, 1000, null)
            , Bitmap.CompressFormat.JPEG
        )
    }


    /**
     * Scales uniformly to fit a fifth of the target, e.g. on 1000x1000 a 400x200 logo gets sx 0.5
     * and sy 1.0, and the minimum 0.5 makes it 200x100.
     */
    private fun getScaleBitmap(logo: Bitmap?, w: Int, h: Int): Bitmap? {
        if (null == logo) return null

        val matrix = Matrix()
        val sx = w * 1.0f / 5 / logo.getWidth()
        val sy = h * 1.0f / 5 / logo.getHeight()

        matrix.postScale(Math.min(sx, sy), Math.min(sx, sy))
        return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true)
    }

}
