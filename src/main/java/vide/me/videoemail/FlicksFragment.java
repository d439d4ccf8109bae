/*
 * Lists the saved video records from a local SQLite table, newest first, and lets the user delete,
 * send or play the checked one. onResume calls displayData, which refills five parallel lists from
 * a query cursor and gives them to a new adapter. onClick reads the checked list position and
 * indexes those same lists, so each position must mean the same record in all of them. Tapping a
 * row reveals the footer buttons, and any scroll state change hides them again. Each button first
 * opens the database through dbInit and then calls dbClose; for delete, dbClose runs from the
 * dialog's Yes or No handler.
 */
package vide.me.videoemail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import vide.me.videoemail.UtilGUI.PopupPlayVideo;
import vide.me.videoemail.UtilsDB.DaoMaster;
import vide.me.videoemail.UtilsDB.DaoSession;
import vide.me.videoemail.UtilsDB.FlicksDao;
import vide.me.videoemail.adapter.ListViewAdapter;
import vide.me.videoemail.common.VideMe;

public class FlicksFragment extends Fragment implements View.OnClickListener {

    private ListView flicksList;

    private ListViewAdapter flickAdpt;

    private LinearLayout footertabs;

    // For populating the List
    private ArrayList<String> flicksId = new ArrayList<String>();
    /**
     * Parallel lists: index i in flicksId, file, fileName, dateRecord and recordTime describes one
     * row, and displayData clears and refills all five together to keep them aligned.
     */
    private ArrayList<String> file = new ArrayList<String>();
    private ArrayList<String> fileName = new ArrayList<String>();
    private ArrayList<Long> dateRecord = new ArrayList<Long>();
    private ArrayList<String> recordTime = new ArrayList<String>();

