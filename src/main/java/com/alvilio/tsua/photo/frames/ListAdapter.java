/*
 * Supplies thumbnail image views for a list or grid, resolving drawable ids by name once at
 * construction. Type 0 uses frame_1 to frame_N, and any other type uses filter_0 to filter_(N-1).
 * Views are reused through a tag-held ViewHolder.
 */
package com.alvilio.tsua.photo.frames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ListAdapter extends BaseAdapter{
	private Context mContext;
	private Integer[] mThumbIds = {};
	public ListAdapter(Context c, int numOfItems, int type) {
		mContext = c;
		mThumbIds = new Integer[numOfItems];
		for(int i = 0; i < mThumbIds.length; i++)
		{
			// getIdentifier returns 0 when no drawable has that name; for example, 3 items of type
			// 0 resolve frame_1, frame_2 and frame_3.
			if(type == 0) mThumbIds[i] = mContext.getResources().getIdentifier("frame_"+String.valueOf(i+1), "drawable", mContext.getPackageName());
			else mThumbIds[i] = mContext.getResources().getIdentifier("filter_"+String.valueOf(i), "drawable", mContext.getPackageName());
		}
	}

	public int getCount() {
		return mThumbIds.length;
	}

	/**
	 * Items are just their positions; callers use the position to know which frame or filter was
	 * picked.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder
	{
		public ImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final ViewHolder holder;

		if (view == null) {
			view = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null, true);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.sticker_thumb);
			holder.image.setImageResource(mThumbIds[position]);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Runs for both new and recycled rows, so a reused view always shows this position's
		// thumbnail.
		holder.image.setImageResource(mThumbIds[position]);

		return view;
	}
}
