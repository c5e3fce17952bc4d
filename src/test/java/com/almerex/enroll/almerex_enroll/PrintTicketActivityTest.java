/*
 * Exercises PrintTicketActivity under Robolectric, started with a registration's fields as intent
 * extras, against a RegisterServer shared by the class. Each test starts with the Bluetooth
 * adapter off and, when asked, one bonded device, then waits for the print button to appear before
 * using it. What reaches paper is read back from the log lines BixolonPrinter writes, so tests
 * compare the exact print order and look for a cut to tell whether a ticket printed. A print click
 * is expected to mark the registration on the server before anything prints.
 */
package com.almerex.enroll.almerex_enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almerex.enroll.almerex_enroll.helper.printer.BixolonPrinterApi;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import registerserver.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class PrintTicketActivityTest {
    private static RegisterServer server;
    private ActivityController<PrintTicketActivity> controller;
    /**
     * A test that needs a registration the server refuses changes this before calling start().
     */
    private String registerId = "1001";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RegisterServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The printer search loop holds AsyncTask's executor until the screen pauses. */
    @After
    public void pause() {
        controller.pause();
    }

    private static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One bonded device is enough, since findBluetoothPrinters reports every bonded device to
        // the handler.
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice("00:11:22:33:44:55")));
    }

    private PrintTicketActivity start(boolean paired) {
        // Starting with the adapter off lets a test check that the screen turns Bluetooth on.
        BluetoothAdapter.getDefaultAdapter().disable();
        if (paired) pairPrinter();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintTicketActivity.class)
                .putExtra("register_id", registerId)
                .putExtra("firstname", "Somchai")
                .putExtra("lastname", "Jaidee")
                .putExtra("email", "somchai@example.com")
                .putExtra("seat", "7");
        // setup() takes the screen through create, start and resume before the test looks at it.
        controller = Robolectric.buildActivity(PrintTicketActivity.class, intent).setup();
        return controller.get();
    }

    private static int statusIcon(PrintTicketActivity activity) {
        ImageView status = activity.findViewById(R.id.imgPrintStatus);
        // Returns the resource id the status image was created from, so tests can compare it with
        // drawable ids.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static View connected(PrintTicketActivity activity) {
        View print = activity.findViewById(R.id.imgPrint);
        // The print button stays invisible until the printer connects, so this is the wait for a
        // connection.
        Await.until(() -> print.getVisibility() == View.VISIBLE);
        return print;
    }

    /** What the printer stand-in put on paper, line feeds and the font left out. */
    private static List<String> paper() {
        List<String> printed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BixolonPrinter")) {
            if (!item.msg.startsWith("feed") && !item.msg.startsWith("font") && !item.msg.startsWith("connected")) {
                // The byte count of an encoded bitmap is removed, so only its size in dots is
                // compared.
                printed.add(item.msg.replaceAll("encoded \\d+ bytes", "encoded"));
            }
        }
        return printed;
    }

    @Test
    public void ticketScreenShowsTheGuestAndConnectsThePairedPrinter() {
        PrintTicketActivity activity = start(true);
        assertEquals("Somchai Jaidee", ((TextView) activity.findViewById(R.id.txtCustomerName)).getText().toString());
        assertEquals("somchai@example.com", ((TextView) activity.findViewById(R.id.txtCustomerEmail)).getText().toString());

        connected(activity);
        // A paired printer also means Bluetooth was turned on and the status icon shows connected.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.printer_connect, statusIcon(activity));
    }

    @Test
    public void printMarksTheRegistrationPrintsAndGoesBack() {
        PrintTicketActivity activity = start(true);
        View print = connected(activity);
        // Clicked twice, yet only one ticket is expected: the paper list below holds a single cut.
        print.performClick();
        print.performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String date = server.registration("1001").get("modified_date");
        // Rebuilds the printed date from the stored yyyy-MM-dd value as dd/MM/yyyy, keeping
        // everything from index 10 on, the time included, unchanged.
        String printedDate = date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4) + date.substring(10);
        // The expected order is a 350-dot-wide header image, the title lines, the date, seat 7
        // padded to "0007", the full name, the detail text, a 300 by 300 image, and finally the
        // cut and a drawer kick on connector 1.
        assertEquals(List.of(
                "bitmap 350x140 encoded",
                "text " + activity.getString(R.string.ticket_title),
                "text " + activity.getString(R.string.ticket_title3),
                "text " + printedDate,
                "text 0007",
                "text Somchai Jaidee",
                "text " + activity.getString(R.string.text_detail),
                "bitmap 300x300 encoded",
                "cut",
                "drawer 1"), paper());
    }

    @Test
    public void backReturnsToTheLookupScreen() {
        PrintTicketActivity activity = start(false);
        activity.findViewById(R.id.imgBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void printerErrorPaths() {
        PrintTicketActivity activity = start(false);
        // Waits until the search has reported to the handler, then expects the not-connected icon
        // and a hidden print button.
        Await.until(() -> !ShadowLog.getLogsForTag("Handler").isEmpty());
        assertEquals(R.drawable.printer_notconnect, statusIcon(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgPrint).getVisibility());

        // Pausing and resuming after pairing makes the screen search again and connect.
        controller.pause();
        pairPrinter();
        controller.resume();
        connected(activity).performClick();
        // The printer goes away while the server marks the registration.
        activity.onConnectPrinterError(BixolonPrinterApi.STASUS_THEREARENTPAIREDPRINTERS);
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cannot connect bluetooth printer!", ShadowToast.getTextOfLatestToast());
        // No cut means the ticket was not printed after the error.
        assertFalse(paper().contains("cut"));

        // Once the printer is back, the same button prints.
        activity.onConnectPrinterSuccess(BixolonPrinterApi.STASUS_PRINTERREADY);
        connected(activity).performClick();
        Await.until(() -> paper().contains("cut"));
    }

    @Test
    public void refusedMarkShowsTheServerMessageAndThePrintButtonWorksAgain() {
        // A registration the server refuses to mark.
        registerId = "1009";
        PrintTicketActivity activity = start(true);
        View print = connected(activity);
        print.performClick();
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Registration not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A second click must still send a new request to the server, and nothing prints.
        int requests = server.requests().size();
        print.performClick();
        Await.until(() -> server.requests().size() > requests);
        assertFalse(paper().contains("cut"));
    }
}