    // For accessing SQLite data base
    private Cursor cursor;
    /**
     * Reassigned by both dbInit and displayData, so dbClose closes whichever handle was opened
     * last.
     */
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private FlicksDao flicksDao;
    /**
     * Created in onCreateView; dbInit and displayData call getWritableDatabase on it, so neither
     * can run before the view is built.
     */
    private DaoMaster.DevOpenHelper helper;
    /**
     * Rebuilt on each delete press, so a dialog never reuses the previous record's title or
     * handlers.
     */
    private AlertDialog.Builder build;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_flicks, container, false);
	    flicksList = (ListView) view.findViewById(R.id.flicks_lv);
		flicksList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        footertabs =  (LinearLayout) view.findViewById(R.id.flick_footer);
        // The action footer stays hidden until a row is tapped.
        footertabs.setVisibility(View.GONE);

        flicksList.requestFocusFromTouch();
        flicksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                footertabs.setVisibility(View.VISIBLE);
                view.setSelected(true);
                // Also passes the position to the adapter so the row highlight follows the checked
                // item.
                flickAdpt.setSelectedIndex(position);
            }
        });

        flicksList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires on every scroll state change, so the footer disappears as soon as the list
                // starts moving.
                footertabs.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });


        view.findViewById(R.id.btn_bar_bottom_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_bar_bottom_send).setOnClickListener(this);
        view.findViewById(R.id.btn_bar_bottom_play).setOnClickListener(this);

        // Only prepares the helper for the database named "vide-me-db"; the file is opened later
        // by getWritableDatabase.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "vide-me-db", null);



		return view;
	}

    @Override
    public void onClick(final View view) {
        // Works because the list uses single-choice mode; with no row checked it returns
        // INVALID_POSITION, for example on a freshly loaded list.
        final int pos = flicksList.getCheckedItemPosition();
        //check if something is selected
        if (pos != AdapterView.INVALID_POSITION){
                // Opened before the switch so flicksDao is ready when the delete dialog's Yes
                // handler runs later.
                dbInit();

                switch(view.getId())
                {
                    case R.id.btn_bar_bottom_delete:
                        // Formats the stored millisecond date with time, date, year and
                        // abbreviated month for the dialog title and the confirmation message.
                        build = new AlertDialog.Builder(getActivity());
                        //Setup the message and title
                        final String strtDT1 = DateUtils.formatDateTime(getActivity().getApplicationContext(), dateRecord.get(pos),
                                DateUtils.FORMAT_SHOW_TIME |
                                        DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_SHOW_YEAR |
                                        DateUtils.FORMAT_ABBREV_MONTH);
                        build.setTitle("Delete the record from: " + strtDT1);
                        build.setMessage("Do you want to delete it?");
                        //Setup the positive(yes) button
                        build.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    // pos and strtDT1 are final captures, so the handler acts on
                                    // the row that was checked when the button was pressed.
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Delete selection
                                        Crouton.makeText(getActivity(), "The record from: " + strtDT1 + " is deleted.", Style.CONFIRM, R.layout.fragment_flicks).show();
                                        // The id is held as a String in the list and parsed back
                                        // to a long key; this throws NumberFormatException if the
                                        // stored id is not numeric.
                                        flicksDao.deleteByKey(Long.parseLong(flicksId.get(pos)));
                                        dbClose();

                                        // fileName holds the path without extension; the video is
                                        // fileName + ".mp4" and its image is fileName + ".jpg",
                                        // and each is deleted only if it exists.
                                        File fileV = new File(fileName.get(pos) + ".mp4");
                                        if(fileV.exists()) {
                                            // Delete the file
                                            try {
                                                fileV.getCanonicalFile().delete();
                                            } catch (IOException e) {
                                                showShortToastErr("Error deleting");
                                                e.printStackTrace();
                                            }
                                        }


                                        File filePNG = new File(fileName.get(pos) + ".jpg");
                                        if(filePNG.exists()) {
                                            // Delete the file
                                            try {
                                                filePNG.getCanonicalFile().delete();
                                            } catch (IOException e) {
                                                showShortToastErr("Error deleting");
                                                e.printStackTrace();
                                            }
                                        }

                                        // Reloads the lists and adapter so positions match the
                                        // remaining rows; it opens its own connection since
                                        // dbClose already ran above.
                                        displayData();

                                        dialog.cancel();
                                    }
                                });

                        //Setup the negative(no) button
                        build.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Leave the record as it is
                                        dbClose();
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = build.create();
                        //Display the alert dialog
                        alert.show();
                        break;
                    // Hands the checked record's file, name, formatted date and duration to the
                    // VideMe application object, then starts SendMessActivity with request code
                    // 1449.
                    case R.id.btn_bar_bottom_send:
                        ((VideMe) getActivity().getApplication()).setVideoFile(file.get(pos));
                        ((VideMe) getActivity().getApplication()).setVideoFileName(fileName.get(pos));
                        final String strtDT = DateUtils.formatDateTime(getActivity().getApplicationContext(), dateRecord.get(pos),
                                DateUtils.FORMAT_SHOW_TIME |
                                        DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_SHOW_YEAR |
                                        DateUtils.FORMAT_ABBREV_MONTH);
                        ((VideMe) getActivity().getApplication()).setDateTime(strtDT);
                        ((VideMe) getActivity().getApplication()).setLeng(recordTime.get(pos));

                        Intent sendIntent = new Intent(getActivity(), SendMessActivity.class);
                        startActivityForResult(sendIntent, 1449);

                        dbClose();
                        break;
                    // Passes the full video path, with the ".mp4" extension added, as the "path"
                    // extra.
                    case R.id.btn_bar_bottom_play:
                        Intent intent = new Intent(getActivity(), PopupPlayVideo.class);
                        intent.putExtra("path", fileName.get(pos) + ".mp4");
                        dbClose();
                        startActivity(intent);
                        break;

                }
            }
        else{
            // Shown when no row is checked, so no database work is done.
            Crouton.makeText(getActivity(), "Not have selected video", Style.INFO).show();

        }



    }

	@Override
	public void onResume() {
        // Reloads on every resume, so records added or removed while the fragment was hidden are
        // shown.
        displayData();
		super.onResume();
    }

    /*
     * Database opening
     */
    public void dbInit(){
        // Builds the DaoMaster, session and FlicksDao chain on a fresh writable handle.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        flicksDao = daoSession.getFlicksDao();
    }

    public void dbClose(){
        db.close();
    }

    /**
     * Repeats dbInit's setup, queries all rows and replaces the adapter with one built from the
     * refreshed lists.
     */
    public void displayData(){
       db = helper.getWritableDatabase();
       daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        flicksDao = daoSession.getFlicksDao();
        //Sort column date as descending by default - newest first
        String columnO = FlicksDao.Properties.Date_record.columnName;
        String orderBy = columnO + " DESC";

        //Table to query, columnS, where, params,group, filer, order
        cursor = db.query(flicksDao.getTablename(), flicksDao.getAllColumns(), null, null, null, null, orderBy);

        // Clear lists
        flicksId.clear();
        file.clear();
        fileName.clear();
        dateRecord.clear();
        recordTime.clear();


        // moveToFirst returns false on an empty table, so the lists stay empty and the adapter
        // gets empty lists.
        if(cursor.moveToFirst())
            do {
                flicksId.add(cursor.getString(cursor.getColumnIndex(FlicksDao.Properties.Id.columnName)));

                file.add(cursor.getString(cursor.getColumnIndex(FlicksDao.Properties.File.columnName)));
                fileName.add(cursor.getString(cursor.getColumnIndex(FlicksDao.Properties.Filename.columnName)));

                dateRecord.add(cursor.getLong(cursor.getColumnIndex(FlicksDao.Properties.Date_record.columnName)));
                recordTime.add(cursor.getString(cursor.getColumnIndex(FlicksDao.Properties.Duration.columnName)));

            }while(cursor.moveToNext());

        // Initiate the adapter
        flickAdpt = new ListViewAdapter(getActivity(),flicksId,file,fileName,dateRecord,recordTime);
        // Display the log list
        flicksList.setAdapter(flickAdpt);
        // The cursor and database are closed once the lists are filled; the new adapter was given
        // the lists, not the cursor.
        cursor.close();
        db.close();

        }

    /**
     * The three helpers differ only in Crouton style: CONFIRM, ALERT and INFO.
     */
    private void showShortToast(String msg) {
        Crouton.makeText(getActivity(), msg, Style.CONFIRM, R.layout.fragment_flicks).show();
    }

    private void showShortToastErr(String msg) {
        Crouton.makeText(getActivity(), msg, Style.ALERT, R.layout.fragment_flicks).show();
    }

    private void showShortToastInfo(String msg) {
        Crouton.makeText(getActivity(), msg, Style.INFO, R.layout.fragment_flicks).show();
    }

}
