/*
 * Receives the result of a USB device search: one opened matching device, or none.
 */
package tv.ralrorix.usbaudio;

public interface Callback {

    void onUsbDeviceFound(UsbMonitor.UsbControlBlock ctrlBlock);

    void onUsbDeviceNotMatched();
}
