/*
 * Builds one row of a voice list from a VoiceBean, with the row's look chosen by the bean's type.
 * A new voice_item layout is inflated on every call and convertView is not used, so each row
 * starts from the layout's default visibility. Type 1 shows only the plain content text. Types 2
 * to 4 show the l1 block and hide or fill different name, image and line views, and any other type
 * leaves the layout as inflated.
 */
package com.talletix.mifm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.bean.VoiceBean;
import com.talletix.mifm.lib.common_ui.adapter.AdapterBase;

public class VoiceAdapter extends AdapterBase<VoiceBean> {

    public VoiceAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        VoiceBean voiceBean = (VoiceBean) getItem(position);
        // A fresh inflate per row means no state carries over between rows, at the cost of
        // inflating and looking up views each time.
        View view = inflater.inflate(R.layout.voice_item, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView content2 = (TextView) view.findViewById(R.id.content2);
        View line = view.findViewById(R.id.line);
        LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
        TextView voicename = (TextView) view.findViewById(R.id.voicename);
        TextView voicename2 = (TextView) view.findViewById(R.id.voicename2);
        ImageView imag = (ImageView) view.findViewById(R.id.imag);
        // For type 1 the l1 block and the divider line are hidden, and the name is shown in
        // content.
        if (voiceBean.getType() == 1) {
            l1.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(voiceBean.getName());
            line.setVisibility(View.GONE);
        } else if (voiceBean.getType() == 2) {
            l1.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            voicename.setVisibility(View.VISIBLE);
            voicename.setText(voiceBean.getName());
            imag.setImageResource(voiceBean.getIma());
            line.setVisibility(View.VISIBLE);
        } else if (voiceBean.getType() == 3) {
            l1.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            voicename.setVisibility(View.GONE);
            voicename2.setText(voiceBean.getName());
            imag.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        } else if (voiceBean.getType() == 4) {
            l1.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            voicename.setVisibility(View.GONE);
            voicename2.setVisibility(View.GONE);
            content2.setText(voiceBean.getName());
            imag.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        return view;
    }
}
