/*
 * Runs the lookup screen of the enrollment app: the user types into the code field and picks a
 * registrant from the autocomplete popup, or presses Enter to search by the typed text. The chosen
 * record is held in mRegister. goPrintActivity sends it as extras to PrintTicketActivity and
 * closes this screen. A text watcher clears mRegister once the text drops below three characters,
 * so a later Enter searches again instead of reusing a stale choice. A long press on the version
 * label opens a dialog that switches the production flag stored in SharedPref.
 */
package com.almerex.enroll.almerex_enroll;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.almerex.enroll.almerex_enroll.custom.EditTextCustom;
import com.almerex.enroll.almerex_enroll.dialog.DialogSetServer;
import com.almerex.enroll.almerex_enroll.helper.SharedPref;
import com.almerex.enroll.almerex_enroll.model.RegisterGetData;
import com.almerex.enroll.almerex_enroll.model.RegisterInfoModel;
import com.almerex.enroll.almerex_enroll.model.RegisterListModel;
import com.almerex.enroll.almerex_enroll.service.AutoEditTextPolicy;
import com.almerex.enroll.almerex_enroll.service.CheckResult;
import com.almerex.enroll.almerex_enroll.service.DialogCreate;
import com.almerex.enroll.almerex_enroll.service.RegisterPresenter;
import com.almerex.enroll.almerex_enroll.service.ServiceListener;
import com.almerex.enroll.almerex_enroll.service.Services;
import com.almerex.enroll.almerex_enroll.service.TokenException;
import com.almerex.enroll.almerex_enroll.service.URLRequest;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.AutocompletePolicy;
import com.otaliastudios.autocomplete.AutocompletePresenter;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate before init runs, because the company code is written here first and
     * read back by every search.
     */
    private SharedPref pref;
    private EditTextCustom editCode;
    private DialogSetServer dialogSetServer;
    /**
     * The registrant currently chosen, or null. It is set by a popup click or by the first search
     * result, and goPrintActivity consumes and clears it.
     */
    private RegisterGetData mRegister;
    /**
     * Written to preferences on every create, so any company code stored earlier is replaced
     * before the first search.
     */
    private String companyCode = "asset";
    private TextView tvVersion;
    private ArrayList<String> mPersonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pref = new SharedPref(MainActivity.this);
        setContentView(R.layout.activity_main);
        mRegister = null;
        mPersonList = new ArrayList<>();
        // Must run before init so that getReisterList reads this code from preferences.
        pref.SetCompanyCode(companyCode);
        init();
    }


    /**
     * Builds the label from the version prefix plus the package's versionName. It is called again
     * after the server dialog closes, so the prefix is read once more after the production flag
     * changes.
     */
    private void ShowVersionName() {
        try
        {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            tvVersion.setText(String.format("%s %s", URLRequest.getVerionPrefix(this), pInfo.versionName));
        }catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, the label keeps its previous text.
            e.printStackTrace();
        }
    }

    public void init()
    {
        editCode = findViewById(R.id.editCode);
        tvVersion = findViewById(R.id.tvVersion);

        float elevation = 6f;
        Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);

        // The presenter supplies RegisterGetData suggestions and the policy decides when the popup
        // opens. Both are handed to the Autocomplete builder below.
        AutocompletePresenter<RegisterGetData> presenter = new RegisterPresenter(this);

        AutocompletePolicy autocompletePolicy = new AutoEditTextPolicy();

        AutocompleteCallback<RegisterGetData> callback = new AutocompleteCallback<RegisterGetData>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, RegisterGetData item) {
                editable.clear();
                editable.append(item.getFirstname() + " " + item.getLastname());
                mRegister = item;
                goPrintActivity();
                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };

        // Attaches the popup to the code field, using a white background at elevation 6.
        Autocomplete.on(editCode)
                .with(elevation)
                .with(backgroundDrawable)
                .with(presenter)
                .with(callback)
                .with(autocompletePolicy)
                .build();

        ShowVersionName();

        // Each long press builds a new dialog. Returning false leaves the long press unconsumed.
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                dialogSetServer = new DialogSetServer(MainActivity.this);
                dialogSetServer.show();
                dialogSetServer.setDialogDismissListener(new DialogSetServer.OnDialogDismissListener() {
                    @Override
                    public void onDismiss(int server) {
                        // A result of 1 selects production, and any other value selects the
                        // non-production server.
                        if(server == 1)
                        {
                            pref.SetIsProduction(true);
                        }
                        else
                        {
                            pref.SetIsProduction(false);
                        }
                        ShowVersionName();
                        dialogSetServer = null;
                    }
                });

                return false;
            }
        });

        editCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Enter key's key-down counts, so one press does not act twice.
                if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String userText = editCode.getText().toString();
                    // Text shorter than three characters does nothing, but the action is still
                    // reported as handled. For example, "ab" plus Enter neither searches nor
                    // leaves the screen.
                    if(userText.length() >= 3) {
                        hideSoftKeyboard(MainActivity.this);
                        // A record picked from the popup is reused directly, so only typed text
                        // with no pick goes to the server search.
                        if(mRegister!=null)
                        {
                            goPrintActivity();
                        }
                        else {
                            getReisterList(userText);
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });

        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, deleting "John" back to "Jo" forgets the chosen record, so the next
                // Enter performs a fresh search.
                if(s.length() < 3) {
                    mRegister = null;
                }
            }
        });
    }

    /**
     * Does nothing when no record is chosen. Five extras are sent and modified_date is not among
     * them, because the print screen gets it from the server when it marks the registration.
     * Clearing mRegister and the text first means nothing stale remains if the screen is used
     * again.
     */
    public void goPrintActivity()
    {
        if(mRegister != null)
        {
            Intent intent = new Intent(MainActivity.this, PrintTicketActivity.class);
            intent.putExtra("register_id", mRegister.getRegister_id());
            intent.putExtra("firstname", mRegister.getFirstname());
            intent.putExtra("lastname", mRegister.getLastname());
            intent.putExtra("email", mRegister.getEmail());
            intent.putExtra("seat", mRegister.getSeat());
            mRegister = null;
            editCode.setText("");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Searches registrants by keyword and company code with the progress dialog turned off.
     * onTaskProcess fetches the list, and onTaskComplete either opens the print screen or shows an
     * alert. A null result does nothing.
     */
    public void getReisterList(final String keyword) {

        ServiceListener conInfo = new ServiceListener(this);
        conInfo.setDialog(false);
        conInfo.setTaskListener(new ServiceListener.OnTaskExecute() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public Object onTaskProcess() {
                Services services = new Services(MainActivity.this.getApplicationContext());
                return services.request_register_list(keyword, pref.GetCompanyCode());
            }
            @Override
            public void onTaskComplete(Object result) {
                RegisterListModel mInfo = (RegisterListModel) result;
                if (mInfo != null) {
                    try {

                        if (CheckResult.checkSusscess(mInfo.getReturn_code()) == true) {

                            // Only the first match is used. An empty list leaves the text and
                            // selection unchanged, with no message.
                            if (mInfo.getData_list().size() > 0) {
                                mRegister = mInfo.getData_list().get(0);
                                goPrintActivity();
                            }

                        }
                        else
                        {

                            DialogCreate dialogCreate = new DialogCreate(MainActivity.this);
                            // The server message is shown with the keyword in parentheses, for
                            // example "Not found (smith)". The field and selection are then reset.
                            dialogCreate.Alert(String.format("%s (%s)", mInfo.getReturn_message(), keyword));
                            editCode.setText("");
                            mRegister = null;
                        }

                    } catch (TokenException te) {
                        // A TokenException raised while checking the return code shows the offline
                        // message. The typed text is kept so the user can try again.
                        DialogCreate dialogCreate = new DialogCreate(MainActivity.this);
                        dialogCreate.Alert(getString(R.string.service_offline));
                    }
                }
            }
        });

        conInfo.connect(null);
    }

    /**
     * Fetches a single registration by email and QR code. On success it opens the print screen
     * with six extras, adding modified_date to the five sent by goPrintActivity.
     */
    public void getRegisterInfo(final String email, final String qr_code) {

        ServiceListener conInfo = new ServiceListener(this);
        conInfo.setTaskListener(new ServiceListener.OnTaskExecute() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public Object onTaskProcess() {
                Services services = new Services(MainActivity.this.getApplicationContext());
                return services.request_register(email, qr_code);
            }
            @Override
            public void onTaskComplete(Object result) {
                RegisterInfoModel mInfo = (RegisterInfoModel) result;
                if (mInfo != null) {
                    try {

                        if (CheckResult.checkSusscess(mInfo.getReturn_code()) == true) {

                            // The field is cleared before the print screen starts, so the old text
                            // does not remain.
                            editCode.setText("");

                            Intent intent = new Intent(MainActivity.this, PrintTicketActivity.class);
                            intent.putExtra("register_id", mInfo.getRegister_id());
                            intent.putExtra("firstname", mInfo.getFirstname());
                            intent.putExtra("lastname", mInfo.getLastname());
                            intent.putExtra("email", mInfo.getEmail());
                            intent.putExtra("seat", mInfo.getSeat());
                            intent.putExtra("modified_date", mInfo.getModified_date());
                            startActivity(intent);
                            finish();

                        }
                        else
                        {

                            DialogCreate dialogCreate = new DialogCreate(MainActivity.this);
                            dialogCreate.Alert(mInfo.getReturn_message());
                            editCode.setText("");
                        }

                    } catch (TokenException te) {
                        DialogCreate dialogCreate = new DialogCreate(MainActivity.this);
                        dialogCreate.Alert(getString(R.string.service_offline));
                    }
                }
            }
        });

        conInfo.connect(null);
    }

    /**
     * Hides the keyboard through the focused view's window token, so some view must hold focus.
     * Here the caller is the code field's editor action.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

}
