/*
 * Drives a BixolonPrinter receipt printer over USB or Bluetooth and prints text at a width of
 * LINE_CHARS. The library reports back through mHandler, which sets connectedPrinter and passes
 * status codes to ConnectPrinterCallback. For Bluetooth, PairWithPrinterTask checks once a second
 * while no printer is connected and asks the library for paired printers. The handler connects to
 * a collected address when the reply arrives. For USB, the reply to findUsbPrinters reaches
 * showUsbDialog or the map branch of the handler, and both connect to the first device found.
 * disconnect stops the polling task and closes the library connection.
 */
package com.almerex.enroll.almerex_enroll.helper.printer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BixolonPrinterApi {

    private static final String TAG = "BixolonPrinterApi";
    /**
     * Handled only by logging in mHandler.
     */
    public static final int MESSAGE_END_WORK = 2147483644;
    public static final int MESSAGE_START_WORK = 2147483645;
    /**
     * Status codes passed to ConnectPrinterCallback. STASUS_LOADING goes to the error callback
     * when the state becomes none or no USB device is found, and to the success callback when the
     * connection is lost.
     */
    public static final int STASUS_LOADING = 1000;
    public static final int STASUS_THEREARENTPAIREDPRINTERS = 1100;
    public static final int STASUS_PRINTERREADY = 1200;
    public static final long PRINTING_TIME = 2200;
    public static final long PRINTING_SLEEP_TIME = 300;
    /**
     * Width in characters used both to wrap printText and to pad printTextTwoColumns.
     */
    private final int LINE_CHARS = 42;
    private PairWithPrinterTask pairWithPrinterTask;
    /**
     * Bluetooth addresses collected from the library's paired-device replies, with no duplicates.
     * The handler connects only while the list holds exactly one address.
     */
    private List<String> pairedPrinters = new ArrayList<>();
    private BixolonPrinter bixolonPrinter;
    private Context context;
    private ConnectPrinterCallback connectPrinterCallback;
    /**
     * Set by mHandler from connection state changes and read once a second by PairWithPrinterTask
     * to decide whether to search again.
     */
    private Boolean connectedPrinter = false;
    /**
     * Set by the caller. When the connection is lost, it decides whether the handler rebuilds the
     * library object.
     */
    private Boolean isActivityPause = false;

    public BixolonPrinterApi(Context context, ConnectPrinterCallback connectPrinterCallback){
        this.context = context;
        this.connectPrinterCallback = connectPrinterCallback;
        // mHandler is a field initializer, so it already exists when the constructor body runs. A
        // Handler built with no arguments binds to the looper of the thread that creates it, so
        // this object must be built on a thread with a looper.
        bixolonPrinter = new BixolonPrinter(this.getContext(), mHandler, null);
    }

    public void connectPrinterFormUSB(){
        // Stops Bluetooth polling first, so that searches don't keep going while the USB reply is
        // awaited.
        stop();
        bixolonPrinter.findUsbPrinters();
    }

    public void connectPrintrFormBluetooth(){
        // execute's task also calls BluetoothUtil.startBluetooth in its constructor, so that call
        // happens twice on this path.
        execute();
        BluetoothUtil.startBluetooth();
    }

    public void execute(){
        // The old task is stopped, so its loop ends and the new one can take AsyncTask's executor.
        stop();
        pairWithPrinterTask = new PairWithPrinterTask();
        pairWithPrinterTask.execute();
    }

    public void stop(){
        if (pairWithPrinterTask != null) {
            pairWithPrinterTask.stop();
            pairWithPrinterTask = null;
        }
    }


    public void disconnect() {
        // stop() already clears pairWithPrinterTask, so the library is disconnected with no
        // polling task left to start new searches.
        this.stop();
        if (pairWithPrinterTask != null) {
            pairWithPrinterTask.stop();
            pairWithPrinterTask = null;
        }
        if (bixolonPrinter != null)
            bixolonPrinter.disconnect();
    }

    private void showUsbDialog(Set<UsbDevice> devices, BroadcastReceiver receiver) {
        String[] item = new String[devices.size()];
        int index = 0;

        for (UsbDevice device : devices) {
            item[index++] = "Device name: " + device.getDeviceName() + ", Product ID: " + device.getProductId() + ", Device ID: " + device.getDeviceId();
        }
        // Connects to the first element of devices.toArray(), that is, the first in the set's
        // iteration order. The labels in item are only built here.
        getBixolonPrinter().connect((UsbDevice) devices.toArray()[0]);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        getContext().registerReceiver(receiver, filter);

        // Reports ready as soon as connect is called, without waiting for the handler's connected
        // state.
        connectPrinterCallback.onConnectPrinterSuccess(STASUS_PRINTERREADY);

    }

    public void printText(String textToPrint) {
        // Uses alignment 0 and attribute 2, the same values printTextTwoColumns uses for its left
        // text.
        printText(textToPrint, 0, 2);
    }

    public void printText(String textToPrint, int alignment) {
        printText(textToPrint, alignment, 2);
    }

    public void printText(String textToPrint, int alignment, int attribute) {
        // Text that fits is printed as given, and no newline is added.
        if (textToPrint.length() <= LINE_CHARS) {
            bixolonPrinter.printText(textToPrint, alignment, attribute, 0, false);
        } else {
            // Wrap at the last space within each line
            String line;
            String rest = textToPrint;
            // For example, 50 characters with the last space in the first 42 at index 30 print
            // characters 0 to 29 plus "\n". The remaining 19 characters fit and go to the final
            // print.
            while (rest.length() > LINE_CHARS) {
                line = rest.substring(0, LINE_CHARS);
                // Cuts at the last space within the first 42 characters. For example, "AAAA BBBB"
                // with a width of 6 prints "AAAA". A 42-character chunk with no space is cut at
                // the full width.
                int cut = line.lastIndexOf(" ");
                line = line.substring(0, cut < 0 ? LINE_CHARS : cut).trim() + "\n";
                bixolonPrinter.printText(line, alignment, attribute, 0, false);
                // The rest starts after the cut and the space at it.
                rest = rest.substring(cut < 0 ? LINE_CHARS : cut + 1, rest.length());
            }
            // The last piece gets no newline, so the caller controls how the last line ends.
            bixolonPrinter.printText(rest, alignment, attribute, 0, false);
        }
    }

    public void printTextTwoColumns(String leftText, String rightText) {
        // The +1 keeps at least one space between the columns. For example, lengths 20 and 21 give
        // 42, which is not over the limit, so one space is padded in. Lengths of 42 or more in
        // total go to two separate prints: left with alignment 0 and right with alignment 2.
        if (leftText.length() + rightText.length() + 1 > LINE_CHARS) {
            bixolonPrinter.printText(leftText, 0, 2, 0, false);
            bixolonPrinter.printText(rightText, 2, 2, 0, false);
        } else {
            // Pads with blankChars spaces, so the line is exactly LINE_CHARS long. For example,
            // "Total" plus "9.00" gives 33 spaces and 42 in all.
            int blankChars = LINE_CHARS - leftText.length() - rightText.length();
            String blankSpace = "";
            for (int index = 0; index < blankChars; index++) {
                blankSpace = blankSpace.concat(" ");
            }
            bixolonPrinter.printText(leftText + blankSpace + rightText, 0, 2, 0, false);
        }
    }

    public Boolean getConnectedPrinter() {
        return connectedPrinter;
    }

    public void setConnectedPrinter(Boolean connectedPrinter) {
        this.connectedPrinter = connectedPrinter;
    }


    public List<String> getPairedPrinters() {
        return pairedPrinters;
    }

    public void setPairedPrinters(List<String> pairedPrinters) {
        this.pairedPrinters = pairedPrinters;
    }

    public BixolonPrinter getBixolonPrinter() {
        return bixolonPrinter;
    }

    public void setBixolonPrinter(BixolonPrinter bixolonPrinter) {
        this.bixolonPrinter = bixolonPrinter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getActivityPause() {
        return isActivityPause;
    }

    public void setActivityPause(Boolean activityPause) {
        isActivityPause = activityPause;
    }

    /**
     * Runs on the looper of the thread that built this object and switches on the library's
     * message codes. Most branches only log.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BixolonPrinter.MESSAGE_STATE_CHANGE:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_STATE_CHANGE");
                    // arg1 is the connection state.
                    switch (msg.arg1) {
                        case BixolonPrinter.STATE_CONNECTED:
                            Log.i("Handler", "BixolonPrinter.STATE_CONNECTED");
                            // The callback runs before connectedPrinter becomes true, so a
                            // callback that reads getConnectedPrinter still sees the old value.
                            connectPrinterCallback.onConnectPrinterSuccess(STASUS_PRINTERREADY);
                            setConnectedPrinter(true);
                            break;

                        case BixolonPrinter.STATE_CONNECTING:
                            Log.i("Handler", "BixolonPrinter.STATE_CONNECTING");
                            setConnectedPrinter(false);
                            break;

                        case BixolonPrinter.STATE_NONE:
                            Log.i("Handler", "BixolonPrinter.STATE_NONE");
                            connectPrinterCallback.onConnectPrinterError(STASUS_LOADING);
                            // With the flag false, the polling task resumes its searches on its
                            // next tick, if it is still running.
                            setConnectedPrinter(false);
                            break;
                    }
                    break;

                case 8:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_PRINT_COMPLETE");
                    break;

                case 2:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_READ");
                    break;

                case 4:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_DEVICE_NAME - " + msg.getData().getString("device_name"));
                    break;

                case 5:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_TOAST - " + msg.getData().getString("toast"));
                    // The branch is chosen by comparing the toast text exactly.
                    if (msg.getData().getString("toast").equals("Requested that Bluetooth be enabled")) {
                        Log.d("MESSAGE_TOAST", "handleMessage() returned: " + "in");
                        BluetoothUtil.startBluetooth();
                    }else if(msg.getData().getString("toast").equals("Device connection was lost")){
                        connectPrinterCallback.onConnectPrinterSuccess(STASUS_LOADING);
                        if(!getActivityPause()){
                            // disconnect also stops the polling task, so Bluetooth searching does
                            // not resume until execute is called again. The new BixolonPrinter
                            // reuses the same mHandler.
                            disconnect();
                            bixolonPrinter = null;
                            bixolonPrinter = new BixolonPrinter(getContext(), mHandler, null);
                        }
                    }else
                        Log.e("MESSAGE_TOAST", "handleMessage() returned: " + "in");
                    break;

                case MESSAGE_START_WORK:
                    Log.i("Handler", "MESSAGE_START_WORK");
                    break;

                case MESSAGE_END_WORK:
                    Log.i("Handler", "MESSAGE_END_WORK");
                    break;

                case 3:
                    switch (msg.arg1) {
                        case 10:
                            Log.i("Handler", "BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT");
                            break;

                        case 11:
                            Log.i("Handler", "BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT");
                            break;

                        case 19:
                            Log.i("Handler", "BixolonPrinter.PROCESS_DEFINE_NV_IMAGE");
                            break;

                        case 20:
                            Log.i("Handler", "BixolonPrinter.PROCESS_REMOVE_NV_IMAGE");
                            break;

                        case 21:
                            Log.i("Handler", "BixolonPrinter.PROCESS_UPDATE_FIRMWARE");
                            break;
                    }
                    break;

                case 9:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP");
                    break;

                case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET");
                    // A null object means no paired devices were reported, and that is passed to
                    // the error callback.
                    if (msg.obj == null) {
                        connectPrinterCallback.onConnectPrinterError(STASUS_THEREARENTPAIREDPRINTERS);

                    } else {
                        Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
                        for (BluetoothDevice device : pairedDevices) {
                            if (getBixolonPrinter() != null) {
                                if (!getPairedPrinters().contains(device.getAddress()))
                                    getPairedPrinters().add(device.getAddress());
                                // The check sits inside the loop. With one paired printer, connect
                                // is sent to it on every reply. Once a second address has been
                                // added the size stays above 1, and later replies no longer
                                // connect.
                                if (getPairedPrinters().size() == 1)
                                    getBixolonPrinter().connect(getPairedPrinters().get(0));
                            }
                        }
                    }
                    break;

                case 12:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET");
                    if (msg.obj == null)
                        Toast.makeText(getContext(), "No connectable device", Toast.LENGTH_SHORT).show();
                    break;

                case BixolonPrinter.MESSAGE_USB_DEVICE_SET:
                    if (msg.obj == null) {
                        Toast.makeText(getContext(), "No connected device", Toast.LENGTH_SHORT).show();
                        connectPrinterCallback.onConnectPrinterError(STASUS_LOADING);
                    } else {
                        // mUsbReceiver is handed over so that showUsbDialog can register it for
                        // attach and detach broadcasts.
                        showUsbDialog((Set<UsbDevice>) msg.obj, mUsbReceiver);
                    }
                    break;

                case 11:
                    if (msg.obj == null) {
                        Toast.makeText(getContext(), "No connected device", Toast.LENGTH_SHORT).show();
                        connectPrinterCallback.onConnectPrinterError(STASUS_LOADING);
                    } else {
                        // The object here is a map from name to device. The connection goes to the
                        // first key in keySet order, and ready is reported right after connect.
                        HashMap<String, UsbDevice> map = (HashMap<String, UsbDevice>) msg.obj;
                        String[] device = map.keySet().toArray(new String[map.size()]);
                        getBixolonPrinter().connect(map.get(device[0]));
                        connectPrinterCallback.onConnectPrinterSuccess(STASUS_PRINTERREADY);
                    }
                    break;
            }
        }
    };


    /**
     * Registered in showUsbDialog. On attach it calls connect() with no device argument and
     * reports ready. Detach is ignored.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                getBixolonPrinter().connect();
                connectPrinterCallback.onConnectPrinterSuccess(STASUS_PRINTERREADY);
                Toast.makeText(getContext(), "Found USB device", Toast.LENGTH_SHORT).show();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

            }
        }
    };

    public interface ConnectPrinterCallback {
        public void onConnectPrinterError(int status);

        public void onConnectPrinterSuccess(int status);
    }

    /**
     * Polls from a background thread and does the printer calls in onProgressUpdate, which
     * AsyncTask runs on the UI thread.
     */
    public class PairWithPrinterTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written by stop() on another thread, so it is volatile for the loop to see the change.
         */
        volatile boolean running = true;
        /**
         * Only touched in onProgressUpdate on the UI thread, so it needs no synchronization.
         */
        int searchCount = 0;

        public PairWithPrinterTask() {
            // Runs on the thread that creates the task, not in the background.
            BluetoothUtil.startBluetooth();
        }

        public void stop(){
            running = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The loop ends only when stop() clears running. An interruption is logged and the
            // loop continues.
            while (running) {
                // A null flag counts as not connected.
                if(getConnectedPrinter() == null || !getConnectedPrinter())
                    publishProgress();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Search for printers up to 20 times, then reset the connection
            if(searchCount < 20){
                bixolonPrinter.findBluetoothPrinters();
                searchCount ++;
            }else{
                bixolonPrinter.disconnect();
                searchCount = 0;
            }
        }
    }


}
