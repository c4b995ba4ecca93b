/*
 * Shows details of one filter cartridge passed in the intent: its number, name and icon, remaining
 * percentage and first-use date, plus two pie charts in a ViewPager. The charts show the fan-speed
 * time distribution and the air-quality distribution. If the bean's isUse is 1, live values come
 * from DeviceInfo; otherwise the bean's stored values are used. Bluetooth data events and onResume
 * refresh the text. When the shown cartridge matches the device's current filter, a date picker
 * lets the user send a new first-use time through PluginBluetoothManager. initView must set
 * speeds, pms and the distribution lists before initViewPager, which in turn fills the colour
 * arrays before initChart reads them.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.BluetoothProtocol;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarPurifierProFilterDetailActivity extends PluginTitleBaseActivity implements OnChartValueSelectedListener {

    private FilterBean filterBean;
    private TextView filterTime, filterName, filterNumber, filterFirstTime;
    private TextView lastFilterTime;
    private View filterIcon;
    /**
     * One-shot flag so the icon resize in the global layout listener runs only once, even though
     * the listener stays registered.
     */
    private boolean isGlobalLayout = true;
    private ImageView p1, p2;
    private List<Integer> timeFilterDis, pmFilterDis;
    /**
     * Index i of colorListFan, speeds, colorListPm and pms lines up with index i of timeFilterDis
     * or pmFilterDis in setData. The four fan entries run from too-high to low, and the three air
     * entries from bad to good.
     */
    private int[] colorListFan, colorListPm;
    String[] speeds;
    String[] pms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpurifier_pro_filter_detail);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFirstUserTime();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.min_bg_good);
        setTitleMain(R.string.Filtercartridge);
        speeds = new String[]{
                getString(R.string.fan_tooHight),
                getString(R.string.fan_high),
                getString(R.string.fan_Medium),
                getString(R.string.fan_Low)
        };
        pms = new String[]{
                getString(R.string.air_bad),
                getString(R.string.air_commonly),
                getString(R.string.air_good)
        };
        // Everything below depends on this extra "filter"; its two distribution strings are parsed
        // into integer lists with StringUtil.stringToArray.
        filterBean = (FilterBean) getIntent().getSerializableExtra("filter");
        timeFilterDis = StringUtil.stringToArray(filterBean.getTimeFilterDis());
        pmFilterDis = StringUtil.stringToArray(filterBean.getPmFilterDis());
        filterName = findViewById(R.id.now_title);
        p1 = findViewById(R.id.p1);
        p2 = findViewById(R.id.p2);
        filterIcon = findViewById(R.id.filter_now_icon);
        filterTime = findViewById(R.id.time);
        filterNumber = findViewById(R.id.filterNumber);
        filterFirstTime = findViewById(R.id.filterFirstTime);
        lastFilterTime = findViewById(R.id.filter_now_time_remaining);
        updateFilterInfo();
        initViewPager();
        findViewById(R.id.filter_time).setOnClickListener(this);
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isGlobalLayout) {
                    isGlobalLayout = false;
                    int width = DisplayUtil.getScreenWidth();
                    ViewGroup.LayoutParams layoutParams = filterIcon.getLayoutParams();
                    // Icon width is 70% of the screen, and height is 0.412 of that width. For
                    // example, a 1080 px screen gives 756 by 311.
                    layoutParams.width = (int) (width * 0.7);
                    layoutParams.height = (int) (layoutParams.width * 0.412);
                    filterIcon.requestLayout();
                }
            }
        });
    }

    private void updateFilterInfo() {
        String time = null;
        // With isUse 1, the remaining value comes from DeviceInfo, where -1 shows "--". Otherwise
        // the bean's own lastTime is used, again with -1 showing "--".
        if (filterBean.getIsUse() == 1) {
            time = "--";
            if (DeviceInfo.getInstance().getRemainingTime() != -1) {
                time = "" + DeviceInfo.getInstance().getRemainingTime();
            }
            if (filterBean != null) {
                if (!StringUtil.isEmpty(filterBean.getNumber())) {
                    filterNumber.setText(filterBean.getNumber());
                }
                if (DeviceInfo.getInstance().getFilterType() != 0) {
                    updateFilterName(DeviceInfo.getInstance().getFilterType());
                }
            }
            updateFirstUserTime();
        } else {
            if (filterBean != null) {
                time = "--";
                if (filterBean.getLastTime() != -1) {
                    time = "" + filterBean.getLastTime();
                }
                if (!StringUtil.isEmpty(filterBean.getNumber())) {
                    filterNumber.setText(filterBean.getNumber());
                }
                updateFirstUserTime();
                if (filterBean.getFilterType() != 0) {
                    updateFilterName(filterBean.getFilterType());
                }
            }
        }
        if (time != null) {
            // A percent sign is appended and only that last character is set to 13 dip. For
            // example, 45 becomes "45%" with the span on index 2 to 3.
            String strip = time + "%";
            SpannableStringBuilder span = new SpannableStringBuilder(strip);
            span.setSpan(new AbsoluteSizeSpan(13, true), strip.length() - 1, strip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastFilterTime.setText(span);
        }
    }

    private void initViewPager() {

        ViewPager viewPager = findViewById(R.id.viewPage);
        LayoutInflater inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.activity_filter_pieview, null);
        View view2 = inflater.inflate(R.layout.activity_filter_pieview, null);
        List<View> listViews = new ArrayList<>();
        listViews.add(view1);
        listViews.add(view2);
        viewPager.setAdapter(new MyViewPagerAdapter(listViews));
        viewPager.setCurrentItem(0);
        PieChart mChart1 = view1.findViewById(R.id.pieView);
        PieChart mChart2 = view2.findViewById(R.id.pieView);
        TextView tip1 = view1.findViewById(R.id.tip);
        TextView tip2 = view2.findViewById(R.id.tip);

        // Each page shows its tip instead of the chart when its list is empty or isZero finds no
        // positive value.
        if (timeFilterDis.size() == 0) {
            tip1.setVisibility(View.VISIBLE);
            mChart1.setVisibility(View.GONE);
        } else {
            tip1.setVisibility(View.GONE);
            mChart1.setVisibility(View.VISIBLE);
            if (isZero(timeFilterDis)) {
                tip1.setVisibility(View.VISIBLE);
                mChart1.setVisibility(View.GONE);
            }
        }

        if (pmFilterDis.size() == 0) {
            tip2.setVisibility(View.VISIBLE);
            mChart2.setVisibility(View.GONE);
        } else {
            tip2.setVisibility(View.GONE);
            mChart2.setVisibility(View.VISIBLE);
            if (isZero(pmFilterDis)) {
                tip2.setVisibility(View.VISIBLE);
                mChart2.setVisibility(View.GONE);
            }
        }

        // These colours must exist before initChart below, because setData picks slice colours
        // from them by index.
        colorListFan = new int[]{
                getResources().getColor(R.color.filter_too_strong),
                getResources().getColor(R.color.filter_strong),
                getResources().getColor(R.color.filter_weak),
                getResources().getColor(R.color.min_bg_good),
        };

        colorListPm = new int[]{
                getResources().getColor(R.color.pm_bad),
                getResources().getColor(R.color.pm_normal),
                getResources().getColor(R.color.pm_good)
        };

        initChart(mChart1, 1);
        initChart(mChart2, 2);

        // The pager's accessibility description starts as chart 1's centre text and is switched
        // per page in onPageSelected.
        viewPager.setContentDescription(mChart1.getCenterText());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 highlights the first indicator dot and announces chart 1's centre text.
                // Any other page does the same for p2 and chart 2.
                if (i == 0) {
                    p1.setImageResource(R.drawable.viewpage_chosse);
                    p2.setImageResource(R.drawable.viewpage_unchosse);
                    mChart1.announceForAccessibility(mChart1.getCenterText());
                    viewPager.setContentDescription(mChart1.getCenterText());
                } else {
                    p1.setImageResource(R.drawable.viewpage_unchosse);
                    p2.setImageResource(R.drawable.viewpage_chosse);
                    mChart2.announceForAccessibility(mChart2.getCenterText());
                    viewPager.setContentDescription(mChart2.getCenterText());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initChart(PieChart mChart, int number) {
        // Percent mode makes each slice show its share of the total, formatted by PercentFormatter
        // in setData. Number 1 picks the fan-speed title, and any other number picks the
        // air-quality title.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(15.f, 15.f, 15.f, 15.f);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        if (number == 1) {
            mChart.setCenterText(getString(R.string.filter_chart_name1));
        } else {
            mChart.setCenterText(getString(R.string.filter_chart_name2));
        }
        mChart.setCenterTextColor(getResources().getColor(R.color.min_bg_good));
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setDrawEntryLabels(false);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        setData(mChart, number);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(true);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private void setData(PieChart mChart, int number) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> color = new ArrayList<>();
        // Zero counts are skipped but i still advances, so each kept slice keeps its own colour
        // and label. For example, [0,5,3,0] gives two slices, fan_high and fan_Medium, shown as
        // 62.5% and 37.5%.
        if (number == 1) {
            for (int i = 0; i < timeFilterDis.size(); i++) {
                if (timeFilterDis.get(i) != 0) {
                    color.add(colorListFan[i]);
                    entries.add(new PieEntry(timeFilterDis.get(i), speeds[i]));
                }
            }
        } else {
            for (int i = 0; i < pmFilterDis.size(); i++) {
                if (pmFilterDis.get(i) != 0) {
                    color.add(colorListPm[i]);
                    entries.add(new PieEntry(pmFilterDis.get(i), pms[i]));
                }
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(color);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        mChart.setData(data);
        // Passing null clears any highlighted slice before the chart is redrawn with the new data.
        mChart.highlightValues(null);
        mChart.invalidate();
    }


    /**
     * Pages are the two fixed views held in mListViews. instantiateItem adds the view itself and
     * returns it as the page key, so isViewFromObject is a plain identity check.
     */
    public static class MyViewPagerAdapter extends PagerAdapter {
        private final List<View> mListViews;

        MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adding at index 0 places the page first among the container's children.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * True when no element is above zero, so an empty list, [0,0,0] and [0,-2] all count as zero.
     */
    private boolean isZero(List<Integer> list) {
        for (Integer i : list) {
            if (i > 0) {
                return false;
            }
        }
        return true;
    }

    private void updateFirstUserTime() {
        // Throws if filterBean has a null number; with no device filter bean the button is hidden.
        if (DeviceInfo.getInstance().getFilterBean() != null
                && filterBean.getNumber().equals(DeviceInfo.getInstance().getFilterBean().getNumber())) {
            findViewById(R.id.change_time).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.change_time).setVisibility(View.GONE);
        }
        // For the cartridge in use, the date shows only while connected and when the device's bean
        // has a non-zero first-use time. The name is then refreshed from DeviceInfo's filter type.
        // Other cartridges show their own stored first-use time when it is non-zero.
        if (filterBean.getIsUse() == 1) {
            if (PluginBluetoothManager.instance.isConnected()) {
                if (DeviceInfo.getInstance().getFilterBean() != null) {
                    if (DeviceInfo.getInstance().getFilterBean().getFirstUserTime() != 0) {
                        filterFirstTime.setText(getString(R.string.tip_first_user_time, TimeUtil.stampToDate(DeviceInfo.getInstance().getFilterBean().getFirstUserTime())));
                    }
                }
            }
            updateFilterName(DeviceInfo.getInstance().getFilterType());
        } else {
            if (filterBean.getFirstUserTime() != 0) {
                filterFirstTime.setText(getString(R.string.tip_first_user_time, TimeUtil.stampToDate(filterBean.getFirstUserTime())));
            }
        }
    }

    /**
     * Types 1 and 2 set both the name and the icon, type 3 sets only the name, and any other value
     * leaves the views as they were.
     */
    private void updateFilterName(int filterType) {
        switch (filterType) {
            case 1: {
                filterName.setText(R.string.filter_type1);
                filterIcon.setBackgroundResource(R.drawable.filter_normal);
                break;
            }
            case 2: {
                filterName.setText(R.string.filter_type2);
                filterIcon.setBackgroundResource(R.drawable.filter_pro);
                break;
            }
            case 3: {
                filterName.setText(R.string.filter_type3);
                break;
            }
            default: {
            }
        }
    }

    @Override
    public void onDataGet(int type, byte[] value) {
        // 9: first-use time response, 6: state response
        if (type == BluetoothProtocol.BLUE_TYPE_FILTER_ID) {
            updateFirstUserTime();
        } else if (type == BluetoothProtocol.BLUE_TYPE_FILTER_TIME) {
            updateFilterInfo();
        }
    }

    @Override
    public void onConnectChange(int status) {
        // 902: device disconnected
        if (status == Constant.DISCONNECTED) {
            // On disconnect the change-date button is hidden. It becomes visible again only
            // through updateFirstUserTime.
            findViewById(R.id.change_time).setVisibility(View.GONE);
        }
    }

    DatePickerDialog datePickerDialog;
    /**
     * Holds the device's stored first-use time when the picker opens, then the parsed picked date
     * once one is set.
     */
    long time = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.filter_time) {
            if (DeviceInfo.getInstance().getFilterBean() != null) {
                // The picker opens only when the shown cartridge has the same number as the
                // device's current filter bean. It starts on the stored first-use date, or today
                // when that is 0.
                if (filterBean.getNumber().equals(DeviceInfo.getInstance().getFilterBean().getNumber())) {
                    Calendar calendar = Calendar.getInstance();
                    if (DeviceInfo.getInstance().getFilterBean() != null) {
                        if (DeviceInfo.getInstance().getFilterBean().getFirstUserTime() != 0) {
                            calendar.setTimeInMillis(DeviceInfo.getInstance().getFilterBean().getFirstUserTime());
                            time = DeviceInfo.getInstance().getFilterBean().getFirstUserTime();
                        } else {
                            calendar.setTimeInMillis(System.currentTimeMillis());
                        }
                    } else {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                    }
                    datePickerDialog = new DatePickerDialog(activity(), R.style.appCompatDialog, new DatePickerDialog.OnDateSetListener() {
                        /**
                         * @param view 选中日期
                         * @param year 年
                         * @param month 月
                         * @param dayOfMonth 日
                         */
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. For example, 2024,
                            // month 2, day 5 is parsed from "2024-3-5".
                            time = TimeUtil.strToMilliSimple(view.getYear() + "-" + (view.getMonth() + 1) + "-" + view.getDayOfMonth());
                            // Years 1971 to 2049 are accepted. A parse result of 0 or below sends
                            // the current time instead, and years outside that range only show a
                            // toast.
                            if (view.getYear() > 1970 && view.getYear() < 2050) {
                                if (time > 0) {
                                    PluginBluetoothManager.instance.setFirstUseTime(time);
                                } else {
                                    PluginBluetoothManager.instance.setFirstUseTime(System.currentTimeMillis());
                                }
                            } else {
                                showToast(R.string.time_error);
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(
                            Calendar.DAY_OF_MONTH));
                    // Hiding the calendar view leaves the picker with its spinner-style fields
                    // only.
                    datePickerDialog.getDatePicker().setCalendarViewShown(false);
                    datePickerDialog.show();
                }

            }
        }
    }
}
