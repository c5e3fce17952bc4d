/*
 * Stand-in for the Bixolon printer SDK's BixolonPrinter class (a device's SDK, not served by any
 * registry): no printer is driven. Searches report the devices that Android knows of (paired
 * Bluetooth devices, attached USB devices) to the Handler with the SDK's message numbers, a
 * connect always succeeds, and each print call logs what the paper would get under the tag
 * "BixolonPrinter".
 */
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bixolon.printer.print.RunLengthEncoding;

import java.util.HashSet;
import java.util.Set;

public class BixolonPrinter {

    public static boolean D = false;

    private static final String TAG = "BixolonPrinter";
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_USB_DEVICE_SET = 10;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final Context context;
    private final Handler handler;
    private Object device;
    private boolean connected;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
    }

    public void findBluetoothPrinters() {
        Set<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        handler.obtainMessage(MESSAGE_BLUETOOTH_DEVICE_SET, bonded == null || bonded.isEmpty() ? null : bonded).sendToTarget();
    }

    public void findUsbPrinters() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Set<UsbDevice> attached = new HashSet<>(usbManager.getDeviceList().values());
        handler.obtainMessage(MESSAGE_USB_DEVICE_SET, attached.isEmpty() ? null : attached).sendToTarget();
    }

    public void connect(String address) {
        open(address);
    }

    public void connect(UsbDevice usbDevice) {
        open(usbDevice);
    }

    /** Connects again to the last device. */
    public void connect() {
        open(device);
    }

    private void open(Object printer) {
        device = printer;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTING, -1).sendToTarget();
        connected = true;
        Log.i(TAG, "connected " + printer);
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, -1).sendToTarget();
        }
    }

    public void setSingleByteFont(int font) {
        Log.i(TAG, "font " + font);
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        Log.i(TAG, "text " + text);
    }

    /** Scales the bitmap to the width, turns it into a 1-bit raster (dark dots set) and encodes it. */
    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int rowBytes = (width + 7) / 8;
        byte[] raster = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = scaled.getPixel(x, y);
                int luminance = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        byte[] encoded = RunLengthEncoding.encode(raster, width, height);
        Log.i(TAG, "bitmap " + width + "x" + height + " encoded " + encoded.length + " bytes");
    }

    public void lineFeed(int lines, boolean getResponse) {
        Log.i(TAG, "feed " + lines);
    }

    public void cutPaper(boolean getResponse) {
        Log.i(TAG, "cut");
    }

    public void kickOutDrawer(int connector) {
        Log.i(TAG, "drawer " + connector);
    }
}
