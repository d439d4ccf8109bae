/*
 * Lists recorded clips from parallel lists indexed by row position. Each row shows the formatted
 * record date, the record time text, a preview read from local storage and a background marking
 * one selected row. setSelectedIndex stores that row and asks the list to redraw, and getView
 * checks it for each visible row.
 */
package vide.me.videoemail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import vide.me.videoemail.R;

public class ListViewAdapter extends BaseAdapter {

	private Context mContext;
	private String sFilePath;
	private ArrayList<String> id;
	private ArrayList<String> file;
	private ArrayList<String> fileName;
	private ArrayList<String> recordTime;
	private ArrayList<Long> dateRecord;

	/**
	 * -1 means no row is selected, so each row gets the default background until setSelectedIndex
	 * is called.
	 */
	private int selectedIndex = -1;

	public class Holder {

		TextView txt_recordTime;
		TextView txt_dateRecord;
		ImageView img_preview;
		RelativeLayout lly;
	}

	public ListViewAdapter(Context c, ArrayList<String> id, ArrayList<String> file, ArrayList<String> fileName, ArrayList<Long> dateRecord, ArrayList<String> recordTime) {
		mContext = c;

		this.id = id;
		this.file = file;
		this.fileName = fileName;
		this.dateRecord = dateRecord;
		this.recordTime = recordTime;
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
		// A null child means there is no view to recycle, so the row is inflated and its subviews
		// are looked up once, then cached in the tag for later calls.
		if (child == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = layoutInflater.inflate(R.layout.flicks_listview_item, null);
			mHolder = new Holder();
			mHolder.txt_dateRecord = (TextView) child.findViewById(R.id.flicks_tv_date);
			mHolder.txt_recordTime = (TextView) child.findViewById(R.id.flicks_tv_time);
			mHolder.img_preview = (ImageView) child.findViewById(R.id.flicks_iv_preview);
			mHolder.lly = (RelativeLayout) child.findViewById(R.id.bgr_item);
			child.setTag(mHolder);
		} else {
			mHolder = (Holder) child.getTag();
		}

		// dateRecord holds epoch milliseconds, shown with date, time, year and an abbreviated
		// month name.
		String strtDT = DateUtils.formatDateTime(mContext.getApplicationContext(), dateRecord.get(pos), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
		mHolder.txt_dateRecord.setText(strtDT);
		mHolder.txt_recordTime.setText(recordTime.get(pos));
		try {
			// The preview path is the file name plus ".jpg", so an entry "/clips/a1" reads
			// "/clips/a1.jpg".
			FileInputStream in = new FileInputStream(fileName.get(pos) + ".jpg");
			BufferedInputStream buf = new BufferedInputStream(in);
			Bitmap bMap = BitmapFactory.decodeStream(buf);
			mHolder.img_preview.setImageBitmap(bMap);
			if (in != null) {
				in.close();
			}
			if (buf != null) {
				buf.close();
			}
		} catch (Exception e) {
			// Any failure, such as a missing preview file, clears the image so a recycled row does
			// not keep the previous row's picture.
			mHolder.img_preview.setImageBitmap(null);
		}
		// Each call sets a background, not only on the selected row, so a reused view drops a
		// stale highlight. Before Jelly Bean the color is loaded as a drawable, and later versions
		// set it by resource id.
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
