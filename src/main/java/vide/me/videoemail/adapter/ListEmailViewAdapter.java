/*
 * Feeds a list widget one row per entry of parallel id and email lists, and each row shows only
 * the email text. The row count comes from the id list, so every list passed in must be at least
 * that long. Each row view is inflated once and then reused through a Holder kept in the view tag.
 */
package vide.me.videoemail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vide.me.videoemail.R;

public class ListEmailViewAdapter extends BaseAdapter {

	private Context mContext;
	private String sFilePath;
	private ArrayList<String> id;
	private ArrayList<String> email;
	private ArrayList<String> name1;
	private ArrayList<String> name2;
	private ArrayList<Long> dateEmail;

	private int selectedIndex;

	public class Holder {

		TextView txt_email;
		LinearLayout lly;
	}

	/**
	 * The caller's lists are kept by reference, so edits to them appear after notifyDataSetChanged
	 * without building a new adapter.
	 */
	public ListEmailViewAdapter(Context c, ArrayList<String> id, ArrayList<String> email, ArrayList<String> name1, ArrayList<String> name2, ArrayList<Long> dateEmail) {
		mContext = c;

		this.id = id;
		this.email = email;
		this.name1 = name1;
		this.name2 = name2;
		this.dateEmail = dateEmail;
	}

	public int getCount() {
		return id.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The id string is parsed as the row id, so a non-numeric id such as "abc" throws
		// NumberFormatException.
		return Long.parseLong(id.get(position));
	}

	public View getView(int pos, View child, ViewGroup parent) {
		Holder mHolder;
		if (child == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = layoutInflater.inflate(R.layout.email_dilaolg_listview_item, null);
			mHolder = new Holder();
			mHolder.txt_email = (TextView) child.findViewById(R.id.txt_email);
			mHolder.lly = (LinearLayout) child.findViewById(R.id.bgr_email_dialog_list_item);
			child.setTag(mHolder);
		} else {
			mHolder = (Holder) child.getTag();
		}

		mHolder.txt_email.setText(email.get(pos));
		return child;
	}

	public void setSelectedIndex(int ind) {

		selectedIndex = ind;
		notifyDataSetChanged();
	}
}
