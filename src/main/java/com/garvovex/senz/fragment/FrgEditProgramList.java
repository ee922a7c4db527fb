/*
 * Shows a thermostat's three program slots and a boost entry as tappable rows, and opens the
 * matching editor when one is tapped. onStart sets the shared top-bar right button to an edit icon
 * and then calls onNotificationUpdate. That method looks the thermostat up by the "SERIALNUMBER"
 * argument and fills the row labels from its schedules. onClick reads the same field to pass the
 * serial number on. If the lookup finds nothing, the home screen replaces this one and the labels
 * are not filled.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.util.ArrayList;

import json.shared.Schedules;
import json.shared.Thermostats;

import valdalia.helpers.Helpers;

// -----------------------------------------------------------------------------
public class FrgEditProgramList extends PAFragment
{
    // -------------------------------------------------------------------------
    // Members
                                    Thermostats       thermostat;

    // -------------------------------------------------------------------------
    // View handling
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The three program rows and the boost row are the ids that onClick switches on.
        setClickable(view, R.id.edit_programs_edit_1, true);
        setClickable(view, R.id.edit_programs_edit_2, true);
        setClickable(view, R.id.edit_programs_edit_3, true);
        setClickable(view, R.id.edit_programs_edit_boost, true);
        // Only the boost row gets fixed text here; the three program labels depend on the
        // schedules and are set in onNotificationUpdate.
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
        ((ImageView)getActivity().findViewById(R.id.topbar_right_btn)).setImageResource(R.drawable.btn_edit);
        getActivity().findViewById(R.id.topbar_right_btn).setVisibility(View.VISIBLE);

        // Calling the update here fills the labels on every start, not only when a notification
        // arrives.
        onNotificationUpdate();
    }

    @Override
    public void onNotificationUpdate()
    {
        // The thermostat is looked up again on each update so the field tracks current data;
        // onClick later dereferences it without a null check.
        thermostat = Data.Thermostat.get(getArguments().getString("SERIALNUMBER"));
        if(thermostat == null)
        {
            // Home is shown in place of the screens of the thermostat; a back press can't run
            // while this screen is being started.
            Navigation.popToAdd(null, new FrgHome());
            return;
        }
        ArrayList<Schedules> schedules = thermostat.getSchedules();

        // A row shows the schedule name at its index only when the list is long enough and
        // Helpers.isSet accepts the name; otherwise it shows the numbered program string. For
        // example, with two schedules the third row shows the program string formatted with 3.
        getTextView(R.id.edit_programs_edit_1).setText(schedules.size() >= 1 && Helpers.isSet(schedules.get(0).getName()) ? schedules.get(0).getName() : getString(R.string.program, 1));
        getTextView(R.id.edit_programs_edit_2).setText(schedules.size() >= 2 && Helpers.isSet(schedules.get(1).getName()) ? schedules.get(1).getName() : getString(R.string.program, 2));
        getTextView(R.id.edit_programs_edit_3).setText(schedules.size() >= 3 && Helpers.isSet(schedules.get(2).getName()) ? schedules.get(2).getName() : getString(R.string.program, 3));


    }

    // -------------------------------------------------------------------------
    // OnClick
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch(view.getId())
        {
            case R.id.topbar_right_btn:
                // The rename screen gets only the serial number and looks the thermostat up
                // itself.
                Navigation.add(new FrgEditProgramListRename().addArg("SERIALNUMBER", thermostat.getSerialNumber()));
                break;
            case R.id.edit_programs_edit_1:
                // SCHEDULE is a zero-based index, so the first row passes 0, matching
                // schedules.get(0) used for its label.
                Navigation.add(new FrgEditProgram().addArg("SERIALNUMBER", thermostat.getSerialNumber()).addArg("SCHEDULE", 0));
                break;
            case R.id.edit_programs_edit_2:
                Navigation.add(new FrgEditProgram().addArg("SERIALNUMBER", thermostat.getSerialNumber()).addArg("SCHEDULE", 1));
                break;
            case R.id.edit_programs_edit_3:
                Navigation.add(new FrgEditProgram().addArg("SERIALNUMBER", thermostat.getSerialNumber()).addArg("SCHEDULE", 2));
                break;
            case R.id.edit_programs_edit_boost:
                Navigation.add(new FrgBoost().addArg("SERIALNUMBER", thermostat.getSerialNumber()));
                break;
        }
    }
}
// -----------------------------------------------------------------------------
