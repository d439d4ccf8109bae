/*
 * Dialog fragment telling the user that storage can't be written. Its only button finishes the
 * activity that hosts it.
 */
package vide.me.videoemail.UtilGUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/*
 * Shown when the external storage can't be written: the app can't keep flicks and closes.
 */
public class ShowDialogErrSD extends SherlockDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle("SD card is not available")
                .setMessage("The SD card can't be written, so vide.me can't store video. Insert or mount the SD card and start the app again.")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the hosting activity also removes this dialog. setCancelable
                        // is never called, so Back only dismisses the dialog and leaves the
                        // activity running.
                        getActivity().finish();
                    }
                });
        return builder.create();
    }
}
