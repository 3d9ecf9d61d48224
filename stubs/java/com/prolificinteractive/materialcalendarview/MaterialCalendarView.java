// Stand-in for material-calendarview: a month or week calendar of day tiles, swiped or stepped page by page, with one selected day and decorated days.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Weeks start on the locale's first day. In month mode the page shows the days of one month (other
 * months' days are left blank) in six rows, or only the rows the month needs when dynamic height
 * is on; in week mode it shows one week. A horizontal swipe, or the top bar's arrows, moves a page,
 * never past a page with no day between the minimum and maximum dates. Days outside that range
 * can't be selected. The month listener hears each move to a page of another month, with that
 * month's first day; a week page keeps the month shown before it while it holds a day of it.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final int SELECTION_COLOR = 0xFFBBDEFB;
    private static final int DEFAULT_TILE_DP = 44;

    private final LinearLayout mTopBar;
    private final TextView mTitle;
    private final LinearLayout mWeekDayRow;
    private final LinearLayout mDays;
    private final int mFirstDayOfWeek;
    private final List<DayViewDecorator> mDecorators = new ArrayList<>();

    private State mState;
    private CalendarDay mPageStart;
    private CalendarDay mShownMonth;
    private CalendarDay mSelected;
    private int mTileWidth = -1;
    private int mTileHeight = -1;
    private boolean mDynamicHeight;
    private int mDateTextAppearance;
    private int mWeekDayTextAppearance;
    private OnDateSelectedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mTopBar = new LinearLayout(context);
        mTopBar.setOrientation(HORIZONTAL);
        mTopBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = arrow("‹");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                movePage(-1);
            }
        });
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        TextView next = arrow("›");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                movePage(1);
            }
        });
        mTopBar.addView(previous, new LayoutParams(dip(DEFAULT_TILE_DP), dip(DEFAULT_TILE_DP)));
        mTopBar.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mTopBar.addView(next, new LayoutParams(dip(DEFAULT_TILE_DP), dip(DEFAULT_TILE_DP)));
        addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mWeekDayRow = new LinearLayout(context);
        mWeekDayRow.setOrientation(HORIZONTAL);
        mWeekDayRow.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mWeekDayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDays = new LinearLayout(context);
        mDays.setOrientation(VERTICAL);
        addView(mDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mState = new State(CalendarMode.MONTHS, null, null);
        CalendarDay today = CalendarDay.today();
        mPageStart = pageStartFor(today, CalendarMode.MONTHS);
        mShownMonth = mPageStart;
        render();
    }

    public void setTopbarVisible(boolean visible) {
        mTopBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDynamicHeightEnabled(boolean enabled) {
        mDynamicHeight = enabled;
        render();
    }

    /**
     * Sets tile width and height together; a size of 0 or less (such as MATCH_PARENT) shares the
     * width out among the seven columns.
     */
    public void setTileSize(int size) {
        mTileWidth = size;
        mTileHeight = size;
        render();
    }

    public void setTileWidth(int width) {
        mTileWidth = width;
        render();
    }

    public void setTileHeight(int height) {
        mTileHeight = height;
        render();
    }

    public void setHeaderTextAppearance(int resId) {
        mTitle.setTextAppearance(getContext(), resId);
    }

    public void setDateTextAppearance(int resId) {
        mDateTextAppearance = resId;
        render();
    }

    public void setWeekDayTextAppearance(int resId) {
        mWeekDayTextAppearance = resId;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            mDecorators.add(decorator);
            render();
        }
    }

    public void addDecorators(DayViewDecorator... decorators) {
        if (decorators != null) {
            for (DayViewDecorator decorator : decorators) {
                if (decorator != null) {
                    mDecorators.add(decorator);
                }
            }
            render();
        }
    }

    /**
     * The selected day, or null before any is selected.
     */
    public CalendarDay getSelectedDate() {
        return mSelected;
    }

    public State state() {
        return mState;
    }

    /**
     * The calendar's mode and date limits; change them through edit() and commit().
     */
    public class State {
        public final CalendarMode calendarMode;
        final CalendarDay minDate;
        final CalendarDay maxDate;

        State(CalendarMode calendarMode, CalendarDay minDate, CalendarDay maxDate) {
            this.calendarMode = calendarMode;
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode calendarMode;
        private CalendarDay minDate;
        private CalendarDay maxDate;

        StateBuilder(State state) {
            calendarMode = state.calendarMode;
            minDate = state.minDate;
            maxDate = state.maxDate;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            calendarMode = mode;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maxDate = day;
            return this;
        }

        public void commit() {
            applyState(new State(calendarMode, minDate, maxDate));
        }
    }

    private void applyState(State newState) {
        State old = mState;
        mState = newState;
        CalendarDay reference;
        if (mSelected != null && pageContains(mPageStart, old.calendarMode, mSelected)) {
            reference = mSelected;
        } else if (pageContains(mPageStart, old.calendarMode, CalendarDay.today())) {
            reference = CalendarDay.today();
        } else if (old.calendarMode == CalendarMode.WEEKS && !mPageStart.sameMonth(mShownMonth)) {
            reference = mPageStart.plusDays(6);
        } else {
            reference = mPageStart;
        }
        if (newState.minDate != null && reference.isBefore(newState.minDate)) {
            reference = newState.minDate;
        }
        if (newState.maxDate != null && reference.isAfter(newState.maxDate)) {
            reference = newState.maxDate;
        }
        showPage(pageStartFor(reference, newState.calendarMode), reference);
    }

    private void movePage(int direction) {
        CalendarDay target;
        if (mState.calendarMode == CalendarMode.WEEKS) {
            target = mPageStart.plusDays(7 * direction);
        } else {
            Calendar calendar = mPageStart.getCalendar();
            calendar.add(Calendar.MONTH, direction);
            target = CalendarDay.from(calendar);
        }
        if (pageHasDayInRange(target, mState.calendarMode)) {
            showPage(target, target);
        }
    }

    /**
     * A week page keeps the month shown so far while it holds a day of it; otherwise the page
     * shows the month of the reference day.
     */
    private void showPage(CalendarDay pageStart, CalendarDay reference) {
        mPageStart = pageStart;
        CalendarDay month;
        if (mState.calendarMode == CalendarMode.WEEKS
                && (pageStart.sameMonth(mShownMonth) || pageStart.plusDays(6).sameMonth(mShownMonth))) {
            month = mShownMonth;
        } else {
            month = pageStartFor(reference, CalendarMode.MONTHS);
        }
        boolean changed = !month.equals(mShownMonth);
        mShownMonth = month;
        render();
        if (changed && mMonthListener != null) {
            mMonthListener.onMonthChanged(this, month);
        }
    }

    private CalendarDay pageStartFor(CalendarDay day, CalendarMode mode) {
        if (mode == CalendarMode.WEEKS) {
            return weekStart(day);
        }
        return CalendarDay.from(new GregorianCalendar(day.getYear(), day.getMonth(), 1));
    }

    private CalendarDay weekStart(CalendarDay day) {
        int dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);
        return day.plusDays(-((dayOfWeek - mFirstDayOfWeek + 7) % 7));
    }

    private boolean pageContains(CalendarDay pageStart, CalendarMode mode, CalendarDay day) {
        if (mode == CalendarMode.WEEKS) {
            return !day.isBefore(pageStart) && day.isBefore(pageStart.plusDays(7));
        }
        return pageStart.sameMonth(day);
    }

    private boolean pageHasDayInRange(CalendarDay pageStart, CalendarMode mode) {
        CalendarDay last;
        if (mode == CalendarMode.WEEKS) {
            last = pageStart.plusDays(6);
        } else {
            Calendar calendar = pageStart.getCalendar();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            last = CalendarDay.from(calendar);
        }
        return (mState.minDate == null || !last.isBefore(mState.minDate))
                && (mState.maxDate == null || !pageStart.isAfter(mState.maxDate));
    }

    private boolean inRange(CalendarDay day) {
        return (mState.minDate == null || !day.isBefore(mState.minDate))
                && (mState.maxDate == null || !day.isAfter(mState.maxDate));
    }

    private void render() {
        if (mState == null) {
            return;
        }
        mTitle.setText(mShownMonth.getYear() + "年" + (mShownMonth.getMonth() + 1) + "月");

        mWeekDayRow.removeAllViews();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (mFirstDayOfWeek - 1 + i) % 7 + 1;
            TextView name = new TextView(getContext());
            if (mWeekDayTextAppearance != 0) {
                name.setTextAppearance(getContext(), mWeekDayTextAppearance);
            }
            name.setGravity(Gravity.CENTER);
            name.setText(names[dayOfWeek]);
            mWeekDayRow.addView(name, tileParams(LayoutParams.WRAP_CONTENT));
        }

        mDays.removeAllViews();
        boolean weeks = mState.calendarMode == CalendarMode.WEEKS;
        CalendarDay first = weeks ? mPageStart : weekStart(mPageStart);
        int rows = 1;
        if (!weeks) {
            rows = 6;
            if (mDynamicHeight) {
                int daysInMonth = mPageStart.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
                int lead = (mPageStart.getCalendar().get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
                rows = (lead + daysInMonth + 6) / 7;
            }
        }
        int tileHeight = mTileHeight > 0 ? mTileHeight : (mTileWidth > 0 ? mTileWidth : dip(DEFAULT_TILE_DP));
        for (int row = 0; row < rows; row++) {
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(HORIZONTAL);
            week.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int col = 0; col < 7; col++) {
                CalendarDay day = first.plusDays(row * 7 + col);
                week.addView(dayTile(day, weeks || mPageStart.sameMonth(day)), tileParams(tileHeight));
            }
            mDays.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView dayTile(final CalendarDay day, boolean shown) {
        TextView tile = new TextView(getContext());
        if (!shown) {
            tile.setVisibility(INVISIBLE);
            return tile;
        }
        if (mDateTextAppearance != 0) {
            tile.setTextAppearance(getContext(), mDateTextAppearance);
        }
        tile.setGravity(Gravity.CENTER);
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        List<Object> spans = new ArrayList<>();
        for (DayViewDecorator decorator : mDecorators) {
            if (decorator.shouldDecorate(day)) {
                DayViewFacade facade = new DayViewFacade();
                decorator.decorate(facade);
                spans.addAll(facade.getSpans());
            }
        }
        for (Object span : spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tile.setText(text);
        if (day.equals(mSelected)) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(SELECTION_COLOR);
            tile.setBackgroundDrawable(circle);
        }
        if (!inRange(day)) {
            tile.setAlpha(0.3f);
            return tile;
        }
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!day.equals(mSelected)) {
                    mSelected = day;
                    render();
                    if (mDateListener != null) {
                        mDateListener.onDateSelected(MaterialCalendarView.this, day, true);
                    }
                }
            }
        });
        return tile;
    }

    private LayoutParams tileParams(int height) {
        if (mTileWidth > 0) {
            return new LayoutParams(mTileWidth, height);
        }
        return new LayoutParams(0, height, 1f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackSwipe(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && mSwiping) {
            mSwiping = false;
            movePage(ev.getX() < mDownX ? 1 : -1);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
        }
        return true;
    }

    /**
     * A drag becomes a swipe once it goes further sideways than the touch slop and than it goes
     * up or down.
     */
    private void trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    private TextView arrow(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        return view;
    }

    private int dip(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
