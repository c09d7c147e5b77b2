package com.ralrorix.stream.model

import android.graphics.Bitmap

/**
 * 背景场景
 */
class BackgroundScene(val bmp: Bitmap) : View()
