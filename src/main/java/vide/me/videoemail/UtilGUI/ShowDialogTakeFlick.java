/*
 * Shows a cancelable list dialog that asks where to take a flick from, with its title and entries
 * read from string resources. Picking an entry starts the next activity at once; the dialog keeps
 * no state of its own.
 */
package vide.me.videoemail.UtilGUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import vide.me.videoemail.MainActivity;
import vide.me.videoemail.R;
import vide.me.videoemail.VideoUtil.RecordVideo;

public class ShowDialogTakeFlick extends SherlockDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.dialog_take_from)
           .setItems(R.array.list_take_from, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int item) {
                   // The choice is judged only by its position. Index 0 opens RecordVideo, and any
                   // other index, whatever the resource array holds, opens MainActivity.
                   if(item == 0) {
                       Intent i = new Intent(getActivity(), RecordVideo.class);
                       getActivity().startActivity(i);
                   } else {
                       Intent fl = new Intent(getActivity(), MainActivity.class);
                       getActivity().startActivity(fl);
                   }
               }
           });
        // Being cancelable lets back or an outside touch close the dialog with no activity
        // started.
        builder.setCancelable(true);
        return builder.create();
    }
}
