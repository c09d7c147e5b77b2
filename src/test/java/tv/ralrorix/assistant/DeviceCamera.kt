package tv.ralrorix.assistant

import android.graphics.SurfaceTexture
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import java.lang.ref.WeakReference

/**
 * The phone's camera, a part of the device: Robolectric's camera, which also tells the texture it
 * previews into that a frame has come (the host has no GPU, so the frame has no pixels), as a
 * running camera does. Used through @Config(shadows = [DeviceCamera::class]).
 */
@Implements(Camera::class)
class DeviceCamera : ShadowCamera() {
    private var texture: SurfaceTexture? = null

    @Implementation
    protected fun setPreviewTexture(surfaceTexture: SurfaceTexture?) {
        texture = surfaceTexture
    }

    @Implementation
    override fun startPreview() {
        super.startPreview()
        texture?.let {
            SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
                .apply { isAccessible = true }.invoke(null, WeakReference(it))
        }
    }
}
