/*
 * Shows a list of languages and, once the user confirms in a dialog, stores the chosen language
 * code and closes the screen. The adapter builds row labels from two string-array resources, while
 * a clicked row's position indexes LANGUAGES, so the resource order and that array's order must
 * match. Clicking the row whose code equals the current language does nothing. Any other row opens
 * the confirmation dialog, whose right button writes the code, finishes the activity and notifies
 * UIManager.
 */
package com.talletix.mifm.lib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_util.LibInfoUtil;

public class LanguageChangeActivity extends TitleBaseActivity {

    private ListAdapter adapter;
    /**
     * The code each row stores (see showChangeLanguageDialog), row 0 following the system.
     */
    private static final String[] LANGUAGES = {"default", "zh_CN", "zh_TW", "en", "fr", "de", "ru", "uk", "pl", "nl", "es", "pt", "it"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_change);
    }

    @Override
    public void initView() {
        super.initView();
        setBackground(R.color.title_bg);
        setTitleMain("语言");
        ListView listView = findViewById(R.id.language_list);
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes LANGUAGES directly, so the list must not have more than
                // 13 rows. For example, tapping row 3 while the stored language is "en" shows no
                // dialog.
                if (!LANGUAGES[position].equals(LibInfoUtil.getLanguage())) {
                    showChangeLanguageDialog(position);
                }
            }
        });
    }

    protected void showChangeLanguageDialog(int position) {
        new RoidmiDialog(this)
                .setGravity(Gravity.CENTER)
                .setTitleText("是否确认切换语言！")
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 1 to 12 write the same code that LANGUAGES holds at that
                        // index. Row 0, and any other position, falls to default and stores
                        // "default".
                        switch (position) {
                            case 1:
                                LibInfoUtil.setLanguage("zh_CN");
                                break;
                            case 2:
                                LibInfoUtil.setLanguage("zh_TW");
                                break;
                            case 3:
                                LibInfoUtil.setLanguage("en");
                                break;
                            case 4:
                                LibInfoUtil.setLanguage("fr");
                                break;
                            case 5:
                                LibInfoUtil.setLanguage("de");
                                break;
                            case 6:
                                LibInfoUtil.setLanguage("ru");
                                break;
                            case 7:
                                LibInfoUtil.setLanguage("uk");
                                break;
                            case 8:
                                LibInfoUtil.setLanguage("pl");
                                break;
                            case 9:
                                LibInfoUtil.setLanguage("nl");
                                break;
                            case 10:
                                LibInfoUtil.setLanguage("es");
                                break;
                            case 11:
                                LibInfoUtil.setLanguage("pt");
                                break;
                            case 12:
                                LibInfoUtil.setLanguage("it");
                                break;
                            default:
                                LibInfoUtil.setLanguage("default");
                        }
                        // These run only after setLanguage, so the new code is already stored when
                        // the activity finishes and UIManager is told.
                        finishOutRight();
                        UIManager.getInstance().lifeCycleChange(0);
                    }
                }).show();
    }


    private class ListAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        /**
         * Holds the secondary label for each row, read from lang_tip; its length also fixes the
         * row count.
         */
        private final String[] tipList;
        /**
         * Holds the displayed names: index 0 comes from tipList, and the rest come from lang_list
         * shifted by one.
         */
        private final String[] langList;

        ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            tipList = getResources().getStringArray(R.array.lang_tip);
            langList = new String[tipList.length];
            // Row 0 has no lang_list entry, so its text comes from the tip array.
            langList[0] = tipList[0];
            String[] lang_list = getResources().getStringArray(R.array.lang_list);
            // lang_list must hold at most tipList.length - 1 names, or arraycopy throws. Any slot
            // it does not fill stays null.
            System.arraycopy(lang_list, 0, langList, 1, lang_list.length);
        }

        @Override
        public int getCount() {
            return langList.length;
        }

        @Override
        public String getItem(int position) {
            return langList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new row is inflated and tagged only when no recycled view is offered; otherwise
            // the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.listview_item_lang, null);
                holder.item_title = view.findViewById(R.id.lang_item_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Row 0 shows its label alone. Other rows append the tip in parentheses only when it
            // differs: a name "Deutsch" with tip "German" becomes "Deutsch(German)", while equal
            // strings show once.
            if (position == 0) {
                holder.item_title.setText(langList[position]);
            } else {
                if (!langList[position].equals(tipList[position])) {
                    holder.item_title.setText(langList[position] + "(" + tipList[position] + ")");
                } else {
                    holder.item_title.setText(langList[position]);
                }
            }


            return view;
        }
    }

    /**
     * Holds the row's TextView so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView item_title;
    }

}
