/*
 * Builds a configurable modal dialog from a fixed layout whose sections (title, message, custom
 * view, text input, list, one or two buttons) stay hidden until a setter asks for them. Callers
 * chain setters, each storing a value and returning the same dialog, before the dialog is first
 * created. onCreate then reads the stored values once, sizes and animates the window according to
 * gravity, and reveals and wires each requested section. The isCreate flag lets that build run a
 * single time, so most setters have no visible effect afterwards; the title and input setters also
 * push their value into views that already exist. Button and list callbacks report back through
 * the standard DialogInterface click listener, passing the dialog itself.
 */
package com.talletix.mifm.lib.common_ui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talletix.mifm.lib.common_ui.R;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.widget.CHListView;
import com.talletix.mifm.lib.common_ui.util.DimensionUtil;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.StringUtil;

public class RoidmiDialog extends Dialog {

    /**
     * Set on the first build, so a later framework call or a setView call does not inflate the
     * layout, wire listeners or add views a second time.
     */
    private boolean isCreate = false;
    /**
     * True once setView supplied the content; the build then sizes the window but skips every
     * built-in section, because those view ids belong to the default layout.
     */
    private boolean isNewView = false;
    private boolean canDismiss = true;
    private boolean autoDismiss = true;
    private int gravity = Gravity.BOTTOM;
    /**
     * -1 means no animation style was chosen, and the build then picks the one matching the
     * gravity.
     */
    private int animations = -1;
    private int mStartY = 0;
    /**
     * Applied only to the inflated default layout, never to a view passed to setView.
     */
    private int mBackgroundColor = Color.parseColor("#f5ffffff");
    private View mRootView;

    private CharSequence titleStr;
    private TextView title;
    /**
     * Colors here and in the fields below are applied only when negative. An ARGB int with the top
     * alpha bit set, such as 0xFF333333, is negative in Java, while the default 0 keeps the
     * layout's own color. A color with alpha below 0x80 is non-negative and is therefore ignored.
     */
    private int titleColor = 0;
    /**
     * -1 keeps the layout's text size; any positive value is applied in sp.
     */
    private float titleSize = -1;

    private String msgStr;
    private int msgGravity = Gravity.CENTER;
    private int msgColor = 0;
    private float msgSize = -1;

    private View msgView;

    /**
     * Once any button setter runs, exactly one of these flags is true, because each setter calls
     * showButtonOne or showButtonTow and that call clears the other flag; the last call wins.
     */
    private boolean showButtonOne = false;
    private boolean showButtonTow = false;
    private String leftStr;
    private String rightStr;
    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;
    private int leftColor = 0;
    private int rightColor = 0;

    private String[] items;
    private int maxShowItems = 0;
    /**
     * -1 means nothing is preselected. Any other value also makes each item click move the
     * built-in adapter's selection.
     */
    private int selectPosition = -1;
    /**
     * Top padding of the list area, applied only when gravity is BOTTOM.
     */
    private int listPaddingTop = (int) DimensionUtil.dp2px(10);
    private ListAdapter listAdapter;
    private DialogInterface.OnClickListener itemListener;

