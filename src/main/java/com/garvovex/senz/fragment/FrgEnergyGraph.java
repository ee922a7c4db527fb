/*
 * Draws one thermostat's energy usage as a graph over a week, a 31-day span or a year, chosen with
 * a segment tab. update hides every bottom-label row and shows the one for the mode. It takes the
 * x range and a y maximum, rounded up to 180-minute steps, from usage already held by Data.Fetch.
 * It animates the graph's bounds and line width to those values and then asks for fresh data,
 * whose callback redraws and rescales y only if the mode is still the same. Because the mode is
 * static, the last chosen range carries over to new instances of this screen.
 */
package com.garvovex.senz.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;
import com.garvovex.senz.views.IDSegmentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import json.energyUsageGet.EnergyUsageGetParser;
import json.energyUsageGet.Usage;
import json.shared.Groups;
import json.shared.Thermostats;

import valdalia.views.IDGraphView;

// -----------------------------------------------------------------------------
public class FrgEnergyGraph extends PAFragment
{
    // -------------------------------------------------------------------------
    // Members
                                        Groups                          group;
                                        Thermostats                     thermostat;
                                        IDSegmentView                   tabView;
                                        IDGraphView                     graphView;
                                        SparseArray<String>             weekText, monthText, yearText;
    /**
     * The tab's segment index is this value minus one.
     */
    static                              int                             mode = Data.Fetch.ENERGY_WEEK;   //1==week, 2==month, 3==year
    /**
     * Day labels are filled in order, starting with tomorrow.
     */
    final                               int[]                           weekIds = {R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7};
    final                               int[]                           yearIds = {R.id.month_jan, R.id.month_feb, R.id.month_mar, R.id.month_apr, R.id.month_may, R.id.month_jun, R.id.month_jul, R.id.month_aug, R.id.month_sep, R.id.month_oct, R.id.month_nov, R.id.month_dec};
                                        /**
                                         * Holds the animators started by the last update so the
                                         * next one can cancel them before starting its own.
                                         */
                                        ArrayList<ObjectAnimator>       animations = new ArrayList<>();

    // -------------------------------------------------------------------------
    // View handling
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Get handles
        graphView = (IDGraphView) getView(R.id.energy_graph);

