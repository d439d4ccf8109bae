/*
 * Shows the user's sent video messages as a list read from the local database, refreshed after a
 * server sync when a connection is available. When the page becomes visible or resumes, it gets an
 * auth token from the account manager, sends a request with it through the REST request manager,
 * and on any outcome rebuilds the list from the send table. Without a connection it shows local
 * data at once and warns about it once per application run. Play and resend buttons act on the
 * checked row and pass the chosen file through the shared application object before starting
 * another activity.
 */
package vide.me.videoemail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import vide.me.videoemail.UtilGUI.PopupPlaySendVideo;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.DaoSession;
import vide.me.videoemail.UtilsDB.FlicksDao;
import vide.me.videoemail.UtilsDB.SendDao;
import vide.me.videoemail.adapter.SendListAdapter;
import vide.me.videoemail.common.ReSendMessActivity;
import vide.me.videoemail.common.VideMe;
import vide.me.videoemail.model.RestRequestManager;
import vide.me.videoemail.model.provider.Contract;

public class SentFragment extends Fragment implements View.OnClickListener {

    /**
     * Columns asked for by the cursor loader; the list itself is filled from a separate direct
     * query in displayData.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "EMAIL_TO",
            "FILENAME",
            "SUBJECT",
            "DATE_RECORD"
    };

    /**
     * Identifier passed to the activity's loader manager, so it must stay distinct from ids used
     * by other fragments in the same activity.
     */
    private static final int LOADER_ID = 2;

    /**
     * Five parallel lists filled row by row in displayData, so index i in each describes the same
     * sent message; onClick reads them with the list's checked position, which works because the
     * adapter gets the lists in the same order.
     */
    private ArrayList<String> sendId = new ArrayList<String>();
    private ArrayList<String> fileName = new ArrayList<String>();
    private ArrayList<Long> dateSend = new ArrayList<Long>();
    private ArrayList<String> toEmail = new ArrayList<String>();
    private ArrayList<String> subject = new ArrayList<String>();

    private ListView sendList;
    private Cursor cursor;
    private SQLiteDatabase db;
    private DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SendDao sendDao;

    private LinearLayout footertabs;
    private SimpleCursorAdapter adapter;
    private SendListAdapter sendAdpt;

    private TextView labelText;
    private AlertDialog.Builder build;

    private RestRequestManager requestManager;
    private ProgressBar pbSendList;

    private AccountManager mAccountManager;

    /**
     * Last value given to setUserVisibleHint; onResume uses it so only the page currently shown to
     * the user starts a sync.
     */
    private Boolean isVisibleTop = false;

    /**
     * Shows the list for true and removes it from layout (GONE) for false; paired with
     * pbSendListGONE so the list and the progress bar are never both visible.
     */
    private void sentListGONE(Boolean v) {
        if (v)
            sendList.setVisibility(View.VISIBLE);
        else
            sendList.setVisibility(View.GONE);
    }

    private void pbSendListGONE (Boolean v) {
        if (v)
            pbSendList.setVisibility(View.VISIBLE);
        else
            pbSendList.setVisibility(View.GONE);
    }

    /**
     * The loader is started in setUserVisibleHint against the send content URI; both result
     * callbacks are empty, so the displayed list comes only from displayData.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>(){
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new CursorLoader(
                    getActivity(),
                    Contract.Send.CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    null
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
        }
    };



    /**
     * Builds request type 1 carrying the token under "user_token"; the result arrives in
     * requestListener, which redraws the list in every case.
     */
    private void update(String userToken) {
        Request updateRequest = new Request(1);
        updateRequest.put("user_token", userToken);
        requestManager.execute(updateRequest, requestListener);
    }

