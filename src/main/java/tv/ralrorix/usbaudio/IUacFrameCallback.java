/*
 * Receives frame bytes from the native layer it is registered with, or notice that no device
 * matched.
 */
package tv.ralrorix.usbaudio;

public interface IUacFrameCallback  {
    void onFrame(byte[] bytes);

    void onDeviceMatchFailed();
}
