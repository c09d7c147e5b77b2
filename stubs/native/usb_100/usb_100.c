/*
 * Stand-in for the USB host library that tv.ralrorix.usbaudio.UacAudio loads first (libusb for the
 * UAC capture): no USB device is there, and UacAudio calls nothing in it directly.
 */
