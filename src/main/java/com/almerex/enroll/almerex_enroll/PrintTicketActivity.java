/*
 * Shows the chosen registrant and prints that person's ticket on a Bluetooth Bixolon printer. The
 * printer connects on every resume, and its callbacks set isPrinterOn and show the print button
 * only while it is connected. A tap on print first marks the registration on the server through
 * updateRegister. That call returns modified_date, and only then is printQueueTicket run on a new
 * thread, which ends by going back to MainActivity. isPrinting blocks repeat taps until marking or
 * printing fails.
 */
package com.almerex.enroll.almerex_enroll;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.almerex.enroll.almerex_enroll.custom.TextViewDtacCustom;
import com.almerex.enroll.almerex_enroll.helper.datetime.DateConv;
import com.almerex.enroll.almerex_enroll.helper.printer.BixolonPrinterApi;
import com.almerex.enroll.almerex_enroll.model.UpdateRegisterModel;
import com.almerex.enroll.almerex_enroll.service.CheckResult;
import com.almerex.enroll.almerex_enroll.service.DialogCreate;
import com.almerex.enroll.almerex_enroll.service.ServiceListener;
import com.almerex.enroll.almerex_enroll.service.Services;
import com.almerex.enroll.almerex_enroll.service.TokenException;

import java.util.regex.Pattern;

public class PrintTicketActivity extends AppCompatActivity implements View.OnClickListener, BixolonPrinterApi.ConnectPrinterCallback {

    private TextViewDtacCustom
            txtCustomerName,
            txtCustomerEmail;

    /**
     * Filled from intent extras in init, except modified_date, which is set only when the server
     * update succeeds.
     */
    private String
            register_id,
            firstname,
            lastname,
            email,
            seat,
            modified_date;

    private BixolonPrinterApi bixolonPrinterApi;


    /**
     * isPrinterOn is written by updateStatusPrinter and read on the print thread. isPrinting
     * guards the print button.
     */
    private boolean
            isPrinterOn,
            isPrinting;

