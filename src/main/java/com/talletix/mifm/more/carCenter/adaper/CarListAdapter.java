/*
 * Binds a list of CarInfo to carlist_item rows of a SwipeListView. The row whose plate text is
 * "添加新车" is drawn as an add entry without its action area. Each real car shows a "默认" label when
 * selected is 1 and a set-default button otherwise, plus a delete button. Both buttons close the
 * swiped row with turnToNormal and then pass the position to the registered listener. When no
 * listener is registered they only redraw. setList swaps the backing list by reference and
 * redraws.
 */
package com.talletix.mifm.more.carCenter.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 before the first setList.
	 */
	private List<CarInfo> lists = new ArrayList<>();
	private final SwipeListView listView;
	private final LayoutInflater mInflater;
	private DeleteClickListener mClickListener = null;
	private defaultClickListener mDefaultClickListener = null;

	public CarListAdapter(Context context, SwipeListView listView) {
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<CarInfo> list) {
		// Keeps the caller's list object itself, so later changes the caller makes appear at the
		// next redraw.
		this.lists = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public CarInfo getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// A new view is inflated only when none is recycled; its child views are cached in a
		// ViewHolder stored as the tag and reused on later binds.
		if (null == v) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.carlist_item, null);
			holder.info_title = (TextView) v.findViewById(R.id.car_plant);
			holder.info_delete = v.findViewById(R.id.info_item_D);
			holder.info_default = v.findViewById(R.id.info_item_default);
			holder.info_main = (LinearLayout) v.findViewById(R.id.info_item_main);
			holder.brand = (TextView) v.findViewById(R.id.car_set_def);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		CarInfo item = getItem(position);
		holder.info_title.setText(item.getCar_plates());
		if ("添加新车".equals(item.getCar_plates())) {
			// The add row is hidden once the list has more than three entries, which means three
			// or more real cars plus the add row.
			if (lists.size() > 3) {
				v.setVisibility(View.GONE);
			}
			holder.brand.setText("");
			holder.info_main.setVisibility(View.GONE);
		} else {
			// A recycled view may come from a hidden add row, so real car rows set visibility back
			// explicitly.
			v.setVisibility(View.VISIBLE);
			holder.info_main.setVisibility(View.VISIBLE);
			if (item.getSelected() == 1) {
				holder.info_default.setVisibility(View.GONE);
				holder.brand.setText("默认");
			} else {
				holder.brand.setText("");
				holder.info_default.setVisibility(View.VISIBLE);
			}
			holder.info_delete.setVisibility(View.VISIBLE);
			// Listeners are set again on every bind so that they capture this bind's position
			// rather than the one the recycled view last showed.
			holder.info_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDefaultClickListener != null) {
						listView.turnToNormal();
						mDefaultClickListener.onSetDefaultClick(position);
					} else {
						notifyDataSetChanged();
					}
				}
			});
			holder.info_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						listView.turnToNormal();
						mClickListener.onDeleteClick(position);
					} else {
						notifyDataSetChanged();
					}
				}
			});
		}

		return v;
	}

	private static class ViewHolder {
		TextView info_title;
		View info_delete, info_default;
		LinearLayout info_main;
		TextView brand;
	}

	public interface DeleteClickListener {
		public void onDeleteClick(int position);
	}

	public void setDeleteClickListener(DeleteClickListener listener) {
		this.mClickListener = listener;
	}

	public interface defaultClickListener {
		public void onSetDefaultClick(int position);
	}

	public void setDefaultClickListener(defaultClickListener listener) {
		this.mDefaultClickListener = listener;
	}
}
