/*
 * Renders one list row per FilterBean: getExView inflates the filter item layout, fills the name,
 * number and in-use marker from the bean at the given position, and returns the new view. The
 * Activity is kept only to read string resources.
 */
package com.talletix.mifm.app.carpurifier_pro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;
import com.talletix.mifm.lib.common_ui.adapter.AdapterBase;

public class CarPurifierProFilterAdapter<T> extends AdapterBase<T> {


    private final Activity activity;

    public CarPurifierProFilterAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View getExView(int 위치, View 컨버트뷰, ViewGroup 부모, LayoutInflater 인플레이터) {
        // A fresh row is inflated on every call, and the recycled view argument is never read.
        View layout = 인플레이터.inflate(R.layout.activity_carpurifier_pro_filter_item, null);
        // Items must be FilterBean instances whatever T is, or this cast throws
        // ClassCastException.
        FilterBean filterBean= (FilterBean) getItem(위치);
        TextView name = (TextView) layout.findViewById(R.id.name);
        TextView number =  (TextView) layout.findViewById(R.id.number);
        TextView userNow =  (TextView)layout.findViewById(R.id.userNow);
        // Default label that types 1, 2 and 3 overwrite below, so any other type, such as 0, shows
        // the regular version text.
        name.setText(activity.getString(R.string.regular_version));
        number.setText(filterBean.getNumber());
        if(filterBean.getIsUse()==1){
            userNow.setVisibility(View.VISIBLE);
        }else{
            userNow.setVisibility(View.GONE);
        }
        switch (filterBean.getFilterType()){
            case 1:
                name.setText(R.string.filter_type1);
                break;
            case 2:
                name.setText(R.string.filter_type2);
                break;
            case 3:
                name.setText(R.string.filter_type3);
                break;
        }

        return layout;
    }


}
