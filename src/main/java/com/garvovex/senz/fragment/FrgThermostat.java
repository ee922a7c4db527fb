/*
 * Shows one thermostat, looked up by the "SERIALNUMBER" argument, and lets the user change its
 * mode and set point. onViewCreated wires a six-button mode menu, the warning icon and a
 * press-and-hold set-point control. update() then redraws everything from the thermostat object:
 * labels, icons, menu selection and the area paths of four graphs on a shared minutes-of-day axis.
 * User actions change that object locally, post it with Data.Fetch.update, and reload it through
 * onNotificationUpdate. modifyingTemp is shared by the touch handler, update() and the background
 * graph thread; -1 means no edit is in progress. The graph thread runs about once a second,
 * refreshing graphs and the boost countdown and switching modes when comfort or vacation periods
 * start or end.
 */
package com.garvovex.senz.fragment;

import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;
import com.garvovex.senz.views.MenuView;

import java.util.ArrayList;
import java.util.Calendar;

import json.shared.Groups;
import json.shared.Thermostats;
import json.thermostatPost.ThermostatPostParser;

import valdalia.helpers.Helpers;
import valdalia.views.ContinuousTouchEvent;
import valdalia.views.IDGraphView;

public class FrgThermostat extends PAFragment {
    /**
     * Menu button indexes, in the order the buttons are added from NAV_ICONS. The three program
     * indexes 0..2 equal schedule indexes, so getSelectedSchedule() is passed straight to
     * setSelectedButton.
     */
    final int NAV_PROGRAM_1 = 0;
    final int NAV_PROGRAM_2 = 1;
    final int NAV_PROGRAM_3 = 2;
    final int NAV_INFINITE = 3;
    final int NAV_SWITCH = 4;
    final int NAV_BOOST = 5;
    /**
     * Order must match the NAV_* indexes, because button i gets NAV_ICONS[i] and NAV_TEXT[i].
     */
    final int[] NAV_ICONS = {
            R.drawable.icon_nav_program1,
            R.drawable.icon_nav_program2,
            R.drawable.icon_nav_program3,
            R.drawable.icon_nav_infinite,
            R.drawable.icon_nav_switch,
            R.drawable.icon_nav_boost
    };
    /**
     * Filled in onViewCreated with three program names, then the constant, off and boost labels:
     * six entries, one per icon.
     */
    String[] NAV_TEXT;

