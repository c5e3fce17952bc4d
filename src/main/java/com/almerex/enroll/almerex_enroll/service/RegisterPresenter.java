/*
 * Feeds an autocomplete popup with registrations matching the typed text. Each query from the
 * autocomplete library runs getReisterList, which starts a ServiceListener task without a progress
 * dialog; the task clears the list, fetches matches in the background through Services using the
 * stored company code, then fills the adapter. The adapter shows either one row per match, whose
 * tap dispatches that registration to the library, or a single status row whose text comes from
 * mPopMsg.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almerex.enroll.almerex_enroll.R;
import com.almerex.enroll.almerex_enroll.helper.SharedPref;
import com.almerex.enroll.almerex_enroll.model.RegisterGetData;
import com.almerex.enroll.almerex_enroll.model.RegisterListModel;
import com.otaliastudios.autocomplete.AutocompletePresenter;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.List;

public class RegisterPresenter extends RecyclerViewPresenter<RegisterGetData> {

    /**
     * Null until instantiateAdapter runs; the task callbacks dereference it.
     */
    protected Adapter adapter;

    private Context context;
    /**
     * Text of the single status row shown while the list is empty; the task callbacks switch it
     * between loading, not found and offline.
     */
    private String mPopMsg = "";
    /**
     * Keyword of the most recent query, compared in onTaskComplete to drop stale answers.
     */
    private String latestKeyword;
    private SharedPref sharedPref;

    public RegisterPresenter(Context context) {
        super(context);

        this.context = context;
        this.mPopMsg = "Loading...";
        this.sharedPref = new SharedPref(context);
    }


    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        this.adapter = new Adapter();
        return this.adapter;
    }

    @Override
    protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
        AutocompletePresenter.PopupDimensions dims = new AutocompletePresenter.PopupDimensions();
        dims.width = 800;// fixed popup width
        dims.height = ViewGroup.LayoutParams.WRAP_CONTENT; // the autocomplete popup height will adapt to the contents
        return dims;
    }

    public void getReisterList(final String keyword){
        // A new background task is started for every query, and an earlier one is never cancelled,
        // so responses may arrive out of order; only the latest query's answer is shown.
        latestKeyword = keyword;
        final ServiceListener conInfo = new ServiceListener(context);
        conInfo.setDialog(false);
        conInfo.setTaskListener(new ServiceListener.OnTaskExecute() {
            @Override
            public void onTaskStart() {
                // Clearing the data here makes the adapter show the status row with the loading
                // text until this query completes.
                mPopMsg = "Loading...";
                adapter.setData(null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public Object onTaskProcess() {
                Services services = new Services(context);
                return services.request_register_list(keyword, sharedPref.GetCompanyCode());
            }

            @Override
            public void onTaskComplete(Object result) {

                RegisterListModel mInfo  = (RegisterListModel) result;
                // Example: typing "abc" then "abcd" starts two tasks; if "abc" returns last, its
                // keyword no longer matches latestKeyword and that result is discarded.
                if (!keyword.equals(latestKeyword)) return;
                // A null result (network or parse failure) shows the service_offline row.
                if(mInfo != null){

                    try {
                        // A "9999" code throws TokenException; any other non-success code shows
                        // the not found row.
                        if(CheckResult.checkSusscess(mInfo.getReturn_code())){
                            adapter.setData(mInfo.getData_list());
                            adapter.notifyDataSetChanged();
                        }else{
                            mPopMsg = "Not found user!";
                            adapter.setData(null);
                            adapter.notifyDataSetChanged();
                        }

                    } catch (TokenException e) {
                        // On session expiry only a toast is shown; the list keeps the state
                        // onTaskStart left, the loading row.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The data is already null from onTaskStart, so notifying redraws the status
                    // row with the offline text.
                    mPopMsg = context.getString(R.string.service_offline);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        conInfo.connect(null);
    }

    /**
     * A null query, which the annotation allows, has nothing to look up.
     */
    @Override
    protected void onQuery(@Nullable CharSequence query) {
        //get query string for filter data
        if (query == null) return;
        getReisterList(query.toString());
    }

    class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        private List<RegisterGetData> data;


        public void setData(List<RegisterGetData> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            // With no data the adapter still reports one item so the status row appears: null or
            // an empty list gives 1, three matches give 3.
            return isEmpty() ? 1 : data.size();
        }

        @Override
        public Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext())
                    .inflate(R.layout.register, parent, false));
        }

        private boolean isEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (isEmpty()) {
                holder.fullname.setText(mPopMsg);
                holder.username.setText("");
                // The status row has no click listener, so tapping it dispatches nothing.
                holder.root.setOnClickListener(null);
            } else {
                final RegisterGetData user = data.get(position);
                holder.fullname.setText(user.getFirstname());
                // The last name goes in the second view with a leading space, so the two read as
                // one full name.
                holder.username.setText(" " + user.getLastname());

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        dispatchClick(user);
                    }
                });
            }
        }

        public class Holder extends RecyclerView.ViewHolder {

            private View root;
            private TextView fullname;
            private TextView username;

            public Holder(View itemView) {
                super(itemView);

                root = itemView;
                fullname = itemView.findViewById(R.id.fullname);
                username = itemView.findViewById(R.id.username);
            }

        }
    }
}
