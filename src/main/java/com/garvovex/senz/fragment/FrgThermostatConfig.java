/*
 * Shows one thermostat's room name, serial number, software version and icon, and lets the user
 * rename it, pick another icon or delete it. The thermostat is read from Data.Thermostat by the
 * serial number in the arguments when the view is created, and that field is shared by the click
 * handlers, onStop and the notification hook. The room name is written back and sent with
 * Data.Fetch.update whenever the screen stops. An icon change is sent as soon as its alert is
 * confirmed. Deletion goes through Data.Fetch.deleteThermostat and then resets navigation to
 * FrgHome.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;

import java.util.ArrayList;
import java.util.Arrays;

import json.deleteThermostat.DeleteThermostatParser;
import json.shared.Thermostats;
import json.thermostatPost.ThermostatPostParser;

import valdalia.views.IDAdapter;

public class FrgThermostatConfig extends PAFragment {
    /**
     * Set in onViewCreated and replaced by the fresh store entry after an icon change; onStop and
     * onNotificationUpdate dereference it, so it must be set before either runs.
     */
    Thermostats thermostat;

    @Override
    protected String getTitle() {
        return getString(R.string.thermostat_config_title);
    }

    @Override
    public void onNotificationUpdate (){
        // A regulation mode of 7 closes this screen. This also runs after every icon update
        // response, not only on notifications. A thermostat removed elsewhere takes its screens
        // home, as the room screen can't be shown again without it.
        if (Data.Thermostat.get (thermostat.getSerialNumber ()) == null) {
            Navigation.popToAdd (null, new FrgHome ());
            return;
        }
        // getActivity is checked because this hook is also reached from an update response
        // callback, when the fragment may no longer be attached.
        if(thermostat.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING && getActivity() != null){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The serial number must have been put in the arguments, e.g. with addArg(SERIALNUMBER,
        // ...); without any arguments, getArguments() returns null here.
        thermostat = Data.Thermostat.get (getArguments ().getString (PAFragment.SERIALNUMBER));
        getTextView (view, R.id.thermostat_config_name_input).setText (thermostat.getRoom ());
        getTextView (view, R.id.thermostat_config_id_number_text).setText (thermostat.getSerialNumber ());
        getTextView (view, R.id.thermostat_config_software_text).setText (thermostat.getSWVersion ());
        getImageView (view, R.id.thermostat_config_icon).setImageResource (Data.Thermostat.icon(thermostat));
        // The icon button gets the touch handler (shrink on press, click on release) and the
        // delete button a plain click listener; both end in onClick below.
        setClickable (view, R.id.thermostat_config_icon_btn, true);
        setClickable (view, R.id.thermostat_config_delete_btn, false);
    }

    @Override
    public void onStop () {
        // The name field is copied into the thermostat and sent on every stop, whether or not it
        // was edited.
        thermostat.setRoom (getTextView (R.id.thermostat_config_name_input).getText ().toString ());
        Data.Fetch.update (thermostat, new Callback<ThermostatPostParser> () {
            @Override
            protected void onResponse  (boolean success, ThermostatPostParser parser) {
            }
        });
        super.onStop ();
    }

    @Override
    public void onClick (View view) {
        super.onClick (view);
        switch (view.getId ()) {
        case R.id.thermostat_config_delete_btn: {
            showAlert (R.layout.alert_delete_thermostat, new AlertFragment.AlertDelegate () {
                @Override public void initAlert  (AlertFragment fragment, View view) {
                    view.findViewById (R.id.alert_close).setOnClickListener (new View.OnClickListener() {
                        @Override
                        public void onClick (View view) {
                            getActivity ().onBackPressed ();
                        }
                    });
                    view.findViewById (R.id.alert_ok).setOnClickListener (new View.OnClickListener() {
                        @Override
                        public void onClick (View view) {
                            Data.Fetch.deleteThermostat (thermostat, new Callback<DeleteThermostatParser>() {
                                @Override
                                protected void onResponse (boolean success, DeleteThermostatParser parser) {
                                    // On success, the first back press leaves the alert, then the
                                    // whole back stack is replaced by FrgHome, since this screen
                                    // shows the deleted thermostat.
                                    if (success) {
                                        getActivity ().onBackPressed ();
                                        PAFragment.Navigation.popToAdd (null, new FrgHome ());
                                    } else {
                                        showMessage (R.string.alert_delete_thermostat_error);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            break;
        }
        case R.id.thermostat_config_icon_btn: {
            showAlert(R.layout.alert_thermostat_edit, new AlertFragment.AlertDelegate() {
                IDAdapter<Integer> iconAdapter;
                // Starts at the thermostat's current icon id and lives in the delegate, so the
                // choice survives grid redraws while the alert is open.
                int selectedIcon = thermostat.getIconId();

                @Override
                public void initAlert(AlertFragment fragment, View view) {
                    GridView gridView = view.findViewById(R.id.alert_icons);
                    // Copied into an ArrayList so indexOf can map an icon resource back to its
                    // position; with 1-based ids, the icon at index 2 shows its check when
                    // selectedIcon is 3.
                    final ArrayList<Integer> items = new ArrayList<Integer>(Arrays.asList(Data.Thermostat.icons()));
                    gridView.setAdapter(iconAdapter = new IDAdapter<Integer>(getActivity(), R.layout.listitem_icon, items, false) {
                        @Override
                        public View getView(View itemView, Integer item) {
                            FrgThermostatConfig.this.getImageView(itemView, R.id.icon_view).setImageResource(item);
                            // icon ids are 1-based positions in the icon list
                            itemView.findViewById(R.id.icon_check).setVisibility(items.indexOf(item) + 1 == selectedIcon ? VISIBLE : INVISIBLE);
                            return itemView;
                        }
                    });
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 gives id 1; notifyDataSetChanged redraws every cell so
                            // the check mark moves to the new choice.
                            selectedIcon = position + 1;
                            iconAdapter.notifyDataSetChanged();
                        }
                    });
                    view.findViewById(R.id.alert_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().onBackPressed();
                        }
                    });
                    view.findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The entry is fetched again from the store by serial number, and the
                            // field is pointed at it, so the image refresh and
                            // onNotificationUpdate below see the new icon.
                            final Thermostats currentThermostat = Data.Thermostat.get(
                                    FrgThermostatConfig.this.thermostat.getSerialNumber());
                            // Choosing the icon already set sends no request and only leaves the
                            // alert.
                            if (selectedIcon != currentThermostat.getIconId()) {
                                currentThermostat.setIconId (selectedIcon);
                                FrgThermostatConfig.this.thermostat = currentThermostat;
                                Data.Fetch.update (currentThermostat, new Callback<ThermostatPostParser> () {
                                    @Override
                                    protected void onResponse(boolean success, ThermostatPostParser parser) {
                                        // Both the transport flag and the parsed post result must
                                        // be true; any other outcome shows the internet error. The
                                        // getView check keeps views from being touched after the
                                        // screen is gone.
                                        if (success && parser.getThermostatPost ().getSuccess ()) {
                                            if (getView () != null) {
                                                if (success && parser.getThermostatPost ().getSuccess ()) {
                                                    getImageView (R.id.thermostat_config_icon).setImageResource (Data.Thermostat.icon (thermostat));
                                                }
                                                getActivity ().onBackPressed ();
                                            }
                                        } else {
                                            showMessage (R.string.alert_error_internet);
                                        }
                                        // Runs the removal and regulation-mode checks after every
                                        // reply, successful or not.
                                        onNotificationUpdate ();
                                    }
                                });
                            } else {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            });
            break;
        }
        }
    }

}
