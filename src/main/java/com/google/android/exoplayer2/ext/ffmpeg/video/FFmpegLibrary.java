package com.google.android.exoplayer2.ext.ffmpeg.video;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.util.LibraryLoader;

/**
 * Configures and queries the underlying native library.
 */
public final class FFmpegLibrary {

  static {
    // Runs once, when the class is first initialized.
    ExoPlayerLibraryInfo.registerModule("moqan.exo.ffmpeg");
  }

  /**
   * Loading happens on the first isAvailable call, so setLibraries must be called before that.
   */
  private static final LibraryLoader LOADER = new LibraryLoader("mqplayer");

  private FFmpegLibrary() {}

  /**
   * Sets the names of the FFmpeg native libraries.
   *
   * @param libraries The names of the FFmpeg native libraries.
   */
  public static void setLibraries(String... libraries) {
    LOADER.setLibraries(libraries);
  }

  /**
   * Returns whether the underlying library is available, loading it if necessary.
   */
  public static boolean isAvailable() {
    return LOADER.isAvailable();
  }

  /**
   * Returns the version of the underlying library if available, or null otherwise.
   */
  public static String getVersion() {
    // The native call is reached only after isAvailable has loaded the library.
    return isAvailable() ? ffmpegGetVersion() : null;
  }

  /**
   * Returns the configuration string with which the underlying library was built if available, or
   * null otherwise.
   */
  public static String getBuildConfig() {
    return isAvailable() ? ffmpegGetBuildConfig() : null;
  }

  /**
   * Returns true if the library was built with VP9 high bit-depth support.
   */
  public static boolean isHighBitDepthSupported() {
    String buildConfig = getBuildConfig();
    // A plain substring test. When the library is unavailable, the config is null and the result
    // is false.
    return buildConfig != null && buildConfig.indexOf("--enable-vp9-highbitdepth") >= 0;
  }

  /**
   * Not guarded by isAvailable; calling it before the library loads throws UnsatisfiedLinkError.
   */
  public static native boolean ffmpegIsSecureDecodeSupported();

  private static native String ffmpegGetVersion();
  private static native String ffmpegGetBuildConfig();

}