    /**
     * Every outcome ends by hiding the progress bar, showing the list and calling displayData, so
     * local rows appear even when the server call fails.
     */
    RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            sentListGONE(true);
            pbSendListGONE(false);
            displayData();
        }
        // Shows a dialog with the given text and then falls back to the locally stored rows.
        void showError (String error_mess) {
            AlertDialog.Builder serverAnswer = new AlertDialog.Builder(getActivity())
                    .setTitle("Error getting data")
                    .setMessage(error_mess);
            serverAnswer.create().show();
            sentListGONE(true);
            pbSendListGONE(false);
            displayData();
        }
        @Override
        public void onRequestDataError(Request request) {
            showError("Error when preparing data");
        }
        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            showError("Error when transfer data");
        }
        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            // Status codes 400, 401, 403 and 404 are handled as an account problem: the first
            // account of type "vide.me" has its stored password cleared and a new token is
            // requested, which restarts the sync. Any other code marks the connection error as
            // shown and uses local data.
            if (statusCode != 404 && statusCode != 400 && statusCode != 401 && statusCode != 403 ) {
                ((VideMe) getActivity().getApplication()).setShowErrConn(true);
                showError("No Internet connection!\nWill be used the local storage");
            } else {
                Account availableAccounts[] = mAccountManager.getAccountsByType("vide.me");
                invalidateAuthToken(availableAccounts[0]);
                getTokenForAccountCreateIfNeeded("vide.me", "Full access");
            }
        }
    };

    /*
     * Overriding standard methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for token requests made later from the visibility and error callbacks.
        mAccountManager = AccountManager.get(getActivity());

        View contentView = inflater.inflate(R.layout.fragment_sent, container, false);

        sendList = (ListView)contentView.findViewById(R.id.sent_lv);
        pbSendList = (ProgressBar)contentView.findViewById(R.id.pb_send_list);

        sendList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        footertabs = (LinearLayout)contentView.findViewById(R.id.sent_footer);
        // The action footer stays hidden until a row is clicked.
        footertabs.setVisibility(View.GONE);

        // The list stays hidden until a sync finishes or local data is shown.
        sentListGONE(false);

        sendList.requestFocusFromTouch();
        sendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                footertabs.setVisibility(View.VISIBLE);
                view.setSelected(true);
                // Passes the position to the adapter so the chosen row is drawn as selected;
                // onClick reads the position from the list's own checked state set by
                // single-choice mode.
                sendAdpt.setSelectedIndex(position);
            }});
        //List scroll listener
        sendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change in scroll state hides the footer again, so the buttons appear only
                // right after a row is tapped.
                footertabs.setVisibility(View.GONE);
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Delete is disabled and greyed here; only play and send get this fragment as their click
        // handler.
        contentView.findViewById(R.id.btn_bar_bottom_delete).setEnabled(false);
        Button btnDelete = (Button)contentView.findViewById(R.id.btn_bar_bottom_delete);
        btnDelete.setEnabled(false);
        btnDelete.setTextColor(Color.parseColor("#9A9A9A"));

        contentView.findViewById(R.id.btn_bar_bottom_send).setOnClickListener(this);

        contentView.findViewById(R.id.btn_bar_bottom_play).setOnClickListener(this);

        // Opens nothing yet; each database use below asks this helper for a writable database and
        // closes it afterward.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "vide-me-db", null);

        return contentView;
    }

    // Events handler on click
    @Override
    public void onClick(View v) {
        // Returns INVALID_POSITION when no row is checked, in which case an alert crouton is shown
        // instead.
        int pos = sendList.getCheckedItemPosition();
        if (pos != AdapterView.INVALID_POSITION) {
            dbInit();
            switch (v.getId()) {
                case R.id.btn_bar_bottom_play:
                    // Prepare info about video for playing
                    ((VideMe)getActivity().getApplication()).setVideoFileName(fileName.get(pos));
                    Intent picvid = new Intent(getActivity(), PopupPlaySendVideo.class);
                    picvid.putExtra("fragment", 2);
                    dbClose();
                    startActivity(picvid);
                    break;
                case R.id.btn_bar_bottom_send:
                    // Turns the stored millisecond timestamp into a date and time with year and
                    // short month name before passing it to the resend screen.
                    String strtDT = DateUtils.formatDateTime(getActivity().getApplicationContext(), dateSend.get(pos), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                    ((VideMe)getActivity().getApplication()).setDateTime(strtDT);
                    ((VideMe)getActivity().getApplication()).setEmailResend("Owner");
                    ((VideMe)getActivity().getApplication()).setVideoFileName(fileName.get(pos));
                    Intent resend = new Intent (getActivity(), ReSendMessActivity.class);
                    resend.putExtra("subject", subject.get(pos));
                    resend.putExtra("fragment", 2);
                    startActivity(resend);
                    dbClose();
                    break;
                default:
                    break;
            }
        } else {
            Crouton.makeText(getActivity(), "Not have selected video", Style.ALERT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page marked visible by setUserVisibleHint syncs, so a resume of a page that is
        // not shown does nothing.
        if (isVisibleTop) {
            sentListGONE(false);
            pbSendListGONE(true);

            // With a connection the list stays hidden behind the progress bar until the token
            // request and sync finish.
            if (((VideMe) getActivity().getApplication()).getStateConn()) {
                requestManager = RestRequestManager.from(getActivity());
                getTokenForAccountCreateIfNeeded("vide.me", "Full access");
            } else {
                sentListGONE(true);
                pbSendListGONE(false);
                displayData();
                // The shared flag limits the no-connection dialog to one showing until something
                // resets it; a connection error also sets it.
                if (!((VideMe) getActivity().getApplication()).getShowErrConn()) {
                    ((VideMe) getActivity().getApplication()).setShowErrConn(true);
                    AlertDialog.Builder noConnect = new AlertDialog.Builder(getActivity())
                            .setTitle("Internet connection")
                            .setMessage("No Internet connection!\nWill be used the local storage");
                    noConnect.create().show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any croutons still queued or showing so they do not outlive this view.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisibleTop = isVisibleToUser;

        // isVisible() is false before the view is created, so a hint given early only records
        // isVisibleTop and onResume does the sync later.
        if (isVisible() && isVisibleToUser) {
            sentListGONE(false);
            pbSendListGONE(true);
            getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
            if (((VideMe) getActivity().getApplication()).getStateConn()) {
                requestManager = RestRequestManager.from(getActivity());
                getTokenForAccountCreateIfNeeded("vide.me", "Full access");
            } else {
                sentListGONE(true);
                pbSendListGONE(false);
                displayData();
                if (!((VideMe) getActivity().getApplication()).getShowErrConn()) {
                    ((VideMe) getActivity().getApplication()).setShowErrConn(true);
                    AlertDialog.Builder noConnect = new AlertDialog.Builder(getActivity())
                            .setTitle("Internet connection")
                            .setMessage("No Internet connection!\nWill be used the local storage");
                    noConnect.create().show();
                }
            }
        }
    }

    /*
     * Custom methods
     */

    // init database
    public void dbInit() {
        // Opens a fresh session for the click handlers; the caller closes it through dbClose.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        sendDao = daoSession.getSendDao();
    }

    // close database
    public void dbClose() {
        db.close();
    }

    // get and display data from database
    public void displayData() {
        // Opens its own database connection so it can be called from callbacks without an earlier
        // dbInit.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        sendDao = daoSession.getSendDao();

        // sort flics
        String orderBy = FlicksDao.Properties.Date_record.columnName + " DESC";
        // read data
        cursor=db.query(sendDao.getTablename(), sendDao.getAllColumns(), null, null, null, null, orderBy);
        // clear arrays
        sendId.clear();
        // Clearing before refilling keeps the lists equal to the current table, so repeated
        // refreshes do not duplicate rows.
        fileName.clear();
        dateSend.clear();
        toEmail.clear();
        subject.clear();
        // fill array data from db
        if (cursor.moveToFirst())
        {
            // Runs only when the cursor has at least one row; an empty table leaves all lists
            // empty and the adapter shows no rows.
            do
            {
                sendId.add(cursor.getString(cursor.getColumnIndex(SendDao.Properties.Id.columnName)));
                fileName.add(cursor.getString(cursor.getColumnIndex(SendDao.Properties.Filename.columnName)));
                dateSend.add(cursor.getLong(cursor.getColumnIndex(SendDao.Properties.Date_record.columnName)));
                toEmail.add(cursor.getString(cursor.getColumnIndex(SendDao.Properties.Email_to.columnName)));
                subject.add(cursor.getString(cursor.getColumnIndex(SendDao.Properties.Subject.columnName)));
            } while (cursor.moveToNext());
        }
        // init adapter
        sendAdpt = new SendListAdapter(getActivity(), sendId, subject, fileName ,dateSend, toEmail);
        // fill List data from db
        sendList.setAdapter(sendAdpt);
        // close cursor and database
        cursor.close();
        // The lists already hold copies of the values, so the cursor and database can be closed
        // right after filling them.
        db.close();
    }

    /**
     * Passing the activity lets the account manager show its own screens, such as adding an
     * account, before a token is returned. With a null handler the callback runs on the main
     * thread, so it may touch views directly.
     */
    private void getTokenForAccountCreateIfNeeded(String accountType, String authTokenType) {
        mAccountManager.getAuthTokenByFeatures(accountType, authTokenType, null, getActivity(),
                null, null, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle bnd = null;
                        try {
                            bnd = future.getResult();
                            final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                            // A missing token leads to a second request without an activity; a
                            // present token is stripped of control characters and used for the
                            // sync.
                            if (authtoken != null) {
                                update(stripString(authtoken));
                            } else {
                                getTokenForAccount(accountType, authTokenType);
                            } // if authtoken is null
                        } catch (Exception e) {
                            e.printStackTrace();
                            sentListGONE(true);
                            pbSendListGONE(false);
                            displayData();
                        }
                    }
                }
                , null);
    }

    // get authtoken for account
    private void getTokenForAccount(String accountType, String authTokenType) {
        // Same request as above but with no activity, so the account manager does not start its
        // screens from here.
        mAccountManager.getAuthTokenByFeatures(accountType, authTokenType, null, null,
                null, null, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle bnd = null;
                        try {
                            bnd = future.getResult();
                            final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                            // The token is passed on without a null check; a null value throws
                            // inside stripString, and that is caught below.
                            update(stripString(authtoken));
                        } catch (Exception e) {
                            // On failure the sync is skipped and local data is shown.
                            sentListGONE(true);
                            pbSendListGONE(false);
                            displayData();
                        }
                    }
                }
                , null);
    }

    // strip control characters from usertoken
    public static String stripString (String s)
    {
        // Strings shorter than 1024 characters reuse this buffer; longer ones get an array of
        // their own length.
        char buf[] = new char[1024];
        int length = s.length();
        char oldChars[] = (length < 1024) ? buf : new char[length];
        s.getChars(0, length, oldChars, 0);
        int newLen = 0;
        for (int j = 0; j < length; j++) {
            char ch = oldChars[j];
            // Keeps every character from space upward and drops all below it, such as tab, newline
            // and carriage return, compacting the array in place.
            if (ch >= ' ') {
                oldChars[newLen] = ch;
                newLen++;
            }
        }
        // Example: "ab\ncd" has length 5 and keeps 4 characters, so the new string "abcd" is
        // returned; with nothing removed the same instance comes back.
        if (newLen != length)
            return new String (oldChars, 0, newLen);
        else
            return s;
    }

    // invalidate token
    private void invalidateAuthToken(final Account account) {
        // The password is cleared on a new background thread, so the token request that follows
        // may start before this finishes.
        new Thread(new Runnable() {
            public void run() {
                try {
                    mAccountManager.clearPassword(account);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