    /**
     * Reloaded from Data.Thermostat on every notification and menu click. Local changes to it only
     * take effect on the device once Data.Fetch.update posts it.
     */
    Thermostats thermostat;
    IDGraphView scheduleGraph, boostGraph, vacationGraph, manualGraph;
    MenuView menuView;
    /**
     * Kept so the network callback can ask isWorking() and avoid clearing modifyingTemp while a
     * new press is running.
     */
    ContinuousTouchEvent modifyingTouchEvent;
    Drawable iconBoost, iconNoSensor;
    /**
     * -1 means nothing is being edited. Otherwise it holds the value being adjusted: a percent
     * 0..100 without a sensor, or a temperature clamped to the thermostat's min/max. update() and
     * the graph thread show it instead of the stored value.
     */
    int modifyingTemp = -1;
    /**
     * Starts as an unstarted Thread, so isAlive() is false and onStart replaces it with one
     * running graphRunnable.
     */
    Thread thread = new Thread();

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Both icons are loaded once; update() swaps the boost button's icon between them
        // depending on the sensor application.
        iconBoost = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_nav_boost, getActivity().getTheme());
        iconNoSensor = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_nav_nosensor, getActivity().getTheme());
        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
        // An unknown serial number returns here, before any view is looked up or any listener is
        // set.
        if (thermostat == null) {
            return;
        }

        // Names combine the serial number with a suffix, so each thermostat's views get distinct
        // shared-element transition names.
        ViewCompat.setTransitionName(getView(v, R.id.thermostat_room_degree), thermostat.getSerialNumber() + "Temp");
        ViewCompat.setTransitionName(getView(v, R.id.thermostat_room_icon), thermostat.getSerialNumber() + "Icon");
        ViewCompat.setTransitionName(getView(v, R.id.thermostat_info_container), thermostat.getSerialNumber() + "Box");

        // onClick handles this view's id by opening FrgEditProgramList.
        setClickable(v, R.id.thermostat_edit_program, true);

        // View references
        scheduleGraph = (IDGraphView)getView(v, R.id.thermostat_graph_schedule);
        boostGraph = (IDGraphView)getView(v, R.id.thermostat_graph_boost);
        vacationGraph = (IDGraphView)getView(v, R.id.thermostat_graph_vacation);
        manualGraph = (IDGraphView)getView(v, R.id.thermostat_graph_manual);
        menuView = (MenuView)getView(v, R.id.thermostat_menu);

        // Starts animation
        AnimationDrawable anim = (AnimationDrawable)((ImageView)getView(v, R.id.thermostat_heating)).getDrawable();
        // Started once; update() only toggles the view's visibility from getHeating().
        anim.start();

        // Names
        ArrayList<String> names = new ArrayList<>();

        // Uses a schedule's name when the schedule exists at that index and its name is set;
        // otherwise "program n" with a 1-based n. Example: two schedules, the second unnamed,
        // gives name0, "program 2", "program 3".
        for (int i = 0; i < 3; i++) {
            if (thermostat.getSchedules().size() > i && Helpers.isSet(thermostat.getSchedules().get(i).getName())) {
                names.add(thermostat.getSchedules().get(i).getName());
            } else {
                names.add(getString(R.string.program, i + 1));
            }
        }
        // Appended in the order NAV_INFINITE, NAV_SWITCH, NAV_BOOST.
        names.add(getString(R.string.constant));
        names.add(getString(R.string.off));
        names.add(getString(R.string.boost));

        NAV_TEXT = names.toArray(new String[names.size()]);


        // This fragment is passed as the listener for every menu button.
        for (int i =0;i < NAV_ICONS.length;i++)
            menuView.addButton(NAV_ICONS[i], NAV_TEXT[i], this);

        // The group colour goes on the info box border. onStart and update() apply it again
        // because onStop resets the border to white.
        Groups group = Data.Thermostat.group(thermostat.getGroupId());

        if (group != null)
            ((GradientDrawable)getView(v, R.id.thermostat_info_container).getBackground())
                    .setStroke((int)getResources().getDimension(R.dimen.alert_line), Data.Thermostat.color(group.getGroupColor()));


        // Warning
        getView(v, R.id.thermostat_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Codes 1 to 4 each have their own alert, 0 shows nothing, and any other code
                // shows the unknown-error alert.
                switch(thermostat.getErrorCode()) {
                    case 0:
                        break;
                    case 1:
                        showMessage(R.string.alert_internal_error);
                        break;
                    case 2:
                        showMessage(R.string.alert_internal_sensor_error);
                        break;
                    case 3:
                        showMessage(R.string.alert_floor_sensor_malfunction);
                        break;
                    case 4:
                        showMessage(R.string.alert_internal_overheat_error);
                        break;
                    default:
                        showMessage(R.string.alert_unknown_error);
                        break;
                }
            }
        });

        // Touch event
        getView(v, R.id.thermostat_set_degree).setOnTouchListener(modifyingTouchEvent = new ContinuousTouchEvent(1000, 200, true) {
            // +1 while the finger is in the upper half of the view, -1 in the lower half, 0 after
            // onUp or before any move.
            int direction = 0;

            @Override
            public void onDown(View v) {
                // The value is only seeded when no touch sequence is already working, so a new
                // press during an unfinished edit keeps stepping from modifyingTemp.
                if (!isWorking()) {
                    if (thermostat.getSensorApplication() == Data.Thermostat.NO_SENSOR) {
                        modifyingTemp = thermostat.getNoSensorPwmIndex();
                    } else {
                        modifyingTemp = Data.Thermostat.pointTemp(thermostat);

                        // In auto mode the thermostat is switched into a comfort override that
                        // ends at the next schedule event, and auto is remembered as the primary
                        // mode. In manual mode, manual is remembered as the primary mode. The
                        // release branch uses that flag to know where to return.
                        switch (thermostat.getRegulationMode()) {
                            case Data.Thermostat.REG_AUTO:
                                thermostat.setLastPrimaryModeIsAuto(true);
                                thermostat.setComfortOverride(Data.Thermostat.COM_OVERRIDE);
                                thermostat.setComfortEndTime(Data.Time.apiTime(Data.Thermostat.nextEventTime(thermostat), false));
                                thermostat.setRegulationMode(Data.Thermostat.REG_COMFORT);
                                break;
                            case Data.Thermostat.REG_COMFORT:
                                thermostat.setRegulationMode(Data.Thermostat.REG_COMFORT);
                                break;
                            case Data.Thermostat.REG_MANUAL:
                                thermostat.setLastPrimaryModeIsAuto(false);
                                break;
                        }
                    }
                }

                // Takes the first step right away. With direction still 0 (no onMove yet) the
                // value stays unchanged.
                onAction(v);
            }

            @Override
            public void onAction(View v) {
                int regulationMode;

                if (isPressed()) {
                    if (thermostat.getSensorApplication() == Data.Thermostat.NO_SENSOR) {
                        // Without a sensor the step is 10 within 0..100, e.g. 95 up gives 100.
                        // Otherwise the step is 50 within getMinTemp..getMaxTemp, e.g. 2100 down
                        // gives 2050 unless that is below the minimum.
                        modifyingTemp = Math.min(100, Math.max(0, modifyingTemp + direction * 10));
                    } else {
                        modifyingTemp = Math.min(thermostat.getMaxTemp(), Math.max(thermostat.getMinTemp(), modifyingTemp +  direction * 50));
                    }

                    // The mode is saved so it can be restored after the preview redraw, leaving
                    // only the displayed state affected.
                    regulationMode = thermostat.getRegulationMode();

                    // During a comfort override the mode is switched to auto for a moment to
                    // compare the new value with the schedule's point temperature. On a match, the
                    // preview redraw shows the schedule state, as if the override were dropped.
                    if (thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && thermostat.getComfortOverride() == Data.Thermostat.COM_OVERRIDE) {
                        thermostat.setRegulationMode(Data.Thermostat.REG_AUTO);

                        if (Data.Thermostat.pointTemp(thermostat) != modifyingTemp)
                            thermostat.setRegulationMode(regulationMode);
                    }

                    // update(false) redraws without menu animation, using modifyingTemp in place
                    // of the stored set points.
                    update(false);

                    thermostat.setRegulationMode(regulationMode);
                } else {
                    // Release: the edited value is written to the field that matches the current
                    // mode.
                    if (thermostat.getSensorApplication() == Data.Thermostat.NO_SENSOR) {
                        thermostat.setNoSensorPwmIndex(modifyingTemp);
                    } else {
                        // REG_AUTO falls through into REG_COMFORT after opening an override until
                        // the next event. The comfort branch first returns to the primary mode
                        // (auto or manual). If the edited value equals that mode's point
                        // temperature it stays there, ending the override. Otherwise it goes back
                        // to comfort with the new temperature.
                        switch (thermostat.getRegulationMode()) {
                            default:
                                break;
                            case Data.Thermostat.REG_AUTO:
                                thermostat.setComfortOverride(Data.Thermostat.COM_OVERRIDE);
                                thermostat.setComfortEndTime(Data.Time.apiTime(Data.Thermostat.nextEventTime(thermostat), false));
                            case Data.Thermostat.REG_COMFORT:
                                if (thermostat.getLastPrimaryModeIsAuto()) {
                                    thermostat.setRegulationMode(Data.Thermostat.REG_AUTO);
                                    if (modifyingTemp == Data.Thermostat.pointTemp(thermostat))
                                        break;
                                } else {
                                    thermostat.setRegulationMode(Data.Thermostat.REG_MANUAL);
                                    if (modifyingTemp == Data.Thermostat.pointTemp(thermostat))
                                        break;
                                }

                                thermostat.setRegulationMode(Data.Thermostat.REG_COMFORT);
                                thermostat.setComfortTemperature(modifyingTemp);

                                // During a boost the value is also stored as the boost
                                // temperature: floor when sensor application is 2, room otherwise.
                                if (thermostat.getComfortOverride() == Data.Thermostat.COM_BOOST) {
                                    if (thermostat.getSensorApplication() == 2) {
                                        thermostat.setBoostFloorTemp(modifyingTemp);
                                    } else {
                                        thermostat.setBoostRoomTemp(modifyingTemp);
                                    }
                                }

                                break;
                            // Manual, vacation and frost modes store the value directly in their
                            // own temperature field.
                            case Data.Thermostat.REG_MANUAL:
                                thermostat.setManualTemperature(modifyingTemp);
                                break;
                            case Data.Thermostat.REG_VACATION:
                                thermostat.setVacationTemperature(modifyingTemp);
                                break;
                            case Data.Thermostat.REG_FROST:
                                thermostat.setFrostTemperature(modifyingTemp);
                                break;
                        }
                    }

                    // On failure, or when the response reports no success, the network alert is
                    // shown. modifyingTemp is cleared only if no new press has started.
                    // onNotificationUpdate then reloads the thermostat and redraws.
                    Data.Fetch.update(thermostat, new Callback<ThermostatPostParser>() {
                        @Override
                        protected void onResponse(boolean success, ThermostatPostParser data) {
                            if (!success || !data.getThermostatPost().getSuccess())
                                showMessage(R.string.alert_error_internet);

                            if (!modifyingTouchEvent.isWorking())
                                modifyingTemp = -1;

                            onNotificationUpdate();
                        }
                    });
                }
            }

            @Override
            public void onUp(View v) {
                // Later steps add nothing until onMove sets a direction again.
                direction = 0;
            }

            @Override
            public void onMove(View v, float x, float y) {
                // Example: on a view 100 px high, y = 30 gives +1 and y = 70 gives -1. Exactly
                // half (50) counts as the lower half.
                int dir = y < v.getHeight() / 2 ? 1 : -1;

                if (dir != direction)
                    direction = dir;
            }
        });
    }

    @Override
    public void onStop() {
        // The border goes back to white when the screen stops; onStart puts the group colour back.
        super.onStop();

        // Removes group border
        ((GradientDrawable)getView(R.id.thermostat_info_container).getBackground()).setStroke(
                (int)getResources().getDimension(R.dimen.alert_line), getResources().getColor(R.color.pa_white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Graph ranges are set before the first draw so paths land on the right axis.
        updateGraphs();
        update(false);
    }

    @Override
    protected String getTitle() {
        // Needs thermostat to be non-null; it is the room name, as also written to the top bar in
        // update().
        return thermostat.getRoom();
    }

    /**
     * Updates the time labels and the time ranges of the graphs around the current time.
     */
    private void updateGraphs() {
        // Initializes parameters
        int start = Data.Time.minutesOfDay(thermostat);
        int end = start + 240 + 120;

        getTextView(R.id.thermostat_graph_from).setText(Data.Time.clockFromMinutes(start));
        getTextView(R.id.thermostat_graph_to).setText(Data.Time.clockFromMinutes(start + 240));

        // The schedule graph starts an hour earlier than the others. The flat paths in update()
        // also begin at minutesOfDay - 60.
        initGraph(scheduleGraph, start - 60, end);
        initGraph(manualGraph, start, end);
        initGraph(boostGraph, start, end);
        initGraph(vacationGraph, start, end);
    }

    /**
     * Seconds left until the comfort end, formatted as hours:minutes:seconds. Example: 3725
     * seconds gives "01:02:05".
     */
    private void updateBoost() {
        // Sets boosting clock
        long seconds = (Data.Time.comfortEnd(thermostat).getTimeInMillis() - Data.Time.calendar(thermostat).getTimeInMillis()) / 1000;

        getTextView(R.id.thermostat_boost).setText(String.format("%02d:%02d:%02d",
                seconds / 3600,
                seconds / 60 % 60,
                seconds % 60));
    }

    /**
     * Sets the graph ranges: temperature on Y, start and end times on X.
     */
    private void initGraph(IDGraphView graph, int start, int end) {
        // Y always runs from 0 to getMaxTemp(). That is why the no-sensor percent is scaled by
        // getMaxTemp()/100 before it is drawn.
        graph.setMinY(0);
        graph.setMaxY(thermostat.getMaxTemp());
        graph.setMinX(start);
        graph.setMaxX(end);
    }



    @Override
    public void onStart() {
        super.onStart();

        update(false);

        // The shared top-bar button is set up each time this screen starts. It opens
        // FrgThermostatConfig with the room icon as a shared element.
        ImageView edit = getActivity().findViewById(R.id.topbar_right_btn);

        edit.setImageResource(R.drawable.btn_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.add(new FrgThermostatConfig()
                        .addArg("SERIALNUMBER", thermostat.getSerialNumber()), new Pair<View, String>(getView(R.id.thermostat_room_icon), "Icon"));
            }
        });

        // A new graph thread starts only if none is alive, so stopping and restarting the screen
        // does not run two. The loop ends by itself once getView() returns null.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(graphRunnable);
            thread.start();
        }

        Groups group = Data.Thermostat.group(thermostat.getGroupId());

        if (group != null)
            ((GradientDrawable)getView(R.id.thermostat_info_container).getBackground())
                    .setStroke((int)getResources().getDimension(R.dimen.alert_line), Data.Thermostat.color(group.getGroupColor()));

        // Reloads the thermostat and redraws with animation.
        onNotificationUpdate();
    }

    @Override
    public void onNotificationUpdate() {
        // Reloaded from Data on every notification. If the serial number no longer resolves, the
        // screen is left with a back press while an activity exists.
        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));

        if (thermostat != null)
            update(true);
        else if (getActivity() != null)
            getActivity().onBackPressed();
    }

    // Regulation modes: 1 schedule, 2 comfort override, 3 manual, 4 vacation, 5 off, 6 frost protection,
    // 7 leaves the screen, 8 boost without sensor. Comfort override: 1 boost, 2 temporary change.
    // Sensor application: 2 floor, 4 no sensor.
    private void update(boolean animate) {
        // Callers include the network callback and the graph thread, which may run after the
        // fragment has lost its activity or view.
        if (getActivity() == null || getView() == null)
            return;

        // Leaves the screen in regulation mode 7
        if (thermostat.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING) {
            getActivity().onBackPressed();
            return;
        }

        // Checks if the comfort period is over
        if (thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && Data.Time.comfortEnd(thermostat).before(Data.Time.calendar(thermostat)))
            thermostat.setRegulationMode(thermostat.getLastPrimaryModeIsAuto() ? Data.Thermostat.REG_AUTO : Data.Thermostat.REG_MANUAL);

        // Boost and manual paths are cleared first, so only the paths the current mode sets below
        // stay visible.
        menuView.setEnabled(true);
        boostGraph.setPath(null);
        manualGraph.setPath(null);

        ((TextView)getActivity().findViewById(R.id.topbar_title)).setText(thermostat.getRoom());
        Groups group = Data.Thermostat.group(thermostat.getGroupId());

        if (group != null)
            ((GradientDrawable)getView(R.id.thermostat_info_container).getBackground())
                    .setStroke((int)getResources().getDimension(R.dimen.alert_line), Data.Thermostat.color(group.getGroupColor()));

        // The off, frost, holiday and warning icons each follow their own mode or flag,
        // independently of the sensor branch below.
        getImageView(R.id.thermostat_room_icon).setImageResource(Data.Thermostat.icon(thermostat));
        getView(R.id.thermostat_switch_icon).setVisibility(thermostat.getRegulationMode() == Data.Thermostat.REG_OFF || thermostat.getRegulationMode() == Data.Thermostat.REG_FROST ? View.VISIBLE : View.GONE);
        getView(R.id.thermostat_frost_icon).setVisibility(thermostat.getRegulationMode() == Data.Thermostat.REG_FROST || thermostat.getFrostProtectionIsEnabled() ? View.VISIBLE : View.GONE);
        getView(R.id.thermostat_holiday_icon).setVisibility(thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION || thermostat.getVacationEnabled() ? View.VISIBLE : View.GONE);
        getView(R.id.thermostat_warning).setVisibility(thermostat.getErrorCode() == 0 ? View.INVISIBLE : View.VISIBLE);

        // Without a sensor the menu shows only the switch and the boost slot, now labelled "no
        // sensor". The set point is shown as a percent, and the control is hidden and disabled
        // while off or in frost mode.
        if (thermostat.getSensorApplication() == Data.Thermostat.NO_SENSOR) {
            menuView.getButton(NAV_BOOST).text = getString(R.string.no_sensor);
            menuView.getButton(NAV_BOOST).textSize = -1;
            menuView.getButton(NAV_BOOST).icon = iconNoSensor;
            menuView.getButton(NAV_PROGRAM_1).visible = false;
            menuView.getButton(NAV_PROGRAM_2).visible = false;
            menuView.getButton(NAV_PROGRAM_3).visible = false;
            menuView.getButton(NAV_INFINITE).visible = false;
            // Off and frost select the switch button; every other mode selects the no-sensor slot.
            menuView.setSelectedButton(thermostat.getRegulationMode() == Data.Thermostat.REG_OFF || thermostat.getRegulationMode() == Data.Thermostat.REG_FROST ? NAV_SWITCH : NAV_BOOST, animate);
            getTextView(R.id.thermostat_set_degree).setText(getString(R.string.percent_format, modifyingTemp == -1 ? thermostat.getNoSensorPwmIndex() : modifyingTemp));
            getView(R.id.thermostat_set_degree).setEnabled(!(thermostat.getRegulationMode() == Data.Thermostat.REG_OFF || thermostat.getRegulationMode() == Data.Thermostat.REG_FROST));
            getView(R.id.thermostat_set_degree).setAlpha(thermostat.getRegulationMode() == Data.Thermostat.REG_OFF || thermostat.getRegulationMode() == Data.Thermostat.REG_FROST ? 0 : 1);
            getView(R.id.thermostat_boost).setVisibility(View.INVISIBLE);
            vacationGraph.setPath(null);
            scheduleGraph.setPath(null);

            if (thermostat.getRegulationMode() != Data.Thermostat.REG_OFF && thermostat.getRegulationMode() != Data.Thermostat.REG_FROST) {
                Path pointTempPath = new Path();

                long start = Data.Time.minutesOfDay(thermostat) - 60;
                long end = start + 2880;

                // The edited value is used only in REG_MANUAL; otherwise the stored PWM index is
                // drawn. Example: 40 % with getMaxTemp() 3000 draws at 1200, on the same scale as
                // sensor temperatures. The flat area spans 2880 minutes from an hour before now.
                int pointTemp = (modifyingTemp != -1 && thermostat.getRegulationMode() == Data.Thermostat.REG_MANUAL) ? modifyingTemp : thermostat.getNoSensorPwmIndex();
                pointTemp = pointTemp * thermostat.getMaxTemp() / 100;

                pointTempPath.moveTo(start, 0);
                pointTempPath.lineTo(start, pointTemp);
                pointTempPath.lineTo(end, pointTemp);
                pointTempPath.lineTo(end, 0);
                pointTempPath.close();

                scheduleGraph.setPath(pointTempPath);
            }
        } else {
            menuView.getButton(NAV_BOOST).text = getString(R.string.boost);
            menuView.getButton(NAV_BOOST).textSize = -1;
            menuView.getButton(NAV_BOOST).icon = iconBoost;
            menuView.getButton(NAV_PROGRAM_1).visible = true;
            menuView.getButton(NAV_PROGRAM_2).visible = true;
            menuView.getButton(NAV_PROGRAM_3).visible = true;
            menuView.getButton(NAV_INFINITE).visible = true;

            // Program labels are rebuilt the same way as in onViewCreated, so renamed schedules
            // show up after a reload.
            for (int i = 0; i < 3; i++) {
                if (thermostat.getSchedules().size() > i && Helpers.isSet(thermostat.getSchedules().get(i).getName())) {
                    menuView.getButton(i).text = thermostat.getSchedules().get(i).getName();
                } else {
                    menuView.getButton(i).text = getString(R.string.program, i + 1);
                }
                menuView.getButton(i).textSize = -1;
            }

            getTextView(R.id.thermostat_room_degree).setText(getString(R.string.temperature_format, Data.Thermostat.curTemp(thermostat)));
            getView(R.id.thermostat_set_degree).setEnabled(true);
            getView(R.id.thermostat_set_degree).setAlpha(1);
            menuView.setClickable(NAV_BOOST, true);
            // A program button is clickable only when Data.Thermostat.schedule returns a schedule
            // for that index.
            menuView.setClickable(NAV_PROGRAM_1, Data.Thermostat.schedule(thermostat, 0) != null);
            menuView.setClickable(NAV_PROGRAM_2, Data.Thermostat.schedule(thermostat, 1) != null);
            menuView.setClickable(NAV_PROGRAM_3, Data.Thermostat.schedule(thermostat, 2) != null);

            // Cases fall through on purpose: first warming also disables the menu, then off also
            // hides the set control, then all three select the switch, block boost and draw a flat
            // line for 24 hours.
            switch (thermostat.getRegulationMode()) {
                case Data.Thermostat.REG_MANUAL:
                    menuView.setSelectedButton(NAV_INFINITE, animate);
                    break;
                case Data.Thermostat.REG_VACATION:
                    menuView.setSelectedButton(thermostat.getLastPrimaryModeIsAuto() ? thermostat.getSelectedSchedule() : NAV_INFINITE, animate);
                    break;
                case Data.Thermostat.REG_FIRST_WARMING:
                    menuView.setEnabled(false);
                case Data.Thermostat.REG_OFF:
                    getView(R.id.thermostat_set_degree).setEnabled(false);
                    getView(R.id.thermostat_set_degree).setAlpha(0);
                case Data.Thermostat.REG_FROST:
                    menuView.setSelectedButton(NAV_SWITCH, animate);
                    menuView.setClickable(NAV_BOOST, false);

                    Path pointTempPath = new Path();

                    long start = Data.Time.minutesOfDay(thermostat) - 60;
                    long end = start + 1440;

                    // Draws the frost temperature, or the value being edited.
                    int pointTemp = modifyingTemp == -1 ? thermostat.getFrostTemperature() : modifyingTemp;

                    pointTempPath.moveTo(start, 0);
                    pointTempPath.lineTo(start, pointTemp);
                    pointTempPath.lineTo(end, pointTemp);
                    pointTempPath.lineTo(end, 0);
                    pointTempPath.close();

                    scheduleGraph.setPath(pointTempPath);
                    break;
                case Data.Thermostat.REG_COMFORT:
                    // A boost is shown in red on the boost button. A temporary override is shown
                    // in tangerine on the selected program's button.
                    switch (thermostat.getComfortOverride()) {
                        case Data.Thermostat.COM_BOOST:
                            menuView.setSelectedButton(NAV_BOOST, animate);
                            boostGraph.setPaintColor(getResources().getColor(R.color.pa_cherryRed));
                            break;
                        case Data.Thermostat.COM_OVERRIDE:
                            menuView.setSelectedButton(thermostat.getSelectedSchedule(), animate);
                            boostGraph.setPaintColor(getResources().getColor(R.color.pa_tangerine));
                            break;
                    }

                    Calendar scheduleBegin = Data.Time.calendar(thermostat);
                    scheduleBegin.set(Calendar.HOUR_OF_DAY, 0);
                    scheduleBegin.set(Calendar.MINUTE, 0);
                    scheduleBegin.set(Calendar.SECOND, 0);
                    scheduleBegin.set(Calendar.MILLISECOND, 0);
                    // Minutes from today's midnight to the comfort end. Example: an end at 16:45
                    // today gives 1005.
                    long scheduleEnd = (Data.Time.comfortEnd(thermostat).getTimeInMillis() - scheduleBegin.getTimeInMillis()) / 60000;

                    Path boostTempPath = new Path();
                    int boostTemp = modifyingTemp == -1 ? thermostat.getComfortTemperature() : modifyingTemp;

                    // A new Path starts at (0,0), so the boost area covers minute 0 up to
                    // scheduleEnd on the graph's minutes-of-day axis.
                    boostTempPath.lineTo(0, boostTemp);
                    boostTempPath.lineTo(scheduleEnd, boostTemp);
                    boostTempPath.lineTo(scheduleEnd, 0);
                    boostTempPath.close();

                    boostGraph.setPath(boostTempPath);
                    break;
                case Data.Thermostat.REG_AUTO:
                    menuView.setSelectedButton(thermostat.getSelectedSchedule(), animate);
                    break;
                case Data.Thermostat.REG_NO_SENSOR:
                    menuView.setSelectedButton(NAV_BOOST, animate);
                    break;
            }

            if (thermostat.getVacationEnabled() || thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION) {
                getImageView(R.id.thermostat_holiday_icon).setImageResource(thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION ? R.drawable.icon_status_holiday_active : R.drawable.icon_status_holiday_planed);

                Path vacationTempPath = new Path();

                // The vacation begin and end are converted to minutes since today's midnight:
                // their offset from now plus minutesOfDay. Example: at 14:30 (870), a begin at
                // tomorrow 00:00 is 570 minutes away, which gives 1440.
                long start = (Data.Time.calendarTime(thermostat, thermostat.getVacationBeginDay(), false).getTimeInMillis() - Data.Time.calendar(thermostat).getTimeInMillis()) / 60000 + Data.Time.minutesOfDay(thermostat);
                long end = (Data.Time.calendarTime(thermostat, thermostat.getVacationEndDay(), false).getTimeInMillis() - Data.Time.calendar(thermostat).getTimeInMillis()) / 60000 + Data.Time.minutesOfDay(thermostat);

                vacationTempPath.moveTo(start, 0);
                vacationTempPath.lineTo(start, modifyingTemp == -1 ? thermostat.getVacationTemperature() : modifyingTemp);
                vacationTempPath.lineTo(end, modifyingTemp == -1 ? thermostat.getVacationTemperature() : modifyingTemp);
                vacationTempPath.lineTo(end, 0);
                vacationTempPath.close();

                vacationGraph.setPath(vacationTempPath);
            } else {
                vacationGraph.setPath(null);
            }

            // The countdown is shown and refreshed only during a comfort boost.
            getView(R.id.thermostat_boost).setVisibility(thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && thermostat.getComfortOverride() == Data.Thermostat.COM_BOOST ? View.VISIBLE : View.GONE);

            if (thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && thermostat.getComfortOverride() == Data.Thermostat.COM_BOOST)
                updateBoost();

            getView(R.id.thermostat_heating).setVisibility(thermostat.getHeating() ? View.VISIBLE : View.INVISIBLE);
            // The room temperature is hidden when the thermostat is off or offline; the
            // no-connection view follows getOnline().
            getView(R.id.thermostat_room_degree).setAlpha(thermostat.getRegulationMode() == Data.Thermostat.REG_OFF || !thermostat.getOnline() ? 0 : 1);
            getView(R.id.thermostat_no_connection).setVisibility(thermostat.getOnline() ? View.INVISIBLE : View.VISIBLE);

            getTextView(R.id.thermostat_set_degree).setText(getString(R.string.temperature_format, Data.Thermostat.roundTemp(modifyingTemp == -1 ? Data.Thermostat.pointTemp(thermostat) : modifyingTemp)));

            if (thermostat.getSensorApplication() != Data.Thermostat.NO_SENSOR) {
                // In manual mode, or a boost started from manual, the manual temperature is drawn
                // flat for 24 hours in place of the schedule. In other listed modes the current
                // schedule's day is drawn. Frost keeps the path drawn in the switch above.
                if (thermostat.getRegulationMode() == Data.Thermostat.REG_MANUAL || (thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && thermostat.getComfortOverride() == Data.Thermostat.COM_BOOST && !thermostat.getLastPrimaryModeIsAuto())) {
                    Path pointTempPath = new Path();

                    long start = Data.Time.minutesOfDay(thermostat) - 60;
                    long end = start + 1440;

                    int pointTemp = modifyingTemp != -1 && thermostat.getRegulationMode() == Data.Thermostat.REG_MANUAL ? modifyingTemp : thermostat.getManualTemperature();

                    pointTempPath.moveTo(start, 0);
                    pointTempPath.lineTo(start, pointTemp);
                    pointTempPath.lineTo(end, pointTemp);
                    pointTempPath.lineTo(end, 0);
                    pointTempPath.close();

                    manualGraph.setPath(pointTempPath);
                    scheduleGraph.setPath(null);
                } else if (thermostat.getRegulationMode() == Data.Thermostat.REG_AUTO || thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT || thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION || thermostat.getRegulationMode() == Data.Thermostat.REG_MANUAL) {
                    scheduleGraph.setPath(Data.Graph.pathFromEvents(Data.Thermostat.currentSchedule(thermostat).getDays(), Data.Time.dayOfWeek(thermostat), null, true));
                } else if (thermostat.getRegulationMode() != Data.Thermostat.REG_FROST) {
                    scheduleGraph.setPath(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The thermostat is reloaded so the menu choice is applied to the latest data before
        // posting.
        super.onClick(v);

        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));

        switch (v.getId()) {
            case R.id.thermostat_edit_program:
                Navigation.add(new FrgEditProgramList().addArg("SERIALNUMBER", thermostat.getSerialNumber()));
                break;
            case R.id.thermostat_menu:
                // Applies the mode chosen in the menu
                if (thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION)
                    thermostat.setVacationEnabled(false);

                // Any menu choice made during a vacation turns the vacation off first. The program
                // buttons select that schedule in auto mode. The infinite button selects manual,
                // and both remember which one is the primary mode.
                switch (menuView.getSelectedButton()) {
                    case NAV_PROGRAM_1:
                        thermostat.setRegulationMode(Data.Thermostat.REG_AUTO);
                        thermostat.setLastPrimaryModeIsAuto(true);
                        thermostat.setSelectedSchedule(0);
                        break;
                    case NAV_PROGRAM_2:
                        thermostat.setRegulationMode(Data.Thermostat.REG_AUTO);
                        thermostat.setLastPrimaryModeIsAuto(true);
                        thermostat.setSelectedSchedule(1);
                        break;
                    case NAV_PROGRAM_3:
                        thermostat.setRegulationMode(Data.Thermostat.REG_AUTO);
                        thermostat.setLastPrimaryModeIsAuto(true);
                        thermostat.setSelectedSchedule(2);
                        break;
                    case NAV_INFINITE:
                        thermostat.setRegulationMode(Data.Thermostat.REG_MANUAL);
                        thermostat.setLastPrimaryModeIsAuto(false);
                        break;
                    case NAV_SWITCH:
                        // Uses frost protection mode when it is enabled; otherwise plain off.
                        thermostat.setRegulationMode(thermostat.getFrostProtectionIsEnabled() ? Data.Thermostat.REG_FROST : Data.Thermostat.REG_OFF);
                        break;
                    case NAV_BOOST:
                        if (thermostat.getSensorApplication() == Data.Thermostat.NO_SENSOR) {
                            thermostat.setRegulationMode(Data.Thermostat.REG_NO_SENSOR);
                        } else {
                            // The boost uses the floor or room boost temperature and ends
                            // getBoostDuration() seconds after the thermostat's current time.
                            thermostat.setComfortTemperature(thermostat.getSensorApplication() == 2 ? thermostat.getBoostFloorTemp() : thermostat.getBoostRoomTemp());
                            thermostat.setRegulationMode(Data.Thermostat.REG_COMFORT);
                            thermostat.setComfortOverride(Data.Thermostat.COM_BOOST);

                            Calendar calendar = Data.Time.calendar(thermostat);
                            calendar.add(Calendar.SECOND, thermostat.getBoostDuration());

                            thermostat.setComfortEndTime(Data.Time.apiTime(calendar, false));
                        }

                        break;
                }

                break;
        }

        // Every click handled here posts the thermostat, including the edit-program click. The
        // local redraw below gives feedback before the response arrives.
        Data.Fetch.update(thermostat, new Callback<ThermostatPostParser>() {
                @Override
            protected void onResponse(boolean success, ThermostatPostParser data) {
                if (!success || !data.getThermostatPost().getSuccess())
                    showMessage(R.string.alert_error_internet);

                onNotificationUpdate();
            }
        });

        if (getView() != null)
            update(false);
    }

    Runnable graphRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Sleeps until about 100 ms past the next whole second. Example: at millisecond
                // 350 it sleeps 750 ms and wakes at .100.
                Thread.sleep(1100 - System.currentTimeMillis() % 1000);

                while (getActivity() != null && getView() != null) {
                     // The work runs on the UI thread, and the check is repeated because the
                     // fragment may lose its view between posting and running.
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             if (getActivity() != null && getView() != null) {
                                 updateGraphs();

                                 if (thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && thermostat.getComfortOverride() == Data.Thermostat.COM_BOOST)
                                     updateBoost();

                                 if (thermostat.getSensorApplication() == Data.Thermostat.NO_SENSOR)
                                     getTextView(R.id.thermostat_set_degree).setText(getString(R.string.percent_format, modifyingTemp != -1 ? modifyingTemp : thermostat.getNoSensorPwmIndex()));
                                 else
                                     getTextView(R.id.thermostat_set_degree).setText(getString(R.string.temperature_format, Data.Thermostat.roundTemp(modifyingTemp == -1 ? Data.Thermostat.pointTemp(thermostat) : modifyingTemp)));

                                 // A comfort period or vacation that has ended falls back to the
                                 // primary mode, turning the vacation off. An enabled vacation
                                 // whose dates include now switches the mode to vacation unless it
                                 // is off or frost. Both only change the local object and redraw;
                                 // nothing is posted here.
                                 if (thermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && Data.Time.comfortEnd(thermostat).before(Data.Time.calendar(thermostat)) ||
                                     thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION && Data.Time.calendarTime(thermostat, thermostat.getVacationEndDay(), false).before(Data.Time.calendar(thermostat))) {
                                     if (thermostat.getRegulationMode() == Data.Thermostat.REG_VACATION)
                                         thermostat.setVacationEnabled(false);

                                     thermostat.setRegulationMode(thermostat.getLastPrimaryModeIsAuto() ? Data.Thermostat.REG_AUTO : Data.Thermostat.REG_MANUAL);

                                     update(true);
                                 } else if (thermostat.getRegulationMode() != Data.Thermostat.REG_VACATION && thermostat.getRegulationMode() != Data.Thermostat.REG_OFF && thermostat.getRegulationMode() != Data.Thermostat.REG_FROST && thermostat.getVacationEnabled() && Data.Time.calendarTime(thermostat, thermostat.getVacationEndDay(), false).after(Data.Time.calendar(thermostat)) && Data.Time.calendarTime(thermostat, thermostat.getVacationBeginDay(), false).before(Data.Time.calendar(thermostat))) {
                                     thermostat.setRegulationMode(Data.Thermostat.REG_VACATION);

                                     update(true);
                                 }
                             }
                         }
                     });

                    Thread.sleep(1100 - System.currentTimeMillis() % 1000);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop and the thread after printing the stack trace.
                e.printStackTrace();
            }
        }
    };
}
