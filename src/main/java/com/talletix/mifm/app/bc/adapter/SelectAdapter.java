/*
 * BaseAdapter that lists BWRBean entries for choosing a player, keeps one selected bean, and
 * offers a delete callback on each row. setData replaces the whole list, and setSelectItem records
 * the choice and redraws. getView fills one inflated row that holds two blocks, a choose block and
 * a recommend block. A recommended first item may show either block or hide both, and every other
 * row shows the choose block, highlighted when it equals the selection. isGuide picks which of two
 * dividers is visible.
 */
package com.talletix.mifm.app.bc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.database.bean.BWRBean;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

    public static class ViewHolder {
        ImageView app_icon2;
        TextView item_tv;
        TextView play_txt;
        ImageView item_img;
        View item_choose;
        ImageView app_icon;
        public TextView app_name;
        TextView play_txt2;
        ImageView app_state;
        View item_recommend;
        public View line;
        View line_guide;
        View info_delete;

        ViewHolder(View view) {
            this.app_icon2 = view.findViewById(R.id.app_icon2);
            this.item_tv = view.findViewById(R.id.select_item_tv);
            this.play_txt = view.findViewById(R.id.play_txt);
            this.item_img = view.findViewById(R.id.select_item_img);
            this.item_choose = view.findViewById(R.id.choose_app);

            this.app_icon = view.findViewById(R.id.app_icon);
            this.app_name = view.findViewById(R.id.app_name);
            this.play_txt2 = view.findViewById(R.id.play_txt2);
            this.app_state = view.findViewById(R.id.app_state);
            this.item_recommend = view.findViewById(R.id.recommend_app);

            this.line = view.findViewById(R.id.line);
            this.line_guide = view.findViewById(R.id.line_guide);
            this.info_delete = view.findViewById(R.id.info_item_D);
        }
    }

    private final LayoutInflater mInflater;
    /**
     * The adapter keeps its own list: setData copies the references in, so later changes to the
     * caller's list do not show until setData runs again.
     */
    private final List<BWRBean> lists = new ArrayList<>();
    private final Context mContext;
    /**
     * Matched with equals in getView, so an equal bean counts as selected even if it is a
     * different instance.
     */
    private BWRBean selectItem;
    private boolean isGuide = false;
    private DeleteClickListener mClickListener = null;

    public SelectAdapter(Context context, boolean guide) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        isGuide = guide;
    }

    public void setData(List<BWRBean> bwrCQBeans) {
        lists.clear();
        lists.addAll(bwrCQBeans);
        // Invalidated rather than changed, so the list view treats the old data as no longer
        // available.
        notifyDataSetInvalidated();
    }

    public void setSelectItem(BWRBean bean) {
        selectItem = bean;
        notifyDataSetChanged();
    }

    public BWRBean getSelectItem() {
        return selectItem;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public BWRBean getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_select, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BWRBean bean = getItem(position);
        // play_txt starts with the state number as text; the selected and installed-recommended
        // branches overwrite it with a string resource.
        holder.play_txt.setText(bean.getState() + "");
        // Example: item 0 is recommended, the language is "zh" and the app is installed, so the
        // choose block shows a default or recommend label. If the language is "en" or the bean is
        // empty, both blocks are hidden.
        if (position == 0 && bean.isRecommend()) {
            String languageType = PhoneState.getLanguage(mContext.getResources());
            if (bean.isEmpty() || !"zh".equalsIgnoreCase(languageType)) {
                holder.item_choose.setVisibility(View.GONE);
                holder.item_recommend.setVisibility(View.GONE);
            } else {
                if (bean.isInstalled()) {
                    holder.item_choose.setVisibility(View.VISIBLE);
                    holder.item_recommend.setVisibility(View.GONE);
                    holder.app_icon2.setImageDrawable(bean.getIconDrawable());
                    holder.item_tv.setText(getName(bean.getName()));
                    // Unlike ordinary rows, the installed recommended row keeps text size 14
                    // whether or not it is selected.
                    holder.item_tv.setTextSize(14);
                    holder.play_txt.setVisibility(View.VISIBLE);
                    if (selectItem != null && selectItem.equals(bean)) {
                        holder.item_img.setImageResource(R.drawable.defalut_player_select_press);
                        holder.item_img.setContentDescription(mContext.getString(R.string.des_checked));
                        holder.play_txt.setText(R.string.music_default);
                    } else {
                        holder.item_img.setImageResource(R.drawable.defalut_player_select_normal);
                        holder.item_img.setContentDescription(mContext.getString(R.string.des_unchecked));
                        holder.play_txt.setText(R.string.music_recommend);
                    }
                } else {
                    holder.item_choose.setVisibility(View.GONE);
                    holder.item_recommend.setVisibility(View.VISIBLE);
                    // The icon is read from a PNG named after the package under the base path.
                    // decodeFile returns null if the file is missing or cannot be decoded, and the
                    // ImageView is then cleared.
                    String path = FileUtil.getBasePath() + "Player_Icon/" + bean.getPackageName() + ".png";
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    holder.app_icon.setImageBitmap(bitmap);
                    holder.app_name.setText(getName(bean.getName()));
                    holder.play_txt2.setText(R.string.music_download);
                    holder.app_state.setImageResource(R.drawable.btn_download_s);
                }
            }
        } else {
            holder.item_choose.setVisibility(View.VISIBLE);
            holder.item_recommend.setVisibility(View.GONE);
            holder.app_icon2.setImageDrawable(bean.getIconDrawable());
            holder.item_tv.setText(getName(bean.getName()));
            // Selected rows get text size 14 and a visible "default" label, while the rest drop to
            // 12 and hide play_txt.
            if (selectItem != null && selectItem.equals(getItem(position))) {
                holder.item_tv.setTextSize(14);
                holder.play_txt.setVisibility(View.VISIBLE);
                holder.play_txt.setText(R.string.music_default);
                holder.item_img.setImageResource(R.drawable.defalut_player_select_press);
                holder.item_img.setContentDescription(mContext.getString(R.string.des_checked));
            } else {
                holder.item_tv.setTextSize(12);
                holder.item_img.setImageResource(R.drawable.defalut_player_select_normal);
                holder.item_img.setContentDescription(mContext.getString(R.string.des_unchecked));
                holder.play_txt.setVisibility(View.GONE);
            }
        }

        // -----------------控制渲染view状态-----------------

        if (isGuide) {
            holder.line.setVisibility(View.GONE);
            holder.line_guide.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
            holder.line_guide.setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind, so the captured position always matches the item
        // a recycled row now shows.
        holder.info_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onDeleteClick(position);
                } else {
                    // With no listener registered, a delete tap only shows a failure toast.
                    ToastManager.getInstance().show(mContext, mContext.getString(R.string.delete_fail));
                }
            }
        });

        return convertView;
    }

    /**
     * Receives the list position of the tapped row. The adapter does not remove the item itself,
     * so the caller must update the data through setData.
     */
    public interface DeleteClickListener {
        void onDeleteClick(int position);
    }

    public void setDeleteClickListener(DeleteClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Removes each occurrence of both recommend marker strings, then trims. For example, "Player"
     * followed by recommend_1 and a space becomes "Player". name must be non-null, or contains
     * throws.
     */
    private String getName(String name) {
        if (name.contains(mContext.getString(R.string.recommend_1))) {
            name = name.replace(mContext.getString(R.string.recommend_1), "");
        }
        if (name.contains(mContext.getString(R.string.recommend_2))) {
            name = name.replace(mContext.getString(R.string.recommend_2), "");
        }
        return name.trim();
    }
}
