/*
 * Shows balance records for one day, week or month, with their total, and lets the user step that
 * period back and forth. Two radio groups set the record-type filter and the period unit. The
 * previous and next buttons and the unit switch all go through doChangeDate, which moves the
 * shared mCalendar, rewrites the start and end strings and the date label, then calls loadData.
 * loadData sends those strings to the server and, on reply, refills mList in place for
 * MyFeeAdapter and shows the total.
 */
package com.dalberix.huangjiayihao.driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ly.quickdev.library.adapter.ListBaseAdapter;
import com.dalberix.huangjiayihao.driver.R;
import com.dalberix.huangjiayihao.driver.bean.MyFee;
import com.dalberix.huangjiayihao.library.common.activity.BaseActivity;
import com.dalberix.huangjiayihao.library.common.bean.BalanceRecordSources;
import com.dalberix.huangjiayihao.library.common.network.YFAjaxCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BillActivity extends BaseActivity {

    /**
     * Period units held in mDateType; doChangeDate switches on them to decide how far one step
     * moves mCalendar and which range it builds.
     */
    public static final int TYPE_DATE_DAY = 1;
    public static final int TYPE_DATE_WEEK = 2;
    public static final int TYPE_DATE_MONTH = 3;
    /**
     * Suffixes appended to a yyyy-MM-dd string so a range covers whole days, from the first second
     * of its first day to the last second of its last day.
     */
    public static final String DAY_START = " 00:00:00";
    public static final String DAY_END = " 23:59:59";

    private MyFeeAdapter mAdapter;
    private PullToRefreshListView mListView;
    private RadioGroup mRadioGroupBillType;
    private RadioGroup mRadioGroupDateType;

    /**
     * Record-type filter passed unchanged to getBalanceRecordPagedList; the first radio button
     * sets -1 and the other two set 0 and 1.
     */
    private int mType = -1;
    private int mDateType = TYPE_DATE_DAY;
    /**
     * Range bounds in "yyyy-MM-dd HH:mm:ss" form, rebuilt by each doChangeDate call and read by
     * loadData; they stay null until the first doChangeDate(0) in onCreate.
     */
    private String mStringStartDate;
    private String mStringEndDate;
    /**
     * Shared by this activity and MyFeeAdapter; loadData clears and refills this same list instead
     * of replacing it, so the adapter keeps seeing the current rows.
     */
    private List<MyFee.MyFeeDetail> mList = new ArrayList<>();
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Cursor date for the shown period; doChangeDate and the week and month helpers move it in
     * place, so each step starts from where the previous one left it.
     */
    Calendar mCalendar = Calendar.getInstance();
    private int last = -1;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        mAdapter = new MyFeeAdapter(this, mList);
        mListView = findView(R.id.list);
        mListView.setAdapter(mAdapter);
        findView(R.id.previous).setOnClickListener(this);
        findView(R.id.next).setOnClickListener(this);

        mRadioGroupBillType = findView(R.id.rg1);
        mRadioGroupDateType = findView(R.id.rg2);

        // Changing the filter reloads with the current range unchanged.
        mRadioGroupBillType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        mType = -1;
                        break;
                    case R.id.rb2:
                        mType = 0;
                        break;
                    case R.id.rb3:
                        mType = 1;
                        break;
                }
                loadData();
            }
        });
        // Switching the unit resets the cursor to now, so the new unit shows the period that
        // contains today.
        mRadioGroupDateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCalendar = Calendar.getInstance();

                switch (checkedId) {
                    case R.id.rb4:
                        mDateType = TYPE_DATE_DAY;
                        break;
                    case R.id.rb5:
                        mDateType = TYPE_DATE_WEEK;
                        break;
                    case R.id.rb6:
                        mDateType = TYPE_DATE_MONTH;
                        break;
                }
                mCalendar = Calendar.getInstance();
                doChangeDate(0);
                loadData();
            }
        });
        // Only pull-from-top is enabled; loadData ends the refresh indicator both on success and
        // on error.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Builds the initial day range before the first request, so the request is never sent with
        // null bounds.
        doChangeDate(0);
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next:
                next();
                break;
            case R.id.previous:
                previous();
                break;
        }
    }

    private void next() {
        doChangeDate(1);
        last = 1;
    }

    private void previous() {
        doChangeDate(-1);
        last = -1;
    }

    /**
     * Moves mCalendar by count units of mDateType, where 0 keeps the current period, then stores
     * the range strings, updates the date label and requests data. Example in day mode: count -1
     * moves the cursor back one day, and the range becomes that day's 00:00:00 to 23:59:59.
     */
    private void doChangeDate(int count) {

        switch (mDateType) {
            case TYPE_DATE_DAY:
                mCalendar.add(Calendar.DAY_OF_MONTH, count);
                String dateStringAfter = mDateFormat.format(mCalendar.getTime());

                mStringStartDate = dateStringAfter + DAY_START;
                mStringEndDate = dateStringAfter + DAY_END;

                setTextViewText(R.id.date, dateStringAfter);
                break;
            case TYPE_DATE_WEEK:
                // Shifts by whole weeks; the two helpers then snap the cursor to the Monday and
                // then the Sunday of that week, leaving it on Sunday for the next step.
                mCalendar.add(Calendar.DAY_OF_WEEK, count * 7);
                String firstDayOfWeek = mDateFormat.format(getFirstDayOfWeek());
                String lastDayOfWeek = mDateFormat.format(getLastDayOfWeek());

                mStringStartDate = firstDayOfWeek + DAY_START;
                mStringEndDate = lastDayOfWeek + DAY_END;

                setTextViewText(R.id.date, firstDayOfWeek + "到\n" + lastDayOfWeek);
                break;
            case TYPE_DATE_MONTH:

                // In either branch the cursor moves by count months, getCurrentMonthStart puts it
                // on day 1, and getCurrentMonthEnd moves it to the last day of that month, where
                // it stays for the next step.
                if (count > 0) {
                    mCalendar.add(Calendar.MONTH, count);
                    String currentFirstDay = getCurrentMonthStart();
                    String currentLastDay = getCurrentMonthEnd(currentFirstDay);

                    mStringStartDate = currentFirstDay + DAY_START;
                    mStringEndDate = currentLastDay + DAY_END;

                    setTextViewText(R.id.date, currentFirstDay+"到\n"+currentLastDay);
                } else {
                    mCalendar.add(Calendar.MONTH, count);
                    String before = getCurrentMonthStart();
                    String after = getCurrentMonthEnd(mDateFormat.format(mCalendar.getTime()));

                    mStringStartDate = before + DAY_START;
                    mStringEndDate = after + DAY_END;
                    setTextViewText(R.id.date, before+"到\n"+after);
                }

                break;
        }

        loadData();
    }

    /**
     * 获取当前日期的一星期的第一天
     */
    public Date getFirstDayOfWeek() {
        // Moves mCalendar itself to the Monday of its current week, so the caller's cursor changes
        // as well as the returned date.
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.setTime(mCalendar.getTime());
        mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek());
        return mCalendar.getTime();// 周一
    }

    /**
     * 获取当前日期的一星期的最后一天
     */
    public Date getLastDayOfWeek() {
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.setTime(mCalendar.getTime());
        // Calendar.MONDAY + 6 is one past SATURDAY; the lenient Calendar resolves it to the Sunday
        // six days after this week's Monday.
        mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek() + 6);
        return mCalendar.getTime();// 周日
    }

    /**
     * Moves the cursor to day 1 of its month and returns that day formatted, so a following
     * getCurrentMonthEnd works on the same month.
     */
    private String getCurrentMonthStart() {
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        return mDateFormat.format(mCalendar.getTime());
    }

    /**
     * Takes the year from characters 0–3 and the month from characters 5–6 of a yyyy-MM-dd string,
     * then moves the cursor to that month's last day; for example, month "04" gives day 30.
     */
    private String getCurrentMonthEnd(String endDate) {
        //endDate：yyyy-MM-dd

        int year = Integer.parseInt(endDate.substring(0, 4));
        int month = Integer.parseInt(endDate.substring(5, 7));
        mCalendar.set(Calendar.DAY_OF_MONTH, getDaysOfMonth(month, year));
        return mDateFormat.format(mCalendar.getTime());
    }

    /**
     * Month length with Gregorian leap years: February gets 29 days when the year divides by 4,
     * except century years, which must also divide by 400. A month outside 1–12 falls back to 31.
     */
    private int getDaysOfMonth(int month, int year) {
        int days = 31;
        if (month < 1 || month > 12) {
            return days;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (year % 4 == 0) {
                    if (year % 100 == 0) {
                        if (year % 400 == 0) {
                            days = 29;
                        } else {
                            days = 28;
                        }
                    } else {
                        days = 29;
                    }
                } else {
                    days = 28;
                }
                break;
        }
        return days;
    }

    private int getDaysOfMonth2(int month, int year) {
        int days = 0;
        switch (month) {
            case 4:
            case 6:
            case 9:
            case 11:
                days = 31;
                break;
            case 2:
                if (year % 4 == 0) {
                    if (year % 100 == 0) {
                        if (year % 400 == 0) {
                            days = 29;
                        } else {
                            days = 28;
                        }
                    } else {
                        days = 29;
                    }
                } else {
                    days = 28;
                }
                break;
            default:
                days = 30;
                break;
        }
        return days;
    }

    private void loadData() {
        // Asks for the first page of up to 100 records for the current filter and range; rows past
        // that are not requested.
        mYFHttpClient.getBalanceRecordPagedList(100, 0, mType, mStringStartDate, mStringEndDate, new YFAjaxCallBack<MyFee>() {
            @Override
            public Class<?> getResultClass() {
                return MyFee.class;
            }

            @Override
            public void onReceiveData(MyFee data, String msg) {
                mList.clear();
                mList.addAll(data.getItems());

                // Adding 0.0 makes the division floating-point, so a total of 1234 shows as 12.34
                // rather than 12.
                double money = (data.getTotalAmount()+0.0)/100;
                setTextViewText(R.id.money, "￥：" + money);

                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
            }

            @Override
            public void onReceiveError(String data, String msg) {
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Binds each row from mList: the creation time, the source label looked up through
     * BalanceRecordSources, and the change value over 100 to one decimal, so 1250 shows as 12.5.
     */
    class MyFeeAdapter extends ListBaseAdapter<MyFee.MyFeeDetail> {

        public MyFeeAdapter(Context context, List<MyFee.MyFeeDetail> list) {
            super(context, list);
        }

        @Override
        public View initView(final int position, View convertView, ViewGroup parent) {

            // Inflates only when the list offers no recycled row to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_my_fee, parent, false);
            }
            TextView date = ViewHolder.get(convertView, R.id.date);
            TextView from = ViewHolder.get(convertView, R.id.from);
            TextView price = ViewHolder.get(convertView, R.id.price);

            MyFee.MyFeeDetail myFeeDetail = mList.get(position);
            price.setText(String.format("%.1f", myFeeDetail.getChangeValue() / 100d));
            date.setText(myFeeDetail.getCreationTime());
            from.setText(BalanceRecordSources.getBalanceRecordSources(myFeeDetail.getBalanceSources()));
            return convertView;
        }
    }
}
