/*
 * Lets the user edit the names of a thermostat's first three schedules in text fields, and sends
 * any changed names when the screen stops. onStart fills each field with the current name, or with
 * the numbered program string when that schedule is missing, and sets the program string as the
 * hint. onStop compares each field with the name at the same index and writes any differing text
 * into the schedule object. Only if at least one name changed does it post the thermostat through
 * Data.Fetch.update, and it ignores the response.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.util.ArrayList;

import json.shared.Schedules;
import json.shared.Thermostats;
import json.thermostatPost.ThermostatPostParser;

// -----------------------------------------------------------------------------
public class FrgEditProgramListRename extends PAFragment
{
    // -------------------------------------------------------------------------
    // Members
                                    Thermostats       thermostat;

    // -------------------------------------------------------------------------
    // View handling
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // This lookup may return null; onStart repeats it and handles that case.
        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
        getTextView(view, R.id.edit_programs_edit_boost).setText(getString(R.string.boost));
    }
    @Override
    protected String getTitle()
    {
        return getString(R.string.edit_program_list_title);
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    @Override
    public void onStart()
    {
        super.onStart();
        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
        if(thermostat == null)
        {
            // With the thermostat gone, the home screen replaces this one, as in the program list
            // screen.
            Navigation.popToAdd(null, new FrgHome());
            return;
        }
        ArrayList<Schedules> schedules = thermostat.getSchedules();

        // The hint shows the default program name whenever a field is left empty.
        getTextView(R.id.edit_programs_edit_1).setHint(getString(R.string.program, 1));
        getTextView(R.id.edit_programs_edit_2).setHint(getString(R.string.program, 2));
        getTextView(R.id.edit_programs_edit_3).setHint(getString(R.string.program, 3));
        // Unlike the list screen, the stored name is used as it is, so an unnamed schedule shows
        // an empty field with only the hint visible.
        getTextView(R.id.edit_programs_edit_1).setText(schedules.size() >= 1 ? schedules.get(0).getName() : getString(R.string.program, 1));
        getTextView(R.id.edit_programs_edit_2).setText(schedules.size() >= 2 ? schedules.get(1).getName() : getString(R.string.program, 2));
        getTextView(R.id.edit_programs_edit_3).setText(schedules.size() >= 3 ? schedules.get(2).getName() : getString(R.string.program, 3));
    }

    @Override
    public void onStop()
    {
        // The edits are read from the fields here, so leaving the screen is what saves them.
        super.onStop();
        // Get and check thermostat
        Thermostats thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
        // Without a thermostat there are no schedules to write the names into.
        if(thermostat == null) return;

        // Update
        boolean update = false;
        ArrayList<Schedules> schedules = thermostat.getSchedules();
        // A field is compared only when its schedule exists. With two schedules, for example,
        // whatever is typed in the third field is never saved. A differing name is set directly on
        // the schedule object before the post.
        if(schedules.size() > 0 && !getTextViewString(R.id.edit_programs_edit_1).equals(schedules.get(0).getName())) { update = true; schedules.get(0).setName(getTextViewString(R.id.edit_programs_edit_1)); }
        if(schedules.size() > 1 && !getTextViewString(R.id.edit_programs_edit_2).equals(schedules.get(1).getName())) { update = true; schedules.get(1).setName(getTextViewString(R.id.edit_programs_edit_2)); }
        if(schedules.size() > 2 && !getTextViewString(R.id.edit_programs_edit_3).equals(schedules.get(2).getName())) { update = true; schedules.get(2).setName(getTextViewString(R.id.edit_programs_edit_3)); }
        // No request is sent when every field matches its stored name.
        if(!update) return;

        // The callback is empty, so the user is not told of success or failure, and the new names
        // stay set on the schedule objects whatever the result.
        Data.Fetch.update(thermostat, new Callback<ThermostatPostParser>()
        {
            @Override
            protected void onResponse(boolean isSuccess, ThermostatPostParser parsedJson)
            {
            }
        });
    }
    // -------------------------------------------------------------------------
    // Notifications
    @Override
    public void onNotificationUpdate()
    {
    }
}
// -----------------------------------------------------------------------------