    private ImageView imgPrint, imgPrintStatus, imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_print_ticket);

        init();
    }

    public void init()
    {
        isPrinterOn = false;
        isPrinting = false;

        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtCustomerEmail = findViewById(R.id.txtCustomerEmail);

        register_id = getIntent().getStringExtra("register_id");
        firstname = getIntent().getStringExtra("firstname");
        lastname = getIntent().getStringExtra("lastname");
        email = getIntent().getStringExtra("email");
        seat = getIntent().getStringExtra("seat");

        // A seat made only of digits is zero-padded to four digits, so "7" becomes "0007" and
        // "123" becomes "0123". "12345" stays five digits, and a non-numeric seat such as "A12" is
        // left as it is.
        if (Pattern.matches("\\d+", seat)) {
            seat = String.format("%04d", Integer.parseInt(seat));
        }

        txtCustomerName.setText(String.format("%s %s", firstname, lastname));
        txtCustomerEmail.setText(email);

        imgPrint = findViewById(R.id.imgPrint);
        imgPrintStatus = findViewById(R.id.imgPrintStatus);
        imgBack = findViewById(R.id.imgBack);

        imgPrint.setClickable(true);
        imgBack.setClickable(true);

        imgPrint.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        
        // The button stays hidden until a connected status arrives in updateStatusPrinter.
        imgPrint.setVisibility(View.INVISIBLE);
    }


    /**
     * Runs on a new Thread for each print, since a Thread can be started only once and a failed
     * print may be tried again.
     */
    private Runnable printQueueTicket = new Runnable() {
        @Override
        public void run() {
            // Without a connection, nothing is printed and the bluetooth error resets the button.
            if(isPrinterOn) {
                // Lowers the priority of the thread that runs this print.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // Text Send Printer
                    bixolonPrinterApi.getBixolonPrinter().setSingleByteFont(35);
                    // Both images are decoded again on each print attempt.
                    final Bitmap qrfix = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.qrcode_asset_2018);
                    final Bitmap logo = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.print_asset_plus);
                    // The ticket prints in this order: logo, title, optional third title, date,
                    // seat, name, detail text, and QR image. Then come the final feed, the paper
                    // cut and the drawer kick. Each sleep pauses around the bitmap output.
                    Thread.sleep(BixolonPrinterApi.PRINTING_SLEEP_TIME);
                    bixolonPrinterApi.getBixolonPrinter().printBitmap(logo, 1, 350, 45, false);
                    Thread.sleep(BixolonPrinterApi.PRINTING_SLEEP_TIME);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                    bixolonPrinterApi.getBixolonPrinter().printText(getResources().getString(R.string.ticket_title), 1, 0x00, 0x00, false);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(2, false);
                    // The third title line and its spacing are printed only when that string
                    // resource is non-empty.
                    if(!getResources().getString(R.string.ticket_title3).isEmpty()) {
                        bixolonPrinterApi.getBixolonPrinter().printText(getResources().getString(R.string.ticket_title3), 1, 0x00, 0x00, false);
                        bixolonPrinterApi.getBixolonPrinter().lineFeed(2, false);
                    }
                    // Set by updateRegister just before this thread starts, so the date is the
                    // server's modification time.
                    bixolonPrinterApi.getBixolonPrinter().printText(String.format("%s", modified_date), 1, 0x00, 0x00, false);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(3, false);
                    bixolonPrinterApi.getBixolonPrinter().printText(seat, 1, 0x01, 500, false);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(2, false);
                    bixolonPrinterApi.getBixolonPrinter().printText(String.format("%s %s", firstname, lastname), 1, 0x00, 0x10, false);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(3, false);
                    bixolonPrinterApi.getBixolonPrinter().printText(getResources().getString(R.string.text_detail), 1, 0x00, 0x00, false);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(1, false);
                    bixolonPrinterApi.getBixolonPrinter().printBitmap(qrfix, 1, 300, 45, false);
                    Thread.sleep(BixolonPrinterApi.PRINTING_SLEEP_TIME);
                    bixolonPrinterApi.getBixolonPrinter().lineFeed(7, false);
                    bixolonPrinterApi.getBixolonPrinter().cutPaper(true);
                    bixolonPrinterApi.getBixolonPrinter().kickOutDrawer(1);

                    // A new MainActivity is needed because the lookup screen finished itself when
                    // it opened this one.
                    Intent intent = new Intent(PrintTicketActivity.this, MainActivity.class);
                    startActivity(intent);
                    // After printing, the app goes back to the lookup screen; when an exception is
                    // thrown, the screen stays open and the print button works again.
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the printer calls or the sleeps ends up here.
                    printFailed("Cannot print ticket!");
                }
                // Runs after both a finished print and a failed one, but not when the printer was
                // off.
                gc();
            }else
            {
                printFailed("Cannot connect bluetooth printer!");
            }
        }
    };

    /** Shows the message and lets the print button work again. */
    private void printFailed(final String message) {
        // Posted to the UI thread because this is called from the print thread, and toasts and
        // views must be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PrintTicketActivity.this, message, Toast.LENGTH_LONG).show();
                resetPrintButton();
            }
        });
    }

    /** Lets the print button work again after marking or printing failed. */
    private void resetPrintButton() {
        isPrinting = false;
        // Restores the normal button image after the pressed image set in onClick.
        imgPrint.setImageResource(R.drawable.print_button);
    }

    /**
     * Requests a collection, runs pending finalizers, and then requests another collection.
     */
    public void gc(){
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().gc();
    }



    @Override
    public void onConnectPrinterSuccess(final int type) {
        // Both the success and error callbacks go through updateStatusPrinter, which decides from
        // the status value alone.
        updateStatusPrinter(type);
    }

    @Override
    public void onConnectPrinterError(final int status) {
        updateStatusPrinter(status);
    }

    @Override
    public void onResume() {
        // The printer API is created on the first resume and reused afterwards. Every resume
        // clears the pause flag and connects again.
        super.onResume();
        if (bixolonPrinterApi == null) {
            bixolonPrinterApi = new BixolonPrinterApi(this, this);
            bixolonPrinterApi.setActivityPause(false);
            bixolonPrinterApi.connectPrintrFormBluetooth();
        } else {
            bixolonPrinterApi.setActivityPause(false);
            bixolonPrinterApi.connectPrintrFormBluetooth();
        }
    }

    @Override
    public void onPause() {
        // Disconnects before marking the API paused. onStop repeats the same two calls.
        bixolonPrinterApi.disconnect();
        bixolonPrinterApi.setActivityPause(true);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        bixolonPrinterApi.disconnect();
        bixolonPrinterApi.setActivityPause(true);
    }

    private void updateStatusPrinter(final int type) {
        // A ready or loading status counts as connected; any other status hides the print button.
        if (type == BixolonPrinterApi.STASUS_PRINTERREADY || type == BixolonPrinterApi.STASUS_LOADING) {
            isPrinterOn = true;
            imgPrintStatus.setImageResource(R.drawable.printer_connect);
            bixolonPrinterApi.stop();
            imgPrint.setVisibility(View.VISIBLE);
        } else {
            isPrinterOn = false;
            imgPrintStatus.setImageResource(R.drawable.printer_notconnect);
            imgPrint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks the registration on the server and starts printing only after success, so a ticket is
     * never printed for a registration the server refused. On a TokenException it returns to the
     * lookup screen. A null result leaves the screen as it is.
     */
    public void updateRegister(final String register_id) {

        ServiceListener conInfo = new ServiceListener(this);
        conInfo.setTaskListener(new ServiceListener.OnTaskExecute() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public Object onTaskProcess() {
                Services services = new Services(PrintTicketActivity.this.getApplicationContext());
                return services.update_register(register_id);
            }
            @Override
            public void onTaskComplete(Object result) {
                UpdateRegisterModel mInfo = (UpdateRegisterModel) result;
                if (mInfo != null) {
                    try {

                        if (CheckResult.checkSusscess(mInfo.getReturn_code()) == true) {

                            // The server's modification date is converted by DateConv before it is
                            // stored for printing.
                            modified_date = DateConv.Companion.NormalDate(mInfo.getModified_date());
                            new Thread(printQueueTicket).start();

                        } else {
                            // The server refused the mark: its message is shown and the print
                            // button works again.
                            resetPrintButton();
                            DialogCreate dialogCreate = new DialogCreate(PrintTicketActivity.this);
                            dialogCreate.Alert(mInfo.getReturn_message());
                        }

                    } catch (TokenException te) {
                        te.printStackTrace();
                        // The app returns to a new lookup screen and this screen closes.
                        Intent intent = new Intent(PrintTicketActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        conInfo.connect(null);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, and only the print and back images are registered.
        switch (v.getId())
        {
            case R.id.imgPrint:
                // isPrinting is reset only when marking or printing fails, so a tap during or
                // after a print does nothing.
                if(!isPrinting)
                {
                    isPrinting = true;
                    imgPrint.setImageResource(R.drawable.print_button_down);
                    updateRegister(register_id);
                }
                break;
            case R.id.imgBack:
                // Going back discards this registrant and opens a new lookup screen.
                Intent intent = new Intent(PrintTicketActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
