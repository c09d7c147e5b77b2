package com.google.android.exoplayer2.ext.ffmpeg.video;

import com.google.android.exoplayer2.decoder.OutputBuffer;
import com.google.android.exoplayer2.video.ColorInfo;

import java.nio.ByteBuffer;

/**
 * Output buffer for FFmpeg video frames.
 */
public final class FFmpegFrameBuffer extends OutputBuffer{
  /**
   * Unknown color space.
   */
  public static final int COLORSPACE_UNKNOWN = 0;
  /**
   * BT.601 EBU.
   */
  public static final int COLORSPACE_BT601 = 1;
  /**
   * BT.709.
   */
  public static final int COLORSPACE_BT709 = 2;
  /**

   * BT.2020.
   */
  public static final int COLORSPACE_BT2020 = 3;

  /**
   * RGB buffer for RGB mode.
   */
  public ByteBuffer data;

  /**

   * Color space of the frame.
   */
  public int colorspace;

  public ColorInfo colorInfo;

  /**
   * YUV plane buffers.
   */
  public ByteBuffer[] yuvPlanes;


  /**
   * YUV plane strides.
   */
  public int[] yuvStrides;

  public int width;

  public int height;


  private final FFmpegDecoder owner;

  public FFmpegFrameBuffer(FFmpegDecoder owner) {
    this.owner = owner;
  }

  @Override
  public void release() {
    // Hands the buffer back to the decoder that created it.
    owner.releaseOutputBuffer(this);
  }

  public boolean hasFlag(int flag) {
    return getFlag(flag);
  }

  /**
   * Resizes the buffer based on the given width and height, and sets it to RGB mode.
   *
   * @param width The width of the RGB frame.
   * @param height The height of the RGB frame.
   * @return Whether the buffer was initialized.
   */
  public boolean initForRgbFrame(int width, int height) {
    this.width = width;
    this.height = height;
    // A null yuvPlanes marks RGB mode; yuvStrides is left as it was.
    this.yuvPlanes = null;
    // Each product is checked before it is taken. For example, 1920x1080 gives 2,073,600 pixels,
    // or 4,147,200 bytes at two per pixel.
    if (isSafeToMultiply(width, height)) {
      int minimumRgbSize = width * height;
      if (isSafeToMultiply(minimumRgbSize, 2)) {
        // RGB565 means two bytes per pixel.
        initData(minimumRgbSize * 2);
        return true;
      }
    }
    return false;
  }

  /**
   * Resizes the buffer based on the given size and strides, and sets it to YUV mode.
   *
   * @param width The width of the frame.
   * @param height The height of the Y plane.
   * @param yStride The stride of the Y plane.
   * @param uvStride The stride of the U and V planes.
   * @param colorspace The color space of the frame.
   * @return Whether the buffer was initialized.
   */
  public boolean initForYuvFrame(int width, int height, int yStride, int uvStride, int colorspace) {
    this.width = width;
    this.height = height;
    this.colorspace = colorspace;
    // Chroma height rounds up, so height 1081 gives 541. The long sum cannot overflow when height
    // is Integer.MAX_VALUE.
    int halfHeight = (int) ((height + 1L) / 2);
    if (!isSafeToMultiply(yStride, height) || !isSafeToMultiply(uvStride, halfHeight)) {
      return false;
    }

    // Note: The stride of the U and V planes may be different from the stride of the Y plane.
    int yLength = yStride * height;
    int uvLength = uvStride * halfHeight;

    // For example, yStride 1920, height 1080 and uvStride 960 give 2,073,600 + 2 * 518,400 =
    // 3,110,400 bytes.
    int yuv = yLength +  uvLength * 2;

    // Rejects a chroma total that overflows and a sum that wraps below yLength.
    if (!isSafeToMultiply(uvLength, 2) || yuv < yLength) {
      return false;
    }
    // The total length is the sum of the lengths of all planes.

    initData(yuv);
    // The position and limit (for determining the length) is set at each plane's boundary.

    if (yuvPlanes == null) {
      this.yuvPlanes = new ByteBuffer[3];
    }

    // The planes are slices sharing data's memory, laid out back to back: Y at 0, U at yLength, V
    // at yLength + uvLength. data's position is left at the start of V.
    yuvPlanes[0] = data.slice();
    yuvPlanes[0].limit(yLength);

    data.position(yLength);
    yuvPlanes[1] = data.slice();
    yuvPlanes[1].limit(uvLength);

    data.position(yLength + uvLength);
    yuvPlanes[2] = data.slice();

    yuvPlanes[2].limit(uvLength);

    if (yuvStrides == null) {
      this.yuvStrides = new int[3];
    }
    yuvStrides[0] = yStride;
    yuvStrides[1] = uvStride;
    yuvStrides[2] = uvStride;

    return true;
  }

  /**
   * Ensures that the RGB buffer is initialized to be at least {@code size}.
   */
  private void initData(int size) {
    // Reallocates only when the buffer is too small. Otherwise it is reused with its limit set to
    // size, so the capacity may exceed the frame.
    if (data == null || data.capacity() < size) {
      data = ByteBuffer.allocateDirect(size);
    } else {
      data.position(0);
      data.limit(size);
    }
  }

  /**
   * Ensures the result of multiplying {@code a} and {@code b} is safe and can be safely cast to an
   * integer.
   *
   * @param a An operand of the multiplication.
   * @param b An operand of the multiplication.
   * @return Whether the result of multiplying {@code a} and {@code b} is safe.
   */
  private boolean isSafeToMultiply(int a, int b) {
    // Negative operands are rejected and zero is accepted. A nonzero product must stay strictly
    // below Integer.MAX_VALUE.
    return a >= 0 && b >= 0 && (b <= 0 || a < Integer.MAX_VALUE / b);
  }
}