        // Get and check group
        group = Data.Thermostat.group(getArguments().getInt("GROUP", 0));
        // Both the group and the thermostat are used below without a null check.
        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));

        // Tab
        tabView = (IDSegmentView)getView(R.id.energy_segment_tab);
        tabView.setOnSelectedClickListener(new IDSegmentView.OnSelectedClickListener()
        {
            @Override
            public void onSelected(int selected, View view, IDSegmentView segmentView)
            {
                // A tab selection goes to onClick, which maps the tapped view's id to a mode.
                onClick(view);
            }
        });
        tabView.setSelectedSegment(mode-1);
        getView(view, R.id.energy_content).setVisibility(View.VISIBLE);
        getView(view, R.id.energy_bar).setBackgroundColor(Data.Thermostat.color(group.getGroupColor()));
        getTextView(view, R.id.energy_name).setText(thermostat.getRoom());
        getImageView(view, R.id.energy_icon).setImageResource(Data.Thermostat.icon(thermostat));
        getImageView(view, R.id.energy_arrow).setImageResource(R.drawable.icon_arrow_down);
        setClickable(view, R.id.energy_topbar, false);

        // Weekly Text
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("EEE");
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM");
        // Starting one day ahead and stepping seven times makes the last label today's weekday. On
        // a Wednesday, for example, the labels run from Thu to Wed, so the current day ends the
        // week.
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        for(int i=0; i<weekIds.length; i++)
        {
            String s = simpleDateFormatDay.format(calendar.getTime());
            // The first letter is upper-cased and the name is cut to three characters, so "tue"
            // becomes "Tue".
            if(s.length() > 0) s = Character.toUpperCase(s.charAt(0))+ s.substring(1, Math.min(s.length(), 3));
            getTextView(weekIds[i]).setText(s);
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        // Yearly Text
        calendar = Calendar.getInstance();
        // The same scheme gives twelve month labels from next month round to the current one. Each
        // label is only the upper-cased first letter, so in March the row reads A, M, J, and so
        // on, ending with M.
        calendar.add(Calendar.MONTH, 1);
        for(int i=0; i<yearIds.length; i++)
        {
            String s = simpleDateFormatMonth.format(calendar.getTime());
            if(s.length() > 0) s = s.substring(0,1).toUpperCase();
            getTextView(yearIds[i]).setText(s);
            calendar.add(Calendar.MONTH, 1);
        }

    }
    @Override
    protected String getTitle()
    {
        return getString(R.string.energy_title);
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    @Override
    public void onStart()
    {
        super.onStart();
        // A non-animated call is never skipped by the same-mode check, so each start redraws at
        // once, with no transition.
        update(mode, false);
    }
    /**
     * Re-tapping the selected tab does nothing. Any switch into or out of year mode is forced to
     * be non-animated.
     */
    private void update(final int newMode, boolean animated)
    {
        // Check if already set
        if(newMode == mode && animated) return;

        // Special Cases for disabled animators
        if(newMode == Data.Fetch.ENERGY_YEAR || mode == Data.Fetch.ENERGY_YEAR) animated = false;

        // Hide Garbage
        getView(R.id.graph_bottom_days).setVisibility(View.INVISIBLE);
        // Only the week and year label rows are shown again below; the month case leaves all of
        // these rows hidden.
        getView(R.id.graph_bottom_month_28).setVisibility(View.INVISIBLE);
        getView(R.id.graph_bottom_month_30).setVisibility(View.INVISIBLE);
        getView(R.id.graph_bottom_month_31).setVisibility(View.INVISIBLE);
        getView(R.id.graph_bottom_year).setVisibility(View.INVISIBLE);

        // Set Mode
        mode = newMode;

        // Calculate start/end/width/height
        float startX = 0, endX = 0, maxY = 180f;
        // paintWidth stays 0 and endX stays 0 for any mode not matched below.
        float paintWidth = 0;
        // The calendar is moved back by each case below to find where the range starts.
        Calendar calendar = Data.Time.calendar(thermostat);
        // The boolean asks for year-keyed usage only in year mode; the keys are compared with x
        // values from Data.Fetch.month or Data.Fetch.day.
        SparseArray<Usage> usage = Data.Fetch.usage(thermostat, mode == Data.Fetch.ENERGY_YEAR);
        switch(mode)
        {
            default:
                startX = -.5f;
                break;
            case Data.Fetch.ENERGY_YEAR:
                getView(R.id.graph_bottom_year).setVisibility(View.VISIBLE);
                // The year range runs from the month value a year back to the current one. Both
                // ends are offset by 0.5, so whole-number month keys fall strictly between them.
                endX = Data.Fetch.month(calendar)+.5f;
                calendar.add(Calendar.YEAR, -1);
                startX = Data.Fetch.month(calendar)+.5f;
                paintWidth = getResources().getDimension(R.dimen.graph_year_width);
                break;
            case Data.Fetch.ENERGY_MONTH:
                if(calendar.getActualMaximum(Calendar.DAY_OF_MONTH) != 28)
                {
                }
                // The month range starts 31 days back and is 31 wide. If the start day is d, the
                // range is d+0.5 to d+31.5, which covers the 31 keys from d+1 to d+31.
                calendar.add(Calendar.DAY_OF_YEAR, -31);
                startX = Data.Fetch.day(calendar)+.5f;
                endX = startX+31;
                paintWidth = getResources().getDimension(R.dimen.graph_month_width);
                break;
            case Data.Fetch.ENERGY_WEEK:
                getView(R.id.graph_bottom_days).setVisibility(View.VISIBLE);
                // The week range works the same way over 7 days, covering the keys d+1 to d+7
                // after a one-week step back.
                calendar.add(Calendar.WEEK_OF_YEAR, -1);
                startX = Data.Fetch.day(calendar)+.5f;
                endX = startX+7;
                paintWidth = getResources().getDimension(R.dimen.graph_week_width);
                break;
        }

        // Calculate MaxY, rounded up to a multiple of 180 minutes
        for(int i=0; i<usage.size(); i++)
        {
            int key = usage.keyAt(i);
            int value = usage.get(key).getMinutes();
            if(key >= startX && key <= endX)
                if(value > maxY) maxY = value;
        }
        // The maximum is rounded up to a multiple of 180 minutes. For example, 400 leaves a
        // remainder of 40 and becomes 540, so the axis reads 9, 6 and 3 hours from top to bottom;
        // the floor of 180 gives 3, 2 and 1.
        if(maxY % 180f != 0) maxY += 180f - (maxY % 180f);
        getTextView(R.id.left_top).setText(String.format("%.0f", maxY/60f));
        getTextView(R.id.left_middle).setText(String.format("%.0f", (maxY/180f)*2f));
        getTextView(R.id.left_bottom).setText(String.format("%.0f", maxY/180f));

        // Set & Animate
        graphView.setPath(Data.Graph.pathFromEnergyUsage(usage, Data.Graph.ENERGY_MINUTES));
        // Animators still running from an earlier update are cancelled so they don't go on moving
        // the same properties.
        for(ObjectAnimator a : animations) if(a.isRunning()) a.cancel();
        animations.clear();
        // A duration of 0 for non-animated calls moves the bounds straight to the new values.
        animations.add(ObjectAnimator.ofFloat(graphView, "minX", graphView.getMinX(), startX).setDuration(animated ? 500 : 0));
        animations.add(ObjectAnimator.ofFloat(graphView, "maxX", graphView.getMaxX(), endX).setDuration(animated ? 500 : 0));
        animations.add(ObjectAnimator.ofFloat(graphView, "maxY", graphView.getMaxY(), maxY).setDuration(animated ? 500 : 0));
        animations.add(ObjectAnimator.ofFloat(graphView, "paintWidth", graphView.getPaintWidth(), paintWidth).setDuration(animated ? 500 : 0));
        for(ObjectAnimator a : animations) a.start();

        // Update
        final float min = startX, max = endX;
        final boolean anim = animated;
        Data.Fetch.energy(thermostat, mode, new Callback<EnergyUsageGetParser>()
        {
            @Override
            protected void onResponse(boolean isSuccess, EnergyUsageGetParser parsedJson)
            {
                // A response is dropped if the fetch failed, if the user switched mode meanwhile,
                // or if the fragment is no longer attached.
                if(!isSuccess || newMode != mode || getActivity() == null) return;

                // Set
                SparseArray<Usage> usage = Data.Fetch.usage(thermostat, mode == Data.Fetch.ENERGY_YEAR);
                graphView.setPath(Data.Graph.pathFromEnergyUsage(usage, Data.Graph.ENERGY_MINUTES));

                // Calculate MaxY
                float maxY = 180f;
                for(int i=0; i<usage.size(); i++)
                {
                    int key = usage.keyAt(i);
                    int value = usage.get(key).getMinutes();
                    if(key >= min && key <= max)
                        if(value > maxY) maxY = value;
                }
                if(maxY % 180f != 0) maxY += 180f - (maxY % 180f);
                getTextView(R.id.left_top).setText(String.format("%.0f", maxY/60f));
                getTextView(R.id.left_middle).setText(String.format("%.0f", (maxY/180f)*2f));
                getTextView(R.id.left_bottom).setText(String.format("%.0f", maxY/180f));

                // Update MaxY
                for(ObjectAnimator a : animations) if(a.getPropertyName().equals("maxY") && a.isRunning()) a.cancel();
                ObjectAnimator a = ObjectAnimator.ofFloat(graphView, "maxY", graphView.getMaxY(), maxY).setDuration(anim ? 500 : 0);
                // The animator is added to the list so the next update cancels it too.
                animations.add(a);
                a.start();
            }
        });
    }

    // -------------------------------------------------------------------------
    // OnClick
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch(view.getId())
        {
            case R.id.energy_topbar:
                // The top bar works as a back button on this screen.
                getActivity().onBackPressed();
                break;
            case R.id.graph_week_btn:
                // Tab taps pass animated as true, so tapping the tab that is already selected
                // returns early in update.
                update(Data.Fetch.ENERGY_WEEK, true);
                break;
            case R.id.graph_month_btn:
                update(Data.Fetch.ENERGY_MONTH, true);
                break;
            case R.id.graph_year_btn:
                update(Data.Fetch.ENERGY_YEAR, true);
                break;

        }
    }
}
// -----------------------------------------------------------------------------
