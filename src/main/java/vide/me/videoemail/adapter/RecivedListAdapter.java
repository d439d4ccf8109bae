/*
 * Shows received messages, one row per position across parallel id, subject, file name, date and
 * sender lists. Each row shows the sender, the subject, the formatted receive date, a preview
 * requested by URL and a highlight if it is the selected row. setSelectedIndex records the
 * selection and triggers a redraw in which getView recolours each visible row. Row views are
 * reused through a Holder kept in the view tag.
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

public class RecivedListAdapter extends BaseAdapter {

	private Context mContext;
	private String sFilePath;
	private ArrayList<String> id;
	private ArrayList<String> fileName;
	private ArrayList<String> subject;
	private ArrayList<Long> dateRecive;
	private ArrayList<String> fromEmail;

	private int selectedIndex = -1;

	public class Holder {

		TextView txt_subject;
		TextView txt_fromEmail;
		TextView txt_dataSend;
		WebCachedImageView img_preview;
		RelativeLayout lly;
	}

	/**
	 * The constructor takes subject before fileName, so callers must pass the lists in this order
	 * or subjects and file names swap.
	 */
	public RecivedListAdapter(Context c, ArrayList<String> id, ArrayList<String> subject, ArrayList<String> fileName, ArrayList<Long> dateRecive, ArrayList<String> fromEmail) {
		mContext = c;

		this.id = id;
		this.fileName = fileName;
		this.subject = subject;
		this.dateRecive = dateRecive;
		this.fromEmail = fromEmail;

	}

	public int getCount() {
		return id.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The id string is parsed as the row id, and a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(id.get(position));
	}

	public View getView(final int pos, View child, ViewGroup parent) {
		Holder mHolder;
		if (child == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = layoutInflater.inflate(R.layout.recived_listview_item, null);
			mHolder = new Holder();
			mHolder.txt_fromEmail = (TextView) child.findViewById(R.id.txt_recivLV_emailFrom);
			mHolder.txt_subject = (TextView) child.findViewById(R.id.txt_recivLV_subject);
			mHolder.txt_dataSend = (TextView) child.findViewById(R.id.txt_recivLV_dataSend);
			mHolder.img_preview = (WebCachedImageView) child.findViewById(R.id.wciv_recived);
			mHolder.lly = (RelativeLayout) child.findViewById(R.id.bgr_recived_item);
			child.setTag(mHolder);
		} else {
			mHolder = (Holder) child.getTag();
		}

		// dateRecive is in epoch milliseconds and is shown with date, time, year and an
		// abbreviated month.
		String strtDT = DateUtils.formatDateTime(mContext.getApplicationContext(), dateRecive.get(pos), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
		mHolder.txt_dataSend.setText(strtDT);
		mHolder.txt_fromEmail.setText(fromEmail.get(pos));
		mHolder.txt_subject.setText(subject.get(pos));

		// The preview address is a fixed host prefix followed by the file name and ".jpg", so a
		// file name "m42" gives an address ending in "/m42.jpg".
		mHolder.img_preview.setImageUrl("http://640.media.example/" + fileName.get(pos) + ".jpg");

		// The selected or the default background is set on every call, so reused rows lose an old
		// highlight. Before Jelly Bean the color is applied as a drawable, and later versions set
		// it by resource id.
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
