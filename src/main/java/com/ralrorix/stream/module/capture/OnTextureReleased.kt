/*
 * Callback interface that receives a ShareTexture when it is reported as released.
 */
package com.ralrorix.stream.module.capture

import com.ralrorix.stream.module.renderer.ShareTexture

interface OnTextureReleased {
    fun onTextureReleased(share: ShareTexture)
}
