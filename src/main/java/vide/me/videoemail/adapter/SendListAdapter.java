/*
 * Shows sent messages, one row per position across parallel id, subject, file name, send date and
 * recipient lists. Each row shows the recipient, the subject, the formatted send date, a preview
 * requested by URL and a highlight if it is the selected row. Rows are inflated once and reused
 * through a Holder in the view tag. setSelectedIndex stores the chosen position and forces a
 * redraw so getView can recolour the rows.
 */
package vide.me.videoemail.adapter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WebCachedImageView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vide.me.videoemail.R;

public class SendListAdapter extends BaseAdapter {

	private Context mContext;
	private String sFilePath;
	private ArrayList<String> id;
	private ArrayList<String> subject;
	private ArrayList<String> fileName;
	private ArrayList<Long> dateSend;
	private ArrayList<String> toEmail;

	/**
	 * -1 stands for no selection, and since positions are never negative, no row is highlighted
	 * until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;

	public class Holder {

		TextView txt_subject;
		TextView txt_toEmail;
		TextView txt_dataSend;
		WebCachedImageView img_preview;
		RelativeLayout lly;
	}

	/**
	 * The lists are kept by reference and must match by index. getCount reads only the id list, so
	 * a shorter subject or recipient list fails with IndexOutOfBoundsException in getView.
	 */
	public SendListAdapter(Context c, ArrayList<String> id, ArrayList<String> subject, ArrayList<String> fileName, ArrayList<Long> dateSend, ArrayList<String> toEmail) {
		mContext = c;

		this.id = id;
		this.subject = subject;
		this.fileName = fileName;
		this.dateSend = dateSend;
		this.toEmail = toEmail;
	}

	public int getCount() {
		return id.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return Long.parseLong(id.get(position));
	}

	public View getView(final int pos, View child, ViewGroup parent) {
		Holder mHolder;
		if (child == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = layoutInflater.inflate(R.layout.sent_listview_item, null);
			mHolder = new Holder();
			mHolder.txt_toEmail = (TextView) child.findViewById(R.id.txt_sentLV_emailTo);
			mHolder.txt_subject = (TextView) child.findViewById(R.id.txt_sentLV_subject);
			mHolder.txt_dataSend = (TextView) child.findViewById(R.id.txt_sentLV_dataSend);
			mHolder.img_preview = (WebCachedImageView) child.findViewById(R.id.wciv);
			mHolder.lly = (RelativeLayout) child.findViewById(R.id.bgr_sent_item);
			child.setTag(mHolder);
		} else {
			mHolder = (Holder) child.getTag();
		}

		// dateSend holds epoch milliseconds, printed with date, time, year and a short month name.
		String strtDT = DateUtils.formatDateTime(mContext.getApplicationContext(), dateSend.get(pos), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
		mHolder.txt_dataSend.setText(strtDT);
		mHolder.txt_toEmail.setText(toEmail.get(pos));
		mHolder.txt_subject.setText(subject.get(pos));

		// A file name "m42" gives an address ending in "/m42.jpg" under the fixed host prefix.
		mHolder.img_preview.setImageUrl("http://640.media.example/" + fileName.get(pos) + ".jpg");

		// Each call sets one of the two backgrounds so a recycled row never keeps another row's
		// highlight. The version check picks the drawable setter before Jelly Bean and the
		// resource setter after it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (selectedIndex != -1 && pos == selectedIndex) {
				mHolder.lly.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.bg_sel_item_list_color));
			} else {
				mHolder.lly.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.bg_def_item_list_color));
			}
		} else {
			if (selectedIndex != -1 && pos == selectedIndex) {
				mHolder.lly.setBackgroundResource(R.color.bg_sel_item_list_color);
			} else {
				mHolder.lly.setBackgroundResource(R.color.bg_def_item_list_color);
			}
		}
		return child;
	}

	public void setSelectedIndex(int ind) {

		selectedIndex = ind;
		notifyDataSetChanged();
	}
}