    // Rejects single-space input
    private final InputFilter inhibitInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning an empty string drops incoming text equal to a single space. Returning
            // null accepts the change unaltered, so longer text that contains spaces is kept.
            if (source.equals(" ")) return "";
            return null;
        }
    };
    /**
     * Turned on by every input setter, so setting only a hint or a maximum length is enough to
     * show the input box.
     */
    private boolean usEdit = false;
    private EditText dialogEdit;
    private String editText;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * A value of 0 or less means no length limit, and only the space filter is installed.
     */
    private int editMaxLength = 0;
    private int editGravity = Gravity.START;
    private String editHint;

    /**
     * Lets the anonymous listeners below pass this dialog as the DialogInterface argument, where a
     * bare this would refer to the listener object itself.
     */
    private final RoidmiDialog mDialog = this;

    public RoidmiDialog(Context context) {
        super(context, R.style.Roidmi_AlertDialog);
    }

    public RoidmiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delegates to the public build so the same code runs whether the framework creates the
        // dialog or setView forces the build.
        onCreate();
    }

    public void onCreate() {
        if (isCreate) return;
        isCreate = true;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(gravity);
        // A view from setView is used as it is; only the default layout gets the background color.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert, null);
            mRootView.setBackgroundColor(mBackgroundColor);
        }
        getWindow().setContentView(mRootView);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Gravity decides the window width, the default enter and exit animation and the window
        // flags. TOP and BOTTOM span the full width. For TOP, when TitleBarUtil.queryMIUI returns
        // true, the status bar is made translucent and the root view is padded to clear it.
        switch (gravity) {
            case Gravity.TOP: {
                if (animations == -1) animations = R.style.Dialog_Anim_Top;
                if (TitleBarUtil.queryMIUI()) {
                    TitleBarUtil.enableTranslucentStatus(getWindow());
                    TitleBarUtil.setTitleBarPadding(mRootView);
                }
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            break;
            case Gravity.BOTTOM: {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (animations == -1) animations = R.style.Dialog_Anim_Bottom;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            break;
            case Gravity.CENTER:
            default: {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (animations == -1) animations = R.style.Dialog_Anim_Center;
                // Centered dialogs keep 47dp of total side margin. For example, if 47dp converts
                // to 141 px on a 1080 px wide screen, the window is 939 px wide. A reported width
                // of 0 or less leaves the theme's width in place.
                int width = DisplayUtil.getScreenWidth();
                if (width > 0) {
                    params.width = (int) (width - DimensionUtil.dp2px(47f));
                }
            }
            break;
        }
        // mStartY shifts the window along y, measured from the edge that its gravity places it
        // against.
        params.y = mStartY;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(animations);
        // Both cancel paths follow canDismiss, which is read only here, so it must be set before
        // the first build.
        setCancelable(canDismiss);
        setCanceledOnTouchOutside(canDismiss);

        // A custom root view has none of the default section ids, so the build ends here.
        if (isNewView) return;

        // The title view is looked up only when there is title text. Otherwise title stays null,
        // and later title setters change nothing on screen.
        if (titleStr != null && !StringUtil.isEmpty(titleStr.toString())) {
            title = (TextView) mRootView.findViewById(R.id.dialog_title);
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
            if (titleColor < 0) title.setTextColor(titleColor);
            if (titleSize > 0) title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        }
        if (!StringUtil.isEmpty(msgStr)) {
            TextView messageText = (TextView) mRootView.findViewById(R.id.dialog_message);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(msgStr);
            messageText.setGravity(msgGravity);
            if (msgColor < 0) messageText.setTextColor(msgColor);
            if (msgSize > 0) messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, msgSize);
        }
        // The custom view goes into a frame panel between the message and the input box, and it is
        // shown whether or not a message exists.
        if (msgView != null) {
            FrameLayout viewPanel = findViewById(R.id.dialog_view);
            viewPanel.setVisibility(View.VISIBLE);
            viewPanel.addView(msgView);
        }

        if (usEdit) {
            findViewById(R.id.dialog_edit_layout).setVisibility(View.VISIBLE);
            dialogEdit = findViewById(R.id.dialog_edit);
            dialogEdit.setGravity(editGravity);
            dialogEdit.setInputType(inputType);
            // The space filter is included in both branches because setFilters replaces the whole
            // filter list.
            if (editMaxLength > 0) {
                dialogEdit.setFilters(new InputFilter[]{inhibitInputFilter, new InputFilter.LengthFilter(editMaxLength)});
            } else {
                dialogEdit.setFilters(new InputFilter[]{inhibitInputFilter});
            }

            final View editClear = findViewById(R.id.dialog_edit_clear);
            editClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEdit.setText("");
                }
            });

            // This watcher is added before the initial text is set below, so prefilled text
            // already triggers it and shows the clear button.
            dialogEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        editClear.setVisibility(View.GONE);
                    } else {
                        editClear.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            if (!StringUtil.isEmpty(editText)) {
                dialogEdit.setText(editText);
                // Places the cursor after the prefilled text so that typing appends to it.
                dialogEdit.setSelection(dialogEdit.getText().length());
            }
            if (!StringUtil.isEmpty(editHint)) {
                dialogEdit.setHint(editHint);
            }
        }

        // Either an adapter or a non-empty items array shows the list. When both are given, the
        // items array wins, because a new DialogListAdapter replaces listAdapter.
        if (listAdapter != null || (items != null && items.length > 0)) {
            View layout = findViewById(R.id.dialog_list_layout);
            layout.setVisibility(View.VISIBLE);
            // The header style follows gravity: TOP shows a header with a close button that
            // dismisses the dialog, BOTTOM pads the list and shows a top divider line, and other
            // gravities add nothing.
            switch (gravity) {
                case Gravity.TOP: {
                    findViewById(R.id.dialog_list_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.dialog_menu_close)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                }
                break;
                case Gravity.BOTTOM: {
                    layout.setPadding(0, listPaddingTop, 0, 0);
                    findViewById(R.id.dialog_list_top_line).setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
            CHListView listView = findViewById(R.id.dialog_listview);
            if (items != null && items.length > 0) {
                DialogListAdapter adapter = new DialogListAdapter(getContext(), items, gravity);
                adapter.initSelectPosition(selectPosition);
                listAdapter = adapter;
            }
            listView.setMaxShowItems(maxShowItems);
            // For example, with maxShowItems 5 and 8 entries, the bottom divider line is shown;
            // with 5 entries, or with maxShowItems 0, it stays hidden.
            if (maxShowItems > 0 && listAdapter.getCount() > maxShowItems) {
                findViewById(R.id.dialog_list_buttom_line).setVisibility(View.VISIBLE);
            }
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection moves only in selection mode and only with the built-in
                    // adapter. An item click never dismisses the dialog, so the listener must
                    // dismiss it when needed.
                    if (selectPosition != -1 && listAdapter instanceof DialogListAdapter) {
                        ((DialogListAdapter) listAdapter).setSelectPosition(position);
                    }
                    if (itemListener != null) {
                        itemListener.onClick(mDialog, position);
                    }
                }
            });
        }

        // In the two-button row, the left button reports which 0 and the right button reports
        // which 1.
        if (showButtonTow) {
            findViewById(R.id.dialog_button2).setVisibility(View.VISIBLE);
            TextView btn1 = (TextView) mRootView.findViewById(R.id.dialog_button_left);
            TextView btn2 = (TextView) mRootView.findViewById(R.id.dialog_button_right);
            if (!StringUtil.isEmpty(leftStr)) btn1.setText(leftStr);
            if (!StringUtil.isEmpty(rightStr)) btn2.setText(rightStr);
            if (leftColor < 0) btn1.setTextColor(leftColor);
            if (rightColor < 0) btn2.setTextColor(rightColor);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftListener != null) {
                        // When a listener is set, the dialog closes first, unless canDismiss or
                        // autoDismiss is false, and then the callback runs. Without a listener,
                        // the click always dismisses the dialog, even when canDismiss is false.
                        if (canDismiss && autoDismiss) dismiss();
                        leftListener.onClick(mDialog, 0);
                    } else {
                        dismiss();
                    }
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightListener != null) {
                        if (canDismiss && autoDismiss) dismiss();
                        rightListener.onClick(mDialog, 1);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        // The single button reuses leftStr, leftColor and leftListener, the same values as the
        // left button of the two-button row, and reports which 0.
        if (showButtonOne) {
            TextView btn1 = (TextView) mRootView.findViewById(R.id.dialog_button1);
            btn1.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(leftStr)) btn1.setText(leftStr);
            if (leftColor < 0) btn1.setTextColor(leftColor);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftListener != null) {
                        if (canDismiss && autoDismiss) dismiss();
                        leftListener.onClick(mDialog, 0);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Replaces the content with v and builds the window at once. Because isNewView is set, no
     * built-in sections are shown, and v must carry all of its own content. This has effect only
     * before the first build, because the isCreate guard makes later builds return at once.
     */
    public void setView(View v) {
        this.mRootView = v;
        isNewView = true;
        onCreate();
    }

    public RoidmiDialog setAnimations(int id) {
        animations = id;
        return mDialog;
    }

    public RoidmiDialog setCanDismiss(boolean v) {
        canDismiss = v;
        return mDialog;
    }

    public RoidmiDialog setAutoDismiss(boolean v) {
        autoDismiss = v;
        return mDialog;
    }

    public RoidmiDialog setBackGroundColor(int color) {
        mBackgroundColor = color;
        return mDialog;
    }

    /**
     * Read only at build time for window placement, the default animation and the list header
     * style, so it must be set before the dialog is shown.
     */
    public RoidmiDialog setGravity(int gravity) {
        this.gravity = gravity;
        return mDialog;
    }

    public RoidmiDialog setStartY(int y) {
        mStartY = y;
        return mDialog;
    }

    public RoidmiDialog setTitleText(int resId) {
        setTitleText(getContext().getString(resId));
        return mDialog;
    }

    public RoidmiDialog setTitleText(CharSequence text) {
        titleStr = text;
        // Updates the visible title only if a title was shown at build time.
        if (title != null) title.setText(text);
        return mDialog;
    }

    public RoidmiDialog setTitleColor(int color) {
        titleColor = color;
        // Follows the same negative-only color rule as the build.
        if (title != null && titleColor < 0) title.setTextColor(titleColor);
        return mDialog;
    }

    public RoidmiDialog setTitleSize(float size) {
        titleSize = size;
        if (title != null && titleSize > 0)
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        return mDialog;
    }

    public RoidmiDialog setMessage(int resId) {
        setMessage(getContext().getString(resId));
        return mDialog;
    }

    /**
     * Only stores the text. A message set after the build is not displayed.
     */
    public RoidmiDialog setMessage(String text) {
        msgStr = text;
        return mDialog;
    }

    public RoidmiDialog setMessageGravity(int gravity) {
        msgGravity = gravity;
        return mDialog;
    }

    public RoidmiDialog setMessageColor(int color) {
        msgColor = color;
        return mDialog;
    }

    public RoidmiDialog setMessageSize(float size) {
        msgSize = size;
        return mDialog;
    }

    public RoidmiDialog setMsgView(View view) {
        msgView = view;
        return mDialog;
    }

    /**
     * Switches to single-button mode and turns off two-button mode. Each single-button setter
     * below calls this method.
     */
    public RoidmiDialog showButtonOne() {
        showButtonOne = true;
        showButtonTow = false;
        return mDialog;
    }

    public RoidmiDialog setButton(int resId) {
        setButton(getContext().getString(resId));
        return mDialog;
    }

    public RoidmiDialog setButton(String text) {
        showButtonOne();
        leftStr = text;
        return mDialog;
    }

    public RoidmiDialog setButtonColor(int color) {
        showButtonOne();
        leftColor = color;
        return mDialog;
    }

    public RoidmiDialog setButtonListener(DialogInterface.OnClickListener l) {
        showButtonOne();
        leftListener = l;
        return mDialog;
    }

    /**
     * Switches to two-button mode and turns off single-button mode. Each left or right setter
     * below calls this method.
     */
    public RoidmiDialog showButtonTow() {
        showButtonOne = false;
        showButtonTow = true;
        return mDialog;
    }

    public RoidmiDialog setLeft(int resId) {
        setLeft(getContext().getString(resId));
        return mDialog;
    }

    public RoidmiDialog setLeft(String text) {
        showButtonTow();
        leftStr = text;
        return mDialog;
    }

    public RoidmiDialog setLeftColor(int color) {
        showButtonTow();
        leftColor = color;
        return mDialog;
    }

    public RoidmiDialog setLeftListener(DialogInterface.OnClickListener l) {
        showButtonTow();
        leftListener = l;
        return mDialog;
    }

    public RoidmiDialog setRight(int resId) {
        setRight(getContext().getString(resId));
        return mDialog;
    }

    public RoidmiDialog setRight(String text) {
        showButtonTow();
        rightStr = text;
        return mDialog;
    }

    public RoidmiDialog setRightColor(int color) {
        showButtonTow();
        rightColor = color;
        return mDialog;
    }

    public RoidmiDialog setRightListener(DialogInterface.OnClickListener l) {
        showButtonTow();
        rightListener = l;
        return mDialog;
    }

    public RoidmiDialog setMaxShowItems(int size) {
        maxShowItems = size;
        return mDialog;
    }

    public RoidmiDialog setListPaddingTop(int listPaddingTop) {
        this.listPaddingTop = listPaddingTop;
        return mDialog;
    }

    public RoidmiDialog setItems(String[] items, DialogInterface.OnClickListener l) {
        return setItems(items, -1, l);
    }

    /**
     * Preselects the first entry equal to selectItem. If no entry matches, including when
     * selectItem is null, nothing is stored, so neither the items nor the listener are set.
     */
    public RoidmiDialog setItems(String[] items, String selectItem, DialogInterface.OnClickListener l) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(selectItem)) {
                setItems(items, i, l);
                break;
            }
        }
        return mDialog;
    }

    public RoidmiDialog setItems(String[] items, int selectPosition, DialogInterface.OnClickListener l) {
        this.items = items;
        this.selectPosition = selectPosition;
        itemListener = l;
        return mDialog;
    }

    /**
     * A custom adapter receives only click callbacks; selection tracking applies only to
     * DialogListAdapter.
     */
    public RoidmiDialog setAdapter(ListAdapter adapter, DialogInterface.OnClickListener l) {
        listAdapter = adapter;
        itemListener = l;
        return mDialog;
    }

    public RoidmiDialog setUsEdit() {
        usEdit = true;
        return mDialog;
    }

    public RoidmiDialog setEditGravity(int g) {
        usEdit = true;
        editGravity = g;
        if (dialogEdit != null) dialogEdit.setGravity(g);
        return mDialog;
    }

    public RoidmiDialog setEdit(int resId) {
        return setEdit(getContext().getString(resId));
    }

    public RoidmiDialog setEdit(String text) {
        usEdit = true;
        editText = text;
        if (dialogEdit != null) {
            dialogEdit.setText(text);
            // Moves the cursor to the end only when there is text, because an empty field needs no
            // cursor placement.
            if (!StringUtil.isEmpty(editText)) {
                dialogEdit.setSelection(dialogEdit.getText().length());
            }
        }
        return mDialog;
    }

    public RoidmiDialog setEditHint(int resId) {
        return setEditHint(getContext().getString(resId));
    }

    public RoidmiDialog setEditHint(String text) {
        usEdit = true;
        editHint = text;
        if (dialogEdit != null) dialogEdit.setHint(text);
        return mDialog;
    }

    public RoidmiDialog setInputType(int inputType) {
        usEdit = true;
        this.inputType = inputType;
        if (dialogEdit != null) dialogEdit.setInputType(inputType);
        return mDialog;
    }

    public RoidmiDialog setEditMaxLength(int maxLength) {
        usEdit = true;
        editMaxLength = maxLength;
        if (dialogEdit != null) {
            // The space filter is rebuilt alongside the length filter here, as in the build,
            // because setFilters replaces the whole filter list.
            if (maxLength > 0) {
                dialogEdit.setFilters(new InputFilter[]{inhibitInputFilter, new InputFilter.LengthFilter(editMaxLength)});
            } else {
                dialogEdit.setFilters(new InputFilter[]{inhibitInputFilter});
            }
        }
        return mDialog;
    }

    /**
     * Returns an empty string before the build, or when no input box was requested.
     */
    public String getEditValue() {
        if (dialogEdit == null) return "";
        return dialogEdit.getText().toString();
    }

}
