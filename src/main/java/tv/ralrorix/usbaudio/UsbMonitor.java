/*
 * Finds USB devices whose vendor id passes Filter.match, opens those already permitted and prompts
 * for the rest, reporting each opened device through Callback. requsetUsbPermission registers a
 * receiver for the permission answer and detach events, then scans the device list. Opened devices
 * become UsbControlBlock objects, which keep the connection, file descriptor and the bus and
 * device numbers read from the device path. The UsbManager is a static field shared by every
 * monitor and by UsbControlBlock; release closes all blocks, clears it and unregisters the
 * receiver.
 */
package tv.ralrorix.usbaudio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class UsbMonitor {

    /**
     * Also stored in mOpenedBlocks, so release reaches it twice; the second close returns at once.
     */
    private UsbControlBlock ctrl = null;
    /**
     * Every block opened by this monitor, so release can close each connection.
     */
    private final ArrayList<UsbControlBlock> mOpenedBlocks = new ArrayList<>();
    private static final String TAG = "UsbMonitor";

    /**
     * Action of the broadcast sent back through mPermissionIntent when the user answers a
     * permission prompt.
     */
    private static final String ACTION_USB_PERMISSION = "com.template.USB_PERMISSION";
    /**
     * Static, so release clearing it affects every monitor, and a UsbControlBlock can only be
     * built while it is set.
     */
    private static UsbManager mUsbManager;
    private PendingIntent mPermissionIntent = null;
    private BroadcastReceiver mUsbPermissionActionReceiver;

    void requsetUsbPermission(final Context context, final Callback callback) {
        // Registered without a Handler, so onReceive runs on the main thread and a grant calls the
        // callback there, not on the scanning thread.
        mUsbPermissionActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_USB_PERMISSION.equals(action)) {
                    Log.d(TAG, "$ ACTION_USB_PERMISSION  ");
                    // Unregistering on the first answer means one call handles only one permission
                    // result, and release then finds nothing to unregister.
                    context.unregisterReceiver(this);
                    mUsbPermissionActionReceiver = null;
                    synchronized (this) {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {// user choose YES for your previously popup window asking for grant perssion for this usb device
                            // Looks the device up again in the current list, so one unplugged
                            // before the answer yields null and is skipped.
                            UsbDevice attached = findAttachedDevice(device);
                            if (null != attached && mUsbManager.hasPermission(attached)) {// get usb permission success .
                                Log.d(TAG, attached.getDeviceName() + "successly get usb permission. ");
                                // Vendor id 1118, or a missing block, builds a new block. Otherwise the
                                // previous ctrl is passed on unchanged.
                                if (ctrl == null || attached.getVendorId() == 1118) {
                                    ctrl = new UsbControlBlock(attached);
                                    mOpenedBlocks.add(ctrl);
                                }

                                callback.onUsbDeviceFound(ctrl);

                            }
                        } else {
                            Log.d(TAG, "Permission denied for device" + device);
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.d(TAG, "attached ### vid :  " + device.getVendorId() + " ### pid " + device.getProductId());
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (null != device) {
                        Log.d(TAG, "detached ### vid :  " + device.getVendorId() + " ### pid " + device.getProductId());
                    }
                }
            }
        };

        // Fetched only while the static field is empty, so the next call after release fetches it
        // again.
        if (mUsbManager == null) {
            mUsbManager = ((UsbManager) context.getSystemService(Context.USB_SERVICE));// 获得USBManager实例
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);// 注册actions这个BroadcastReceiver能够处理这些actions
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (mUsbPermissionActionReceiver != null) {
            context.registerReceiver(mUsbPermissionActionReceiver, filter);
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // The explicit package keeps the permission broadcast inside this app, where the receiver
        // above matches its action.
        intent.setPackage(context.getPackageName());
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Without a UsbManager nothing can be scanned, so the caller hears not-matched at once.
        if ((null == mUsbManager)) {// 初始化usb失败
            callback.onUsbDeviceNotMatched();
            return;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        boolean isFindOne = false;

        if (null != deviceList) {
            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice device = iterator.next();
                Log.d(TAG, "### vid :  " + device.getVendorId() + " ### pid " + device.getProductId());

                // Devices failing Filter.match are only logged. A match without permission
                // triggers the system prompt, whose answer arrives later at the receiver.
                if (Filter.match(device.getVendorId())) {
                    if (mUsbManager.hasPermission(device)) { // 判断如果已经有该设备的使用权限
                        Log.d(TAG, "already has permission .");
                        // Every permitted match is opened and reported. With several matches, ctrl
                        // holds the last one, and release closes all of them.
                        ctrl = new UsbControlBlock(device);
                        mOpenedBlocks.add(ctrl);
                        callback.onUsbDeviceFound(ctrl);
                        isFindOne = true;
                    } else {
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                }
            }
        }
        // Sent whenever the scan opened nothing, even with prompts still pending, so
        // onUsbDeviceFound may still follow after onUsbDeviceNotMatched.
        if (!isFindOne) {
            callback.onUsbDeviceNotMatched();
        }
    }

    /**
     * Returns the live device with the same name, or null if it is absent, the list is null, or
     * release has cleared the manager.
     */
    private static UsbDevice findAttachedDevice(UsbDevice device) {
        if (null == device || null == mUsbManager) {
            return null;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        return null != deviceList ? deviceList.get(device.getDeviceName()) : null;
    }

    /**
     * Needs the same context that registered the receiver, since unregistering goes through it.
     */
    public void release(Context context) {
        if (ctrl != null) {
            ctrl.close();
        }
        for (UsbControlBlock block : mOpenedBlocks) {
            block.close();
        }
        mOpenedBlocks.clear();
        mUsbManager = null;
        // the receiver unregisters itself once the permission result arrives
        if (mUsbPermissionActionReceiver != null) {
            context.unregisterReceiver(mUsbPermissionActionReceiver);
            mUsbPermissionActionReceiver = null;
        }
    }

    /**
     * Holds one opened device: its ids, connection, file descriptor, interfaces, and the bus
     * number, device number and usbfs root passed to the native connect.
     */
    public static class UsbControlBlock {

        private static final String DEFAULT_USBFS = "/dev/bus/usb";
        private UsbDevice device;

        private String mDeviceName;
        private int fd;
        private byte[] rawDesc;
        private int vid;
        private int pid;
        private int mBusNum;
        private int mDevNum;
        private String usbFs;

        private UsbDeviceConnection mConnection;
        private ArrayList<UsbInterface> interfaces = new ArrayList<>();

        private UsbControlBlock(UsbDevice device) {
            this.device = device;
            UsbMonitor.UsbControlBlock.this.processDevice(device);
            this.vid = device.getVendorId();
            this.pid = device.getProductId();
            this.mDeviceName = device.getDeviceName();
            this.usbFs = getUSBFSName(mDeviceName);
            // Uses the static mUsbManager, which must be non-null here.
            this.mConnection = mUsbManager.openDevice(device);
            String deviceName = device.getDeviceName();
            String[] v = null != deviceName ? TextUtils.isEmpty(deviceName) ? null : deviceName.split("/")
                    : null;

            int busNum = 0, devAddr = 0;
            if (null != v) {
                // Example: /dev/bus/usb/001/002 splits into empty, dev, bus, usb, 001, 002, giving
                // bus 1 and device 2. If the last two segments aren't numbers, parseInt throws and
                // no block is built.
                busNum = Integer.parseInt(v[v.length - 2]);
                devAddr = Integer.parseInt(v[v.length - 1]);
                this.mBusNum = busNum;
                this.mDevNum = devAddr;
            }

            // A failed open leaves fd at 0 and only logs; the block is still returned and
            // reported.
            if (null != this.mConnection) {
                this.fd = mConnection.getFileDescriptor();
                byte[] rawDescriptors = mConnection.getRawDescriptors();
                Log.i(TAG, String.format(Locale.US, "name=%s,desc=%d,busnum=%d,devnum=%d,rawDesc=", deviceName,
                        this.fd, this.mBusNum, this.mDevNum) + rawDescriptors);
            } else {
                Log.e(TAG, "could not connect to device " + deviceName);
            }
        }

        public String getmDeviceName() {
            return mDeviceName;
        }

        public String getUsbFs() {
            return usbFs;
        }

        public UsbDevice getDevice() {
            return device;
        }

        public int getPid() {
            return pid;
        }

        public UsbDeviceConnection getmConnection() {
            return mConnection;
        }

        public int getVid() {
            return vid;
        }

        public int getmBusNum() {
            return mBusNum;
        }

        public int getmDevNum() {
            return mDevNum;
        }

        public int getFd() {
            return fd;
        }

        public byte[] getRawDesc() {
            return rawDesc;
        }

        /**
         * Releases each interface processDevice collected, then closes the connection; nulling it
         * makes later calls return immediately.
         */
        void close() {
            if (mConnection == null) {
                return;
            }

            for (UsbInterface intf : interfaces) {
                mConnection.releaseInterface(intf);
            }
            mConnection.close();
            interfaces.clear();
            mConnection = null;
        }

        /**
         * Drops the last two path segments. Example: /dev/bus/usb/001/002 gives /dev/bus/usb; a
         * name with at most two segments, or one that leaves an empty string such as /a/b, falls
         * back to DEFAULT_USBFS.
         */
        private String getUSBFSName(String devName) {
            String result = null;
            String[] v = TextUtils.isEmpty(devName) ? null : devName.split("/");
            if ((v != null) && (v.length > 2)) {
                StringBuilder sb = new StringBuilder(v[0]);
                for (int i = 1; i < v.length - 2; i++)
                    sb.append("/").append(v[i]);

                result = sb.toString();
            }
            if (TextUtils.isEmpty(result)) {
                Log.w(TAG, "failed to get USBFS path, try to use default path:" + devName);
                result = DEFAULT_USBFS;
            }
            return result;
        }

        /**
         * Keeps every interface, of any class, for close to release; the configuration and
         * endpoint loops only log.
         */
        private void processDevice(UsbDevice device) {
            int interfaceCount = device.getInterfaceCount();

            final int configCount = device.getConfigurationCount();
            UsbConfiguration config;
            for (int i = 0; i < configCount; i++) {
                config = device.getConfiguration(i);
                Log.d(TAG, "get config ::  " + config.describeContents());
            }

            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface intf = device.getInterface(i);
                this.interfaces.add(intf);

                // Audio-class interfaces with subclass 2 have their IN endpoint addresses logged;
                // no endpoint is kept.
                if ((intf.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) && (intf.getInterfaceSubclass() == 2)) {
                    final int numEndPoints = intf.getEndpointCount();

                    Log.d(TAG, "###   found audio class interface  num  :  " + intf.getId()
                            + "  , class : " + intf.getInterfaceClass() + " sub class : " + intf.getInterfaceSubclass());

                    for (int j = 0; j < numEndPoints; j++) {
                        UsbEndpoint endPoint = intf.getEndpoint(j);
                        if (endPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            Log.d(TAG, "###    found audio stream in endpoint:  @  " + endPoint.getAddress());
                        }
                    }
                }
            }
        }
    }
}
