/*
 * A custom ImageView that loads images through the GlideImageUtils helpers. The XML attributes can
 * set a start URL, a circle flag and a corner radius. Each setter chooses among round-corner,
 * circle and plain loading from the radius and circle values fixed at construction. Empty input
 * falls back to a default cover, which is also loaded through Glide because setImageResource is
 * overridden.
 */
package tv.ralrorix.assistant.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView

import com.bumptech.glide.Glide

import tv.ralrorix.assistant.R
import tv.ralrorix.lib.glide.GlideImageUtils

class RalrorixImageView : ImageView {

    private val roundRadius: Int
    private val isCircle: Boolean

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * roundRadius and isCircle are both assigned before setImageUrl runs, because setImageUrl
     * reads them to pick the loading style. The attributes are read from the RalrorixImageView
     * styleable, with defStyleAttr passed through from the view's own constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RalrorixImageView, defStyleAttr, 0)
        // styleable indices: 0 = image url, 1 = circle flag, 2 = corner radius
        val imageUrl = typedArray.getString(0)
        roundRadius = typedArray.getInteger(2, 0)
        isCircle = typedArray.getBoolean(1, false)
        typedArray.recycle()
        if (imageUrl != null) {
            setImageUrl(imageUrl)
        }
    }

    /**
     * The radius takes priority over the circle flag. For example, radius 8 with isCircle true
     * gives rounded corners, and radius 0 with isCircle true gives a circle. A null or empty URL
     * shows the default cover instead.
     */
    fun setImageUrl(imageUrl: String?) {
        if (!TextUtils.isEmpty(imageUrl) && context != null) {
            if (roundRadius > 0) {
                GlideImageUtils.showImageRoundRadius(context, imageUrl, this, roundRadius)
            } else if (isCircle) {
                GlideImageUtils.showImageCircle(context, imageUrl, this)
            } else {
                GlideImageUtils.showImage(context, imageUrl, this)
            }
        } else {
            // This calls the overridden setImageResource below, so the fallback cover is also
            // loaded by Glide.
            setImageResource(R.mipmap.bg_default_cover)
        }
    }

    fun setLocalImageUrl(imageUrl: String?) {
        if (!TextUtils.isEmpty(imageUrl) && context != null) {
            if (roundRadius > 0) {
                GlideImageUtils.showImageRoundRadius(context, imageUrl, this, roundRadius)
            } else if (isCircle) {
                GlideImageUtils.showImageCircle(context, imageUrl, this)
            } else {
                GlideImageUtils.showImage(context, imageUrl, this)
            }
        } else {
            setImageResource(R.mipmap.bg_default_cover)
        }
    }

    /**
     * This ignores roundRadius and isCircle, and always loads the path through showImageFilePath.
     */
    fun setLocalVideoUrl(filePath: String?) {
        if (!TextUtils.isEmpty(filePath) && context != null) {
            GlideImageUtils.showImageFilePath(context, filePath, this)
        } else {
            setImageResource(R.mipmap.bg_default_cover)
        }
    }

    fun setQrCodeImageUrl(imageUrl: String?) {
        if (!TextUtils.isEmpty(imageUrl) && context != null) {
            if (roundRadius > 0) {
                GlideImageUtils.showImageRoundRadius(context, imageUrl, this, roundRadius)
            } else if (isCircle) {
                GlideImageUtils.showImageCircle(context, imageUrl, this)
            } else {
                GlideImageUtils.showImage(context, imageUrl, this)
            }
        } else {
            setImageResource(R.mipmap.bg_default_cover)
        }
    }

    /**
     * The drawable goes through Glide instead of ImageView's direct path, and nothing happens when
     * context is null.
     */
    override fun setImageResource(resId: Int) {
        if (context != null) {
            GlideImageUtils.showImage(context, resId, this)
        }
    }

    /**
     * A null code returns early and leaves the current image in place.
     */
    fun setQrCode(qrCode: String?) {
        if (qrCode == null) {
            return
        }
        // This resumes any paused Glide requests for this context before the QR image is
        // requested.
        Glide.with(context).resumeRequests()
        GlideImageUtils.showQrCodeImage(context, qrCode, this)
    }

}
