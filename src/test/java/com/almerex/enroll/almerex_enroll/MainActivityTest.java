/*
 * Exercises MainActivity under Robolectric against a RegisterServer started once for the class. It
 * covers suggestions while typing, search on the keyboard's done action, switching between demo
 * and production servers, the email and QR code lookup, and a plain POST through HttpRequest. A
 * match ends with the ticket screen started with the registration's fields as extras and the
 * lookup screen finishing. Failures are read from the latest alert dialog, while Await keeps the
 * main looper idling as background requests run.
 */
package com.almerex.enroll.almerex_enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.almerex.enroll.almerex_enroll.helper.SharedPref;
import com.almerex.enroll.almerex_enroll.service.CheckResult;
import com.almerex.enroll.almerex_enroll.service.HttpParameter;
import com.almerex.enroll.almerex_enroll.service.HttpRequest;
import com.almerex.enroll.almerex_enroll.service.TokenException;
import com.almerex.enroll.almerex_enroll.service.URLRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import registerserver.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static RegisterServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class, so its request log grows across tests; a test
        // that counts requests takes a snapshot first.
        server = new RegisterServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their listeners are set.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static EditText field(MainActivity activity) {
        return activity.findViewById(R.id.editCode);
    }

    private static void pressDone(MainActivity activity, String text) {
        EditText field = field(activity);
        // Robolectric reports focus only as a test sets it.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        // Invokes the done action on the field directly, as the keyboard would, without any key
        // events.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static Intent awaitTicketScreen(MainActivity activity) {
        // Waits for any started activity, then takes it off the queue and checks that it is the
        // ticket screen and that this screen finishes.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintTicketActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    private static void assertSomchai(Intent intent) {
        assertEquals("1001", intent.getStringExtra("register_id"));
        assertEquals("Somchai", intent.getStringExtra("firstname"));
        assertEquals("Jaidee", intent.getStringExtra("lastname"));
        assertEquals("somchai@example.com", intent.getStringExtra("email"));
        assertEquals("7", intent.getStringExtra("seat"));
    }

    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits past the progress dialog for the alert that a request's result shows. */
    private static String awaitAlert() {
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return latestAlert();
    }

    private static List<String> rows(PopupWindow popup) {
        ViewGroup list = (ViewGroup) popup.getContentView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row reads as its fullname text followed directly by its username text.
            rows.add(((TextView) row.findViewById(R.id.fullname)).getText() + ""
                    + ((TextView) row.findViewById(R.id.username)).getText());
        }
        return rows;
    }

    private static PopupWindow popupFor(MainActivity activity, String text) {
        field(activity).setText(text);
        // Setting the text fires the field's text listener, and the popup it opens is the latest
        // one the application shows.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void startShowsFieldAndDemoVersionAndStoresCompanyCode() {
        MainActivity activity = start();
        assertNotNull(field(activity));
        // The demo server is the default: the version label starts with "Demo", and a company code
        // is stored on start.
        assertEquals("Demo: 1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("asset", new SharedPref(activity).GetCompanyCode());
    }

    @Test
    public void threeCharactersOpenSuggestionsFromTheServer() {
        MainActivity activity = start();
        PopupWindow popup = popupFor(activity, "smi");
        assertTrue(popup.isShowing());
        // The popup opens at once with a placeholder row, before the server answers.
        assertEquals(List.of("Loading..."), rows(popup));
        // Peter Smith belongs to another company code.
        Await.until(() -> rows(popup).equals(List.of("Anna Smith")));

        // A term with no match replaces the rows with a single not-found row in the same popup.
        field(activity).setText("zzz");
        Await.until(() -> rows(popup).equals(List.of("Not found user!")));

        // Two characters are below the three that suggestions need, so the popup closes.
        field(activity).setText("zz");
        assertFalse(popup.isShowing());
    }

    @Test
    public void pickingASuggestionOpensTheTicketScreen() {
        MainActivity activity = start();
        List<String> texts = new ArrayList<>();
        PopupWindow popup = popupFor(activity, "jaidee");
        Await.until(() -> rows(popup).equals(List.of("Somchai Jaidee")));
        // The listener is added only after the rows arrive, so it records just the text that the
        // click writes into the field.
        field(activity).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) { texts.add(s.toString()); }
        });

        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();

        assertTrue(texts.contains("Somchai Jaidee"));
        assertSomchai(awaitTicketScreen(activity));
        assertFalse(popup.isShowing());
    }

    @Test
    public void doneSearchesAndOpensTheFirstMatch() {
        MainActivity activity = start();
        pressDone(activity, "Jaidee");
        assertSomchai(awaitTicketScreen(activity));
    }

    @Test
    public void searchErrorPaths() {
        MainActivity activity = start();
        pressDone(activity, "Nobody");
        // A search with no match names the term in the alert and clears the field.
        assertEquals("Data not found (Nobody)", awaitAlert());
        assertEquals("", field(activity).getText().toString());

        // Counted so the offline case below can show that no request was sent.
        int requests = server.requests().size();
        ShadowAlertDialog.reset();
        // Two characters are too short to search, so neither an alert nor a screen change follows.
        pressDone(activity, "Ja");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // CheckOnline.check treats a null active network as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pressDone(activity, "Jaidee");
        assertEquals(activity.getString(R.string.internet_offline), latestAlert());
        // The offline alert appears before any request, so the server's count is unchanged.
        assertEquals(requests, server.requests().size());

        // Return code 9999 is what getReisterList turns into the service_offline alert.
        assertThrows(TokenException.class, () -> CheckResult.checkSusscess("9999"));
    }

    @Test
    public void longPressOnVersionSwitchesTheServer() {
        MainActivity activity = start();
        TextView version = activity.findViewById(R.id.tvVersion);
        // A long press opens a dialog whose radio group has the current server checked, and demo
        // is checked at first.
        version.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup servers = dialog.findViewById(R.id.rgServer);
        assertEquals("Demo", ((RadioButton) dialog.findViewById(servers.getCheckedRadioButtonId())).getText());

        ((RadioButton) servers.getChildAt(1)).setChecked(true);
        // The second radio button is production; confirming relabels the version and stores the
        // choice.
        dialog.findViewById(R.id.btOK).performClick();

        assertEquals("Version: 1.0", version.getText().toString());
        assertTrue(new SharedPref(activity).IsProduction());
        // Reopening the dialog must show the stored production choice as checked.
        version.performLongClick();
        RadioGroup again = ShadowDialog.getLatestDialog().findViewById(R.id.rgServer);
        assertEquals("Production", ((RadioButton) again.findViewById(again.getCheckedRadioButtonId())).getText());

        pressDone(activity, "Jaidee");
        awaitTicketScreen(activity);
        List<String> requests = server.requests();
        // The latest request the server logged must start with the production host name.
        assertTrue(requests.get(requests.size() - 1).startsWith("www.register-prod.example"));
    }

    @Test
    public void emailAndQrCodeLookup() {
        MainActivity activity = start();
        // Called directly, a matching email and QR code pair opens the ticket screen with the
        // registration's fields.
        activity.getRegisterInfo("somchai@example.com", "QR-1001");
        assertSomchai(awaitTicketScreen(activity));

        // A fresh activity is used because the first one is finishing; an unknown QR code then
        // shows a not-found alert.
        MainActivity other = start();
        other.getRegisterInfo("somchai@example.com", "QR-9999");
        assertEquals("Registration not found", awaitAlert());
    }

    @Test
    public void plainHttpRequestPostsTheForm() {
        // Builds the form in the order it is posted and sends it to the list endpoint; passing the
        // body as the message makes a failure show what came back.
        HttpParameter params = new HttpParameter();
        params.setParam("keyword", "Berg");
        params.setParam("company_code", "asset");
        String body = new HttpRequest().Request(server.httpRoot() + URLRequest.REGISTER_GETDATALIST, params, HttpRequest.POST);
        assertTrue(body, body.contains("\"firstname\":\"Annika\""));
    }
}
