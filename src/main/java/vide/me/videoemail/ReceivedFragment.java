/*
 * Shows the user's received videos from a local SQLite table, after first asking the server to
 * refresh it when the app reports a connection. When the page becomes visible, or resumes while
 * visible, the connected path gets an auth token from AccountManager and passes it to update(),
 * which sends a request through RestRequestManager. The listener's callbacks end in displayData(),
 * except for the 400/401/403/404 branch, which starts the token flow again. displayData() reads
 * the table, newest first, into five parallel lists that feed the list adapter. The offline path
 * calls displayData() directly. The play and send buttons use the checked row to index those lists
 * and pass values on through the VideMe application object and intent extras.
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
import vide.me.videoemail.UtilsDB.ReceivedDao;
import vide.me.videoemail.adapter.RecivedListAdapter;
import vide.me.videoemail.common.ReSendMessActivity;
import vide.me.videoemail.common.VideMe;
import vide.me.videoemail.model.RestRequestManager;
import vide.me.videoemail.model.provider.ReceiveContract;

public class ReceivedFragment extends Fragment implements View.OnClickListener {


    private ListView recivList;
    private ProgressBar pbRecivList;
    private View contentView;
    private MainActivity mainActivity;
    private RestRequestManager requestManager;
    private AlertDialog.Builder build;
    private ReceivedDao reciveDao;
    private AccountManager mAccountManager;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private RecivedListAdapter recivAdpt;
    private SQLiteDatabase db;
    private Cursor cursor;
    /**
     * recivId, fileName, dateSend, fromEmail and subject are parallel lists: index i in each
     * describes the same row, in the order of the displayData() query, and onClick reads them with
     * the checked list position, so they must stay aligned with the adapter rows.
     */
    private ArrayList < String > recivId = new ArrayList < > ();
    private ArrayList < String > fileName = new ArrayList < > ();
    private ArrayList < Long > dateSend = new ArrayList < > ();
    private ArrayList < String > fromEmail = new ArrayList < > ();
    private ArrayList < String > subject = new ArrayList < > ();
    /**
     * Built in onCreateView; dbInit() and displayData() open their connections from it, so neither
     * can run before the view is created.
     */
    private DaoMaster.DevOpenHelper helper;
    /**
     * Holds the last visibility hint so that onResume only refreshes while the page is the one
     * shown to the user.
     */
    private Boolean isVisibleTop = false;
    private LinearLayout footertabs;
    private static final int LOADER_ID = 1;
    /**
     * onCreateLoader hides the list and returns a CursorLoader over the receive content URI with
     * PROJECTION and no selection or sort order; the other two callbacks do nothing, so the rows
     * shown always come from displayData().
     */
    private LoaderManager.LoaderCallbacks < Cursor > loaderCallbacks = new LoaderManager.LoaderCallbacks < Cursor > () {
        @Override
        public Loader < Cursor > onCreateLoader(int id, Bundle args) {
            recivListGONE(false);
            return new CursorLoader(
                getActivity(),
                ReceiveContract.Receiv.CONTENT_URI,
                PROJECTION,
                null,
                null,
                null
            );
        }

        @Override
        public void onLoadFinished(Loader < Cursor > loader, Cursor cursor) {

        }

        @Override
        public void onLoaderReset(Loader < Cursor > loader) {

        }
    };
    /**
     * Columns requested by the CursorLoader in loaderCallbacks.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "EMAIL_FROM",
        "FILENAME",
        "SUBJECT",
        "DATE_RECORD"
    };
    private TextView labelText;
    private SimpleCursorAdapter adapter;
    /**
     * true makes the list VISIBLE; false makes it GONE, which also removes it from layout, so the
     * progress bar can take its place.
     */
    private void recivListGONE(Boolean show) {
        if (show) {
            recivList.setVisibility(View.VISIBLE);
        } else {
            recivList.setVisibility(View.GONE);
        }
    }
    private void pbReciveListGONE(Boolean show) {
        if (show) {
            pbRecivList.setVisibility(View.VISIBLE);
        } else {
            pbRecivList.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the token under "user_token" in a Request of type 2 and runs it with requestListener;
     * requestManager must already be set by RestRequestManager.from, which both refresh paths do
     * before fetching a token.
     */
    private void update(String user) {
        Request updateRequest = new Request(2);
        updateRequest.put("user_token", user);
        requestManager.execute(updateRequest, requestListener);
    }

    /**
     * Success, data errors, custom errors and connection errors outside the 4xx cases below all
     * end by showing the list, hiding the progress bar and reloading the local table, so the
     * stored rows appear whatever the server returned.
     */
    RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
        @Override
        public void onRequestFinished(Request request, final Bundle resultData) {
            recivListGONE(true);
            pbReciveListGONE(false);
            displayData();
        }
        // Shows a modal dialog with the message, then takes the same display steps as a finished
        // request.
        void showError(String error_mess) {
            new AlertDialog.Builder(getActivity()).setTitle("Error getting data").setMessage(error_mess).create().show();
            recivListGONE(true);
            pbReciveListGONE(false);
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
            // Statuses 400, 401, 403 and 404 are handled as an auth failure: the first account of
            // type "vide.me" has its password cleared on a background thread and the token flow
            // restarts, which leads back to update(). Any other status sets the application flag
            // that suppresses the offline dialog, then shows the error and the local data.
            switch (statusCode) {
                case 404:
                case 400:
                case 401:
                case 403:
                    // Auth problem: drop the stored credentials and ask for a new token
                    Account availableAccounts[] = mAccountManager.getAccountsByType("vide.me");
                    invalidateAuthToken(availableAccounts[0]);
                    getTokenForAccountCreateIfNeeded("vide.me", "Full access");
                    break;
                default:
                    ((VideMe) getActivity().getApplication()).setShowErrConn(true);
                    showError("No Internet connection!\nWill be used the local storage");
            }
        }
    };

    /**
     * Inflates the layout with the list hidden and the action footer hidden until a row is
     * clicked. The delete button is disabled and greyed, and only send and play are wired to
     * onClick.
     */
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManager = AccountManager.get(getActivity());
        View v = inflater.inflate(R.layout.fragment_received, container, false);
        recivList = (ListView) v.findViewById(R.id.recive_lv);
        pbRecivList = (ProgressBar) v.findViewById(R.id.pb_received_list);
        // Single choice mode makes getCheckedItemPosition() in onClick return the row the user
        // tapped.
        recivList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        footertabs = (LinearLayout) v.findViewById(R.id.recived_footer);

        recivListGONE(false);
        footertabs.setVisibility(View.GONE);
        recivList.requestFocusFromTouch();

        // A tap shows the footer and tells the adapter which index to draw as selected.
        recivList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                footertabs.setVisibility(View.VISIBLE);
                view.setSelected(true);
                recivAdpt.setSelectedIndex(position);
            }
        });
        recivList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll state change hides the footer again; another row tap is needed to
                // bring it back.
                footertabs.setVisibility(View.GONE);

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
        Button btnDelete = (Button) v.findViewById(R.id.btn_bar_bottom_delete);


        Button btnSend = (Button) v.findViewById(R.id.btn_bar_bottom_send);
        Button btnPlay = (Button) v.findViewById(R.id.btn_bar_bottom_play);


        btnDelete.setEnabled(false);
        btnDelete.setTextColor(Color.parseColor("#9A9A9A"));
        btnSend.setOnClickListener(this);
        btnPlay.setOnClickListener(this);


        helper = new DaoMaster.DevOpenHelper(getActivity(), "vide-me-db", null);

        return v;
    }

    @Override
    public void onClick(View view) {
        // pos is INVALID_POSITION when no row is checked, and then only the Crouton alert is
        // shown. For example, with row 2 checked, play hands fileName.get(2) to the application
        // object.
        int pos = recivList.getCheckedItemPosition();

        if (pos != AdapterView.INVALID_POSITION) {
            dbInit();

            switch (view.getId()) {
                case R.id.btn_bar_bottom_play:
                    ((VideMe)getActivity().getApplication()).setVideoFileName(fileName.get(pos));
                    Intent intent = new Intent(getActivity(), PopupPlaySendVideo.class);
                    intent.putExtra("fragment", 1);
                    // The play branch closes the connection opened by dbInit() before leaving for
                    // the player activity.
                    dbClose();
                    startActivity(intent);
                    break;
                case R.id.btn_bar_bottom_send:

                    // The stored millisecond time is formatted with date, year, time and an
                    // abbreviated month; it is stored with the sender address and file name in the
                    // application object, while the subject and the fragment code 1 travel as
                    // intent extras.
                    String strtDT = DateUtils.formatDateTime(getActivity().getApplicationContext(), dateSend.get(pos), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    ((VideMe)getActivity().getApplication()).setDateTime(strtDT);
                    ((VideMe)getActivity().getApplication()).setEmailResend(fromEmail.get(pos));
                    ((VideMe)getActivity().getApplication()).setVideoFileName(fileName.get(pos));

                    Intent i = new Intent(getActivity(), ReSendMessActivity.class);
                    i.putExtra("subject", subject.get(pos));
                    i.putExtra("fragment", 1);
                    startActivity(i);

                    break;


                default:
                    break;
            }

        } else Crouton.makeText(getActivity(), "Not have selected video", Style.ALERT).show();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleTop) {
            recivListGONE(false);
            pbReciveListGONE(true);
            if (((VideMe) getActivity().getApplication()).getStateConn()) {
                requestManager = RestRequestManager.from(getActivity());
                getTokenForAccountCreateIfNeeded("vide.me", "Full access");

            } else {
                recivListGONE(true);
                pbReciveListGONE(false);
                displayData();
                if (!((VideMe) getActivity().getApplication()).getShowErrConn()) {
                    ((VideMe) getActivity().getApplication()).setShowErrConn(true);
                    new AlertDialog.Builder(getActivity()).setTitle("Internet connection").setMessage("No Internet connection!\nWill be used the local storage").create().show();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Crouton.cancelAllCroutons();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibleTop = isVisibleToUser;

        if (isVisible()) {
            if (isVisibleToUser) {
                recivListGONE(false);
                pbReciveListGONE(true);
                // initLoader with the same id reuses an existing loader, so onCreateLoader, and
                // its hiding of the list, runs only when no loader with this id exists yet.
                getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);

                if (((VideMe) getActivity().getApplication()).getStateConn()) {
                    requestManager = RestRequestManager.from(getActivity());
                    getTokenForAccountCreateIfNeeded("vide.me", "Full access");

                } else {
                    recivListGONE(true);
                    pbReciveListGONE(false);
                    displayData();
                    if (!((VideMe) getActivity().getApplication()).getShowErrConn()) {
                        ((VideMe) getActivity().getApplication()).setShowErrConn(true);
                        new AlertDialog.Builder(getActivity()).setTitle("Internet connection").setMessage("No Internet connection!\nWill be used the local storage").create().show();
                    }
                }

            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    /**
     * Opens a writable connection and a DAO session for onClick; dbClose() closes that same db
     * field, so it must follow a dbInit() call.
     */
    public void dbInit() {
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        reciveDao = daoSession.getReceivedDao();

    }

    public void dbClose() {
        db.close();
    }

    public void displayData() {
        // Opens its own connection instead of relying on dbInit(), and closes it at the end.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        reciveDao = daoSession.getReceivedDao();
        // The sort column name comes from FlicksDao's Date_record property but is applied to the
        // received table, so the two tables must use the same column name for the date.
        String textColumn = FlicksDao.Properties.Date_record.columnName;

        String orderBy = textColumn + " DESC";

        cursor = db.query(reciveDao.getTablename(), reciveDao.getAllColumns(), null, null, null, null, orderBy);

        // Clearing first keeps repeated calls from appending duplicate rows to the lists the
        // adapter shares.
        recivId.clear();
        fileName.clear();
        dateSend.clear();
        fromEmail.clear();
        subject.clear();

        // On an empty table moveToFirst() is false, so the lists stay empty and the adapter gets
        // no rows.
        if (cursor.moveToFirst()) {
            do {
                recivId.add(cursor.getString(cursor.getColumnIndex(ReceivedDao.Properties.Id.columnName)));
                fileName.add(cursor.getString(cursor.getColumnIndex(ReceivedDao.Properties.Filename.columnName)));
                dateSend.add(cursor.getLong(cursor.getColumnIndex(ReceivedDao.Properties.Date_record.columnName)));
                fromEmail.add(cursor.getString(cursor.getColumnIndex(ReceivedDao.Properties.Email_from.columnName)));
                subject.add(cursor.getString(cursor.getColumnIndex(ReceivedDao.Properties.Subject.columnName)));
            } while (cursor.moveToNext());
        }

        // A new adapter is built over the shared lists on each call, which also resets the
        // selected index it keeps.
        recivAdpt = new RecivedListAdapter(getActivity(), recivId, subject, fileName, dateSend, fromEmail);
        recivList.setAdapter(recivAdpt);

        // Every value has been copied into the lists, so the adapter needs neither the cursor nor
        // the connection.
        cursor.close();
        db.close();
    }

    private void getTokenForAccountCreateIfNeeded(final String accountType, final String authTokenType) {
        // Passing the activity lets AccountManager start its own screens to pick or add an
        // account. With a null handler, the callback runs on the main thread, where it can touch
        // views.
        mAccountManager.getAuthTokenByFeatures(accountType, authTokenType, null, getActivity(), null, null,
            new AccountManagerCallback < Bundle > () {
                @Override
                public void run(AccountManagerFuture < Bundle > future) {
                    Bundle bnd = null;
                    try {
                        bnd = future.getResult();
                        final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        // A null token falls back to getTokenForAccount(); a non-null one has its
                        // control characters removed before it is sent.
                        if (authtoken != null) {
                            update(stripString(authtoken));

                        } else {

                            getTokenForAccount(accountType, authTokenType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        recivListGONE(true);
                        pbReciveListGONE(false);
                        displayData();
                    }
                }
            }
            , null);
    }

    private void getTokenForAccount(final String accountType, final String authTokenType) {
        // Same request without an activity, so AccountManager launches no screen of its own. It
        // marks the application's received-state flag before sending, and any exception shows
        // local data.
        mAccountManager.getAuthTokenByFeatures(accountType, authTokenType, null, null, null, null,
            new AccountManagerCallback < Bundle > () {
                @Override
                public void run(AccountManagerFuture < Bundle > future) {
                    Bundle bnd = null;
                    try {
                        bnd = future.getResult();
                        final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        String s_authtoken = stripString(authtoken);
                        ((VideMe) getActivity().getApplication()).setStateGetRecive(true);
                        update(s_authtoken);

                    } catch (Exception e) {
                        recivListGONE(true);
                        pbReciveListGONE(false);
                        displayData();
                    }
                }
            }
            , null);
    }

    // Removes all control characters (below space) from the string
    public static String stripString(String str) {
        // Uses a 1024-char buffer when the string is shorter than that, and otherwise one sized to
        // the string. It compacts in place by keeping characters with code 32 or more. For
        // example, "ab\ncd" (length 5) gives j = 4 and returns "abcd"; if nothing was removed, the
        // input object itself is returned.
        char[] buf = new char[1024];

        int len = str.length();
        if (len < buf.length)
            str.getChars(0, len, buf, 0);
        else {
            buf = new char[len];
            str.getChars(0, len, buf, 0);
        }

        int j = 0;
        char c = 0;
        for (int i = 0; i < len; i++) {

            c = buf[i];
            if (c >= 32) buf[j++] = c;
        }

        if (j != len) {
            str = new String(buf, 0, j);
        }
        return str;
    }

    /**
     * Clears the stored password on a new thread so that the AccountManager call stays off the
     * main thread; any exception is only printed.
     */
    private void invalidateAuthToken(final Account account) {

        new Thread(new Runnable() {
            @Override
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
