/*
 * Checks BixolonPrinterApi under Robolectric through the callback it reports to and through log
 * lines under the BixolonPrinter and Handler tags. The callback keeps success statuses as they are
 * and error statuses negated, so one list holds both kinds in order. The tests cover a USB connect
 * before and after a device is attached, text wrapping and two-column layout, and a Bluetooth
 * search that stop must end.
 */
package com.almerex.enroll.almerex_enroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.almerex.enroll.almerex_enroll.helper.printer.BixolonPrinterApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BixolonPrinterApiTest {
    private final List<Integer> statuses = new ArrayList<>();
    private final BixolonPrinterApi api = new BixolonPrinterApi(RuntimeEnvironment.getApplication(), new BixolonPrinterApi.ConnectPrinterCallback() {
        @Override
        public void onConnectPrinterError(int status) {
            statuses.add(-status);
        }

        @Override
        public void onConnectPrinterSuccess(int status) {
            statuses.add(status);
        }
    });

    private static List<String> printedText() {
        List<String> printed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BixolonPrinter")) {
            // Keeps only text lines and drops their five-character "text " prefix, so each entry
            // is one string that the printer's printText received.
            if (item.msg.startsWith("text ")) printed.add(item.msg.substring(5));
        }
        return printed;
    }

    @Test
    public void usbPrinterConnectsTheFirstAttachedDevice() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        api.connectPrinterFormUSB();
        shadowOf(Looper.getMainLooper()).idle();
        // With no USB device attached, a toast is expected, along with STASUS_LOADING reported as
        // an error.
        assertEquals("No connected device", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(-BixolonPrinterApi.STASUS_LOADING), statuses);

        // The device is built without a constructor, so its name and configurations are set by
        // reflection before it is attached.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[0]);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        statuses.clear();
        api.connectPrinterFormUSB();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BixolonPrinterApi.STASUS_PRINTERREADY, (int) statuses.get(0));
        assertEquals(true, api.getConnectedPrinter());
    }

    @Test
    public void textWrapsAtTheLastSpaceAndColumnsFillOneLine() {
        api.printText("The quick brown fox jumps over the lazy dog and keeps running");
        api.printText("https://register.example/tickets/1001/confirm now");
        api.printTextTwoColumns("Total", "9.00");
        api.printTextTwoColumns("A left column text that is long", "and a right one");
        // A line holds 42 characters. The first text breaks at the space before "dog", since 39
        // characters plus " dog" would make 43. The second has no space within 42, so it is cut
        // there with a line feed. The last pair, 31 plus 15 characters, cannot share a line.
        assertEquals(List.of(
                "The quick brown fox jumps over the lazy\n",
                "dog and keeps running",
                "https://register.example/tickets/1001/conf\n",
                "irm now",
                "Total                                 9.00",
                "A left column text that is long",
                "and a right one"), printedText());
        // 5 letters, 33 spaces and 4 digits fill the line exactly.
        assertEquals(42, printedText().get(4).length());
    }

    private static int searches() {
        int searches = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Handler")) {
            if (item.msg.equals("BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET")) searches++;
        }
        return searches;
    }

    private static void idleFor(long millis) {
        // Waits through Await so the main looper keeps handling search results meanwhile.
        long end = System.currentTimeMillis() + millis;
        Await.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aSecondBluetoothConnectReplacesTheSearchThatStopEnds() {
        api.connectPrintrFormBluetooth();
        api.connectPrintrFormBluetooth();
        api.stop();
        // The first wait lets a search already under way report. The count must then stay the same
        // for 1200 ms more, so no search goes on after stop.
        idleFor(2200);
        int searches = searches();
        idleFor(1200);
        assertEquals(searches, searches());
    }
}
