/*
 * Lists the thermostats of the group chosen by the "GROUP" argument. Each row shows the group's
 * colour bar, the room name and the thermostat's icon. Tapping a row scrolls it into view and
 * opens the energy graph with the group id and that thermostat's serial number. The icon, the name
 * and the list get transition names built from serial numbers and the group id. If the group is
 * not found, the list gets no adapter and no click listener.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import json.shared.Groups;
import json.shared.Thermostats;

import valdalia.views.IDAdapter;

// -----------------------------------------------------------------------------
public class FrgEnergy extends PAFragment
{
    // -------------------------------------------------------------------------
    // Members
                                        Groups                          group;
                                        ListView                        listView;
                                        /**
                                         * Kept so the list can be told to refresh once setup is
                                         * done.
                                         */
                                        IDAdapter<Thermostats>          adapter;

    // -------------------------------------------------------------------------
    // View handling
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Get handles
        listView = (ListView) getView(view, R.id.energy_list);

        // Get and check group
        group = Data.Thermostat.group(getArguments().getInt("GROUP", 0));
        // With no group the list stays empty, because nothing below runs.
        if(group == null) return;

        // Make View
        listView.setAdapter(adapter = new IDAdapter<Thermostats>(view.getContext(), R.layout.listitem_energy, group.getThermostats(), false)
        {
            @Override
            public View getView(View view, Thermostats thermostat)
            {
                // The colour comes from the group, not the thermostat, so every row has the same
                // bar colour.
                view.findViewById(R.id.energy_bar).setBackgroundColor(Data.Thermostat.color(FrgEnergy.this.group.getGroupColor()));
                FrgEnergy.this.getTextView(view, R.id.energy_name).setText(thermostat.getRoom());
                FrgEnergy.this.getImageView(view, R.id.energy_icon).setImageResource(Data.Thermostat.icon(thermostat));
                // The serial number plus an "Icon" or "Name" suffix keeps the transition names
                // unique across rows.
                ViewCompat.setTransitionName(view.findViewById(R.id.energy_icon), thermostat.getSerialNumber()+"Icon");
                ViewCompat.setTransitionName(view.findViewById(R.id.energy_name), thermostat.getSerialNumber()+"Name");
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                listView.smoothScrollToPosition(position);
                // The tapped thermostat is read back from the adapter by position, so the serial
                // number passed on matches the row shown.
                Navigation.add(new FrgEnergyGraph().addArg("GROUP", group.getGroupId()).addArg("SERIALNUMBER", ((Thermostats) parent.getItemAtPosition(position)).getSerialNumber()));
            }
        });
        // The list's transition name uses the group id, so it differs for each group.
        ViewCompat.setTransitionName(listView, group.getGroupId()+"Group");
        adapter.notifyDataSetChanged();
    }
    @Override
    protected String getTitle()
    {
        return getString(R.string.energy_title);
    }
}
// -----------------------------------------------------------------------------
