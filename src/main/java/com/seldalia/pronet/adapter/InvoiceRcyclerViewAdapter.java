/*
 * Backs the invoice screen's list, where row 0 holds the account and year pickers, row 1 shows the
 * total debit, and each later row shows one AccountSummary. Because the view type equals the
 * position, creating and binding both map a row to its data by subtracting 2. Binding row 0 calls
 * setSpinner, which fills both pickers and attaches listeners. Those listeners write the chosen
 * year into the fragment or the chosen account into LoginUser, then ask InvoiceFragment to reload
 * its summary. The year picked last is kept in selectedYear and is stamped onto an item when its
 * mail button is pressed.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.MainActivity;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.fragments.InvoiceFragment;
import com.seldalia.pronet.network.model.AccountInfo;
import com.seldalia.pronet.network.model.AccountSummary;
import com.seldalia.pronet.network.model.LoginUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoiceRcyclerViewAdapter
        extends RecyclerView.Adapter<InvoiceRcyclerViewAdapter.ViewHolder> {

    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Both pickers are public and are only assigned when the row-0 holder is created, so
     * setSpinner depends on that holder being created before it runs.
     */
    public Spinner spinner;
    public Spinner dateSpinner;
    private int mBackground;
    private List<AccountSummary> mValues;
    private String showingTitle;
    private Long subsId;
    private Boolean first;
    private double totalDebit;
    private Boolean firstYear;
    private List<String> months;
    /**
     * selectedYear holds the year chosen in the year picker, or 0 if its text could not be parsed;
     * the mail button copies it onto the tapped item.
     */
    private int count,selectedYear;
    private List<String> accountNames;
    private List<AccountInfo> accounts;
    private InvoiceFragment invoiceFragment;
    /**
     * This can be null; every use in this class except the mail click checks it first and logs to
     * Crashlytics instead of colouring or building pickers.
     */
    private MainActivity mainActivity;
    private AdPagerAdapter mSectionsPagerAdapter;

    /**
     * The context is not stored. The items list is kept by reference, so later changes to it show
     * up in getItemCount and binding.
     */
    public InvoiceRcyclerViewAdapter(Context context, List<AccountSummary> items, int count, double totalDebit, List<String> months, MainActivity activity, InvoiceFragment invoiceFragment) {
        mValues = items;
        mainActivity=activity;
        this.totalDebit = totalDebit;
        this.count = count;
        this.months = months;

        this.invoiceFragment = invoiceFragment;
    }

    /**
     * viewType is the adapter position (see getItemViewType). For example, position 4 reads
     * mValues index 2 to choose between the header layout and the two-column layout.
     */
    @Override
    public InvoiceRcyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_ll, parent, false);
            spinner = view.findViewById(R.id.spinner);
            dateSpinner = view.findViewById(R.id.dateSpinner);


            dateSpinner.setVisibility(View.VISIBLE);

            return new ViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_upper_blue_with_icon, parent, false);
            return new ViewHolder(view);
        } else {
            // Rows whose action date is "-------" are section headers
            if (mValues.get(viewType - 2).getActionDate().equals("-------")) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_with_icon, parent, false);
                return new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_with_two_tv, parent, false);
                return new ViewHolder(view);
            }

        }
    }


    @Override
    public void onBindViewHolder(final InvoiceRcyclerViewAdapter.ViewHolder holder, int position) {

        // Binding row 0 rebuilds both picker adapters and listeners each time that row is bound.
        if (position == 0) {
            setSpinner();
        } else if (position == 1) {
            final AutoResizeTextView totalDebitTV = holder.itemView.findViewById(R.id.rightLL);
            // A total of -150 is shown in red and a total of 0 or more in green, each rounded to
            // two decimals with " TL" appended.
            totalDebitTV.setText(SCSystemUtilities.round(totalDebit, 2) + " TL");
            if (mainActivity != null) {
                if (totalDebit < 0) {
                    totalDebitTV.setTextColor(mainActivity.getResources().getColor(R.color.lockRed));
                } else {
                    totalDebitTV.setTextColor(mainActivity.getResources().getColor(R.color.unlockGreen));
                }
            }else{
                FirebaseCrashlytics.getInstance().log("main activity null");
            }


        } else {
            // The offset of 2 skips the picker row and the total row, so position 2 reads mValues
            // index 0.
            final AccountSummary item = mValues.get(position - 2);

            if (item.getActionDate().equals("-------")) {
                final AutoResizeTextView autoResizeTitleTV = holder.itemView.findViewById(R.id.titleTV);
                autoResizeTitleTV.setText(item.getActionName());
            } else {
                final AutoResizeTextView autoResizeLeftTV = holder.itemView.findViewById(R.id.leftTV);
                autoResizeLeftTV.setText(item.getActionName());

                final AutoResizeTextView autoResizeRightTV = holder.itemView.findViewById(R.id.rightTV);
                // When both balance and debit are exactly 0, the row shows "0 TL".
                if (item.getBalance() == 0 && item.getDebit() == 0) {
                    autoResizeRightTV.setText("0 TL");
                } else {
                    // A positive balance wins. Otherwise the debit is shown, so balance -3 with
                    // debit 40 displays the rounded 40.
                    autoResizeRightTV.setText((item.getBalance() > 0 ? "" + SCSystemUtilities.round(item.getBalance(), 2) : "" + SCSystemUtilities.round(item.getDebit(), 2)) + " TL " );
                }
                // Dates of ten or more characters keep only the text before the first space, which
                // drops any time part. Shorter dates are prefixed as they are.
                if (item.getActionDate().length() >= 10) {
                    String[] splitString = item.getActionDate().split(" ");
                    if (splitString.length > 0) {
                        autoResizeLeftTV.setText(splitString[0] + " " + item.getActionName());
                    } else {
                        // split drops trailing empty strings, so this branch runs only for a date
                        // made only of spaces, and it uses the first 10 characters.
                        autoResizeLeftTV.setText(item.getActionDate().substring(0, 10) + " " + item.getActionName());
                    }
                } else {
                    autoResizeLeftTV.setText(item.getActionDate() + " " + item.getActionName());
                }

                Button sendMail = holder.itemView.findViewById(R.id.sendMail);
                sendMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is stamped with the currently chosen year at click time, not at
                        // bind time, so a later year change is reflected.
                        item.setYear(selectedYear);
                        mainActivity.showPopupMailPW(item);
                    }
                });
            }

        }

    }


    /**
     * Two fixed rows come before the summaries, so an empty list still shows the pickers and the
     * total.
     */
    @Override
    public int getItemCount() {
        return mValues.size() + 2;
    }


    /**
     * setSpinner fills the year picker with the current year and the two before it, and the
     * account picker with LoginUser's accounts. It preselects entries and installs listeners that
     * reload the fragment's summary on change.
     */
    public void setSpinner() {


        List<String> list = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);

        // With a current year Y, the list is Y, Y-1, Y-2, and that order fixes the picker
        // positions used below.
        list.add("" + currentYear);
        list.add("" + (currentYear - 1));
        list.add("" + (currentYear - 2));

        // The first selection event comes from setting up the spinner, not from the user
        firstYear = true;
        if (mainActivity != null) {
            ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(mainActivity,
                    R.layout.row_spinner,
                    list);

            if (dateSpinner != null) {

                dateSpinner.setAdapter(yearAdapter);


                // The fragment's selected year must be non-null here because equals is called on
                // it. If it matches none of the three years, the picker keeps its default first
                // entry.
                for (int i = 0; i < list.size(); i++) {
                    String year = list.get(i);
                    if (invoiceFragment.getSelectedYear().equals(year)) {
                        dateSpinner.setSelection(i);
                        break;
                    }
                }

                dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // A real user change parses the year, stores it in the fragment, reloads
                        // the summary and logs the change with the "YearChange" tag and the
                        // current company ID.
                        if (!firstYear) {
                            if (list != null && list.size() > position) {
                                try {
                                    // A failed parse falls back to 0 rather than throwing from the
                                    // listener.
                                    selectedYear = Integer.parseInt(list.get(position));
                                }catch (Exception e) {
                                    selectedYear = 0;
                                }
                            }
                            invoiceFragment.setSelectedYear(list.get(position));

                            invoiceFragment.getAccountSummary(true);

                            SCSystemUtilities utilities = new SCSystemUtilities();
                            utilities.callLog("getAccountSummary", invoiceFragment.sendJson != null ? invoiceFragment.sendJson : "", "YearChange", "" + LoginUser.getInstance().accountInfo.getCompanyID(), "0", "0");
                        } else {
                            firstYear = false;

                            // The setup event only records the year and does not reload, which
                            // avoids a second summary request on every bind.
                            if (list != null && list.size() > position) {
                                try {
                                    selectedYear = Integer.parseInt(list.get(position));
                                }catch (Exception e) {
                                    selectedYear = 0;
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {

                    }
                });


                // accountNames and accounts are filled in the same order, so a spinner position
                // indexes both.
                accountNames = new ArrayList<>();
                accounts = new ArrayList<>();
                // Without account info in LoginUser's data, the account picker keeps whatever
                // adapter and listener it had before.
                if (LoginUser.getInstance().data != null && LoginUser.getInstance().data.getAccountInfo() != null) {
                    for (int i = 0; i < LoginUser.getInstance().data.getAccountInfo().size(); ++i) {
                        AccountInfo account = LoginUser.getInstance().data.getAccountInfo().get(i);
                        accountNames.add(account.getFullName());
                        accounts.add(account);
                    }
                    if (mainActivity != null) {

                        final ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(mainActivity,
                                R.layout.row_spinner,
                                accountNames);
                        spinner.setAdapter(accountAdapter);

                        for (int i = 0; i < accounts.size(); i++) {
                            AccountInfo info = accounts.get(i);
                            // A pending notification company takes precedence. Its matching
                            // account becomes the current one and is selected.
                            if (AppController.getInstance().notificationCompanyId != null) {
                                if (info.getCompanyID() == AppController.getInstance().notificationCompanyId) {
                                    LoginUser.getInstance().accountInfo = (accounts.get(i));
                                    spinner.setSelection(i);
                                    // All three notification IDs are cleared once matched, so the
                                    // notification-driven preselection happens only once. If
                                    // nothing matches, they stay set.
                                    AppController.getInstance().notificationCompanyId = null;
                                    AppController.getInstance().notificationPartitionId = null;
                                    AppController.getInstance().notificationSubId = null;
                                    break;
                                }
                            } else {

                                // Without a pending notification, the account whose company ID
                                // equals the current account's is selected.
                                if (LoginUser.getInstance().accountInfo != null && info != null && info.getCompanyID() == LoginUser.getInstance().accountInfo.getCompanyID()) {
                                    spinner.setSelection(i);
                                    break;
                                }
                            }
                        }

                        // With one account or none, the account picker is hidden because there is
                        // nothing to choose.
                        if (accounts.size() > 1) {
                        } else {
                            spinner.setVisibility(View.GONE);
                        }
                    } else {
                        FirebaseCrashlytics.getInstance().log("main activity null");
                        return;
                    }
                    // This is reset on every setSpinner call, so the selection event caused by
                    // setup is swallowed and the next one is treated as the user's.
                    first = true;

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                            if (!first) {
                                // The picker position indexes accounts directly. The chosen
                                // account replaces LoginUser's global current account before the
                                // reload reads it.
                                LoginUser.getInstance().accountInfo = (accounts.get(position));

                                invoiceFragment.getAccountSummary(true);

                                SCSystemUtilities utilities = new SCSystemUtilities();
                                utilities.callLog("getAccountSummary", invoiceFragment.sendJson != null ? invoiceFragment.sendJson : "", "AccountChange", "" + LoginUser.getInstance().accountInfo.getCompanyID(), "0", "0");

                            } else {
                                first = false;
                            }
                        }

                        @Override
                        public void onNothingSelected(final AdapterView<?> parent) {

                        }
                    });
                }
            } else {
                // The header row's view has not been created yet, so this is logged instead of
                // failing.
                if (dateSpinner == null) {
                    FirebaseCrashlytics.getInstance().log("Date spinner null");
                } else {
                    FirebaseCrashlytics.getInstance().log("Year adapter null");
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().log("main activity null");
        }


    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position. This is what lets onCreateViewHolder pick a layout from
     * mValues.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }


    /**
     * The holder keeps only the row view. Binding looks up child views through itemView each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public String mBoundString;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public String mBoundString;

        public ViewHolder2(View view) {
            super(view);
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
