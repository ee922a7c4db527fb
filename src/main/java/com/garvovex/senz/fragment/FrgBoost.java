/*
 * Edits a thermostat's boost settings with three pickers: hours, quarter hours and temperature in
 * half degrees. onViewCreated loads the thermostat named by the SERIALNUMBER argument, converts
 * its stored values to picker indexes and keeps the hour and minute ranges consistent; onClick
 * converts back, posts the change through Data.Fetch.update and closes the screen on success.
 * Temperatures are stored as 50 times the picker index, so stored values are hundredths of a
 * degree.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.util.Calendar;

import json.shared.Thermostats;
import json.thermostatPost.ThermostatPostParser;

public class FrgBoost extends PAFragment {

    NumberPicker hourPicker;
    NumberPicker minPicker;
    NumberPicker tempPicker;

    Thermostats thermostat;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null)
            thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER", null));
        hourPicker = (NumberPicker) getView(view, R.id.boost_time_hour_picker);
        minPicker = (NumberPicker) getView(view, R.id.boost_time_min_picker);
        tempPicker = (NumberPicker) getView(view, R.id.boost_temp_picker);

        hourPicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int value)
            {
                return hourPicker.getContext().getString(R.string.boost_hour, value);
            }
        });

        minPicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int value)
            {
                // Minute index i shows i * 15, so indexes 0 to 3 mean 0, 15, 30 and 45 minutes.
                return minPicker.getContext().getString(R.string.boost_min, value * 15);
            }
        });

        tempPicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int value)
            {
                // Index v shows v / 2 degrees; index 43 shows 21.5°.
                return String.format("%.1f°", (float) value / 2);
            }
        });

        tempPicker.setWrapSelectorWheel(false);
        // Stored limits divided by 50 give indexes, e.g. a maximum of 3000 gives index 60, shown
        // as 30.0°; integer division drops any remainder below 50.
        tempPicker.setMaxValue(thermostat.getMaxTemp() / 50);
        tempPicker.setMinValue(thermostat.getMinTemp() / 50);

        // Sensor application 2 reads the floor boost temperature, any other value the room one.
        tempPicker.setValue((thermostat.getSensorApplication() == 2 ? thermostat.getBoostFloorTemp() : thermostat.getBoostRoomTemp()) / 50);
        hourPicker.setValue(thermostat.getBoostDuration() / 3600);
        minPicker.setValue(thermostat.getBoostDuration() / 60 % 60 / 15);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(24);
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue)
            {
                // Keeps the total between 15 minutes and 24 hours: at 0 hours the quarter-hour
                // picker starts at 1, and at 24 hours it is pinned to 0.
                minPicker.setMinValue(newValue == 0 ? 1 : 0);

                if (newValue == 24)
                {
                    if (minPicker.getValue() != 0)
                    {
                        minPicker.setValue(0);
                    }
                    minPicker.setMaxValue(0);
                }
                else
                {
                    minPicker.setMaxValue(3);
                }
                if (newValue == 0 && minPicker.getValue() == 0)
                {
                    minPicker.setValue(1);
                    minPicker.invalidate();
                }
            }
        });

        // The same limits applied to the starting hour. Example: 5400 s gives hour 1 and minute
        // index 5400 / 60 % 60 / 15 = 2, i.e. 1 h 30 min.
        int hour = thermostat.getBoostDuration() / 3600;
        minPicker.setMinValue(hour == 0 ? 1 : 0);
        minPicker.setMaxValue(hour == 24 ? 0 : 3);
        minPicker.setWrapSelectorWheel(false);

        fixNumberPicker(hourPicker);
        fixNumberPicker(minPicker);
        fixNumberPicker(tempPicker);

        setClickable(view, R.id.boost_ok, false);

        // Values are set again once the ranges are final because NumberPicker clamps a value to
        // the range it has at the time it is set.
        hourPicker.setValue(hour);
        minPicker.setValue(thermostat.getBoostDuration() / 60 % 60 / 15);

        hourPicker.postInvalidate();
        minPicker.postInvalidate();
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.boost_title);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.boost_ok:
                // Changes go onto the copy Data.Thermostat holds for this serial number; the
                // duration is saved in seconds, e.g. 1 h and index 2 gives (60 + 30) * 60 = 5400.
                Thermostats newThermostat = Data.Thermostat.get(thermostat.getSerialNumber());
                newThermostat.setBoostDuration((hourPicker.getValue() * 60 + minPicker.getValue() * 15) * 60);
                if (newThermostat.getSensorApplication() == 2) {
                    newThermostat.setBoostFloorTemp(tempPicker.getValue() * 50);
                } else {
                    newThermostat.setBoostRoomTemp(tempPicker.getValue() * 50);
                }
                // If a boost is already running in comfort mode, its comfort temperature and end
                // time are updated too, the end time being this thermostat's calendar time plus
                // the new duration.
                if (newThermostat.getRegulationMode() == Data.Thermostat.REG_COMFORT && newThermostat.getComfortOverride() == Data.Thermostat.COM_BOOST) {
                    newThermostat.setComfortTemperature(thermostat.getSensorApplication() == 2 ? newThermostat.getBoostFloorTemp() : newThermostat.getBoostRoomTemp());
                    newThermostat.setRegulationMode(Data.Thermostat.REG_COMFORT);
                    newThermostat.setComfortOverride(Data.Thermostat.COM_BOOST);
                    Calendar c = Data.Time.calendar(thermostat);
                    c.add(Calendar.SECOND, newThermostat.getBoostDuration());
                    newThermostat.setComfortEndTime(Data.Time.apiTime(c, false));
                }
                Data.Fetch.update(newThermostat, new Callback<ThermostatPostParser>()
                {
                    @Override
                    protected void onResponse(boolean success, ThermostatPostParser parser)
                    {
                        // Success needs both the transport result and the server's own success
                        // flag; either way the first-warming check runs afterwards.
                        if (success && parser.getThermostatPost().getSuccess()) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        } else {
                            showMessage(R.string.alert_error_internet);
                        }
                        onNotificationUpdate();
                    }
                });
                break;
        }
    }

    @Override
    public void onNotificationUpdate()
    {
        // Leaves the screen whenever the thermostat is in first-warming mode, both on notifier
        // updates and after a save.
        if (thermostat.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING && getActivity() != null)
        {
            getActivity().onBackPressed();
        }
    }
}
