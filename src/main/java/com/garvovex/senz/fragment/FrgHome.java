/*
 * Runs the home screen of a thermostat app. A swipe pager shows one house page for each group in
 * Data.Thermostat.groups(), and each page lists its thermostats as room rows with boost, error and
 * state markers. When homeMode is false the same pages switch to an edit layout: row taps open a
 * move-to-group alert, and empty groups can be deleted. Group buttons switch a whole group on or
 * off, open energy, or edit a shared holiday through alerts; each change goes out through
 * Data.Fetch, and the pages are then redrawn with adapter.setItems or onNotificationUpdate.
 * showUnassignedIfNeeded places thermostats that have no group, and static transition fields carry
 * a room row's position across the jump to FrgThermostat and back.
 */
package com.garvovex.senz.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.garvovex.senz.Callback;
import com.garvovex.senz.Data;
import com.garvovex.senz.R;
import com.garvovex.senz.views.HouseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import json.assignThermostat.AssignThermostatParser;
import json.createGroup.CreateGroupParser;
import json.editGroup.EditGroupParser;
import json.groupThermostats.GroupThermostatsParser;
import json.removeGroup.RemoveGroupParser;
import json.resendConfirmation.ResendConfirmationParser;
import json.shared.Groups;
import json.shared.Thermostats;
import json.thermostatGet.ThermostatGetParser;
import json.thermostatPost.ThermostatPostParser;

import valdalia.views.IDAdapter;
import valdalia.views.IDDotLineView;
import valdalia.views.IDSwipeView;
import valdalia.views.IDSwipeViewAdapter;
import valdalia.views.IDSwitchView;

public class FrgHome extends PAFragment {

    /**
     * Top bar buttons owned by the activity. They are looked up in onActivityCreated, and onStart
     * relies on that lookup having run before it sets their icons.
     */
    ImageView menuBtn;
    ImageView editBtn;

    /**
     * Replaced by every updateAdapter call. Callbacks read this field when they run, so they reach
     * the newest adapter rather than the one that existed when they were created.
     */
    IDSwipeViewAdapter<Groups> adapter;

    /**
     * The pager and its page dots. The dot count is set in onViewCreated, in onNotificationUpdate
     * and after the group dialog, where the number of groups may have changed.
     */
    IDSwipeView swipeView;
    IDDotLineView dotLineView;

    /**
     * Modes passed to addGroup. EDIT_ADD creates a group; EDIT_CHANGE renames and recolors the
     * group on the current page.
     */
    final int EDIT_ADD = 1;
    final int EDIT_CHANGE = 2;

    /**
     * True for the normal home screen. When false, pages hide the name and option buttons, swiping
     * is turned off, row taps open the move dialog and empty groups get a delete button.
     */
    protected boolean homeMode = true;

    /**
     * Formats holiday labels as day, dot, short month name and year. It is created in
     * onActivityCreated and given the reference thermostat's time zone each time the holiday
     * dialog opens.
     */
    SimpleDateFormat dateFormat;

    /**
     * Serial of the thermostat whose automatic assignment to the only group is in flight. A repeat
     * call for the same serial returns early until the move response clears it.
     */
    private String autoAssignThermostat;
    /**
     * Serial of the thermostat currently offered in the new-thermostat alert. It is cleared after
     * a successful move, or when the alert is hidden because that thermostat is no longer
     * unassigned.
     */
    private String shownAssignThermostat;

    /**
     * -1 means nothing selected. -2 in selectedGroup and excludedGroupId means no choice yet in
     * the new-thermostat alert. currentGroup starts at -2.
     */
    int selectedGroup = -1;
    int excludedGroupId = -1;
    /**
     * Color picked in the group dialog's grid. Each palette cell compares its value against this
     * field to decide whether to draw the white selection ring.
     */
    int selectedColor = -1;
    /**
     * Holds the group id of the page entered last. onNotificationUpdate uses it to return to the
     * same group after a rebuild, even if that group's position has changed.
     */
    int currentGroup = -2;
    /**
     * Static so they outlive this fragment instance. They are set when a row opens FrgThermostat,
     * and the next onViewCreated reads them to redraw the room overlay exactly where the row was.
     */
    static String transitionSerial;
    static RelativeLayout.LayoutParams transitionParams;

    /**
     * Group id whose holiday dialog is open, or -1. onNotificationUpdate closes that dialog when
     * the group disappears or gains a restricted thermostat.
     */
    int openHolidayGroup = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The transition_room overlay is a room row view outside the pager. It is shown only when
        // a saved transition exists on KitKat or later; otherwise it stays invisible.
        View roomView = getView(R.id.transition_room);
        int index = 0;
        // INDEX picks the opening page. It is applied at the end only if that many groups exist,
        // so an out-of-range index leaves the pager on its first page.
        if (getArguments() != null) {
            index = getArguments().getInt("INDEX", 0);
        }
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            if ( transitionSerial != null ) {
                // If the thermostat is no longer in Data, the saved transition is dropped
                // completely, so no pager row keeps hiding itself for it in populateRoom.
                Thermostats thermo = Data.Thermostat.get(transitionSerial);
                if (thermo == null) {
                    roomView.setVisibility(View.INVISIBLE);
                    transitionSerial = null;
                    transitionParams = null;
                } else {
                    roomView.setVisibility(View.VISIBLE);
                    // The overlay is drawn with transition names and placed at the saved row
                    // bounds. Meanwhile populateRoom keeps the matching pager row invisible, so
                    // only one copy of the room shows.
                    populateRoom(roomView, thermo, true, false);
                    roomView.setLayoutParams(transitionParams);
                    // After 500 ms the serial is cleared and the pages are redrawn. populateRoom
                    // then shows the real row again and, finding the params still set, hides the
                    // overlay and clears them. The getView check skips this if the view was
                    // destroyed in the meantime.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                transitionSerial = null;
                                adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                            }
                        }
                    }, 500);
                }
            } else {
                roomView.setVisibility(View.INVISIBLE);
            }
        } else {
            roomView.setVisibility(View.INVISIBLE);
        }
        swipeView = (IDSwipeView) getView(view, R.id.swipe);
        dotLineView = (IDDotLineView) getView(view, R.id.dotline);
        // One dot per group. It is set before the adapter is installed so the dot selected in
        // onEnterView exists.
        dotLineView.setDotCount(Data.Thermostat.groups().size());
        updateAdapter(view);
        // Worked values: at position 0 a page has scale 1 and its name at full alpha. At position
        // 1 the scale is max(0.5, 0.6) = 0.6 and the pivot moves to width/2 - 0.8*width =
        // -0.3*width, so the side page shrinks toward the centre. The name is fully faded by
        // |position| 0.25, and only pages within 0.3 of the centre are set enabled.
        swipeView.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setPivotX(page.getWidth() / 2 + (page.getWidth() * position * -0.8f));
                page.setPivotY(page.getHeight() / 2);
                page.setScaleX(Math.max(1 - Math.abs(position / 2), 0.6f));
                page.setScaleY(Math.max(1 - Math.abs(position / 2), 0.6f));
                page.findViewById(R.id.house_name).setAlpha(1 - Math.abs(position * 4));
                page.setEnabled(Math.abs(position) < 0.3f);
            }
        });
        // Keeps three pages on each side of the current one alive, so nearby pages are already
        // built when the user swipes to them.
        swipeView.setOffscreenPageLimit(3);

        if ( adapter.getCount() > index ) {
            swipeView.setCurrentItem(index);
        }
    }

    /**
     * Builds a new swipe adapter over the current groups and installs it, dropping the previous
     * one. The page builder and onEnterView capture view, the fragment root, so they can reach the
     * edit-mode header views outside the pager.
     */
    void updateAdapter(final View view) {
        // The list is a new ArrayList taken at this moment. Later changes to Data appear only
        // after setItems or another updateAdapter call.
        adapter = new IDSwipeViewAdapter<Groups>(R.layout.item_house, new ArrayList<>(Data.Thermostat.groups())) {
            @Override
            public View getView(View v, int index, final Groups group) {
                // An empty group enables neither the switch, holiday nor energy buttons, and can
                // be deleted.
                final boolean emptyGroup = group.getThermostats().isEmpty();
                if (homeMode) {
                    getTextView(v, R.id.house_name).setText(group.getGroupName());
                } else {
                    getTextView(v, R.id.house_name).setVisibility(View.INVISIBLE);
                    // The delete button shows only for an empty group while at least one other
                    // group exists, so this screen never offers to delete the last group.
                    FrgHome.this.getView(v, R.id.house_delete_btn).setVisibility(emptyGroup && adapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
                    FrgHome.this.getView(v, R.id.house_delete_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // onNotificationUpdate runs once right away and again when the
                            // response arrives, whatever its result, so the pages are rebuilt from
                            // Data both before and after the server answers.
                            Data.Fetch.deleteGroup(group, new Callback<RemoveGroupParser>() {
                                @Override
                                protected void onResponse(boolean success, RemoveGroupParser parser) {
                                    onNotificationUpdate();
                                }
                            });
                            onNotificationUpdate();
                        }
                    });
                }
                HouseView houseView = v.findViewById(R.id.house_view);
                // In edit mode every group counts as enabled, and at home an empty group does too,
                // so neither is greyed. Example: a home group that Data reports as not enabled
                // gets alpha 0.3 and a cherry-red switch icon.
                boolean enabled = !homeMode || Data.Thermostat.enabled(group) || emptyGroup;
                houseView.setAlpha(enabled ? 1 : 0.3f);
                // Data.Thermostat.color turns the stored group color into a color int. It tints
                // the house here and the inner line below.
                final int color = Data.Thermostat.color(group.getGroupColor());
                houseView.setColor(color);
                if (homeMode) {
                    FrgHome.this.getView(v, R.id.house_internal_line).setBackgroundColor(color);
                    getImageView(v, R.id.house_switch_btn).setColorFilter(ResourcesCompat.getColor(getResources(), enabled ? R.color.pa_white : R.color.pa_cherryRed, null));
                } else {
                    FrgHome.this.getView(v, R.id.house_internal_line).setVisibility(View.GONE);
                    FrgHome.this.getView(v, R.id.house_options).setVisibility(View.GONE);
                }
                ListView roomList = v.findViewById(R.id.house_room_list);

                // In edit mode the options bar is gone. The list's bottom margin is set to 0 while
                // its left, top and right margins are kept.
                if (!homeMode) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) roomList.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                    roomList.setLayoutParams(layoutParams);
                }

                // Tag and transition name both have the form group id plus "Group"; for example,
                // group 12 gives "12Group".
                roomList.setTag(group.getGroupId() + "Group");
                ViewCompat.setTransitionName(roomList, group.getGroupId() + "Group");
                boolean noActiveHoliday = true;
                if (!emptyGroup) {
                    Thermostats sharedHoliday = null;
                    sharedHoliday = group.getThermostats().get(0);
                    // Walks the remaining thermostats. sharedHoliday becomes null if the first or
                    // any other thermostat has vacation off, or if their vacation temperatures
                    // differ, or if their begin or end days differ (compared case-insensitively).
                    // With a single thermostat the loop does not run, so that thermostat counts as
                    // shared even when its vacation is off.
                    for (int i = 1; i < group.getThermostats().size(); i++) {
                        Thermostats other = group.getThermostats().get(i);
                        if ((!sharedHoliday.getVacationEnabled() || !other.getVacationEnabled()) ||
                                (sharedHoliday.getVacationTemperature() != other.getVacationTemperature()) ||
                                !sharedHoliday.getVacationBeginDay().equalsIgnoreCase(other.getVacationBeginDay()) ||
                                !sharedHoliday.getVacationEndDay().equalsIgnoreCase(other.getVacationEndDay()))  {
                            sharedHoliday = null;
                            break;
                        }
                    }
                    // Only a shared holiday whose first thermostat is in mode 4 counts as active.
                    // This then disables the rows and the switch button.
                    noActiveHoliday = sharedHoliday == null || sharedHoliday.getRegulationMode() != Data.Thermostat.REG_VACATION;
                    // Icon trace: an active shared holiday gives btn_holiday_active. Otherwise a
                    // shared holiday with vacation on gives the planned icon, and anything else
                    // gives notset. Example: two thermostats with equal vacation settings, neither
                    // in REG_VACATION, show the planned icon.
                    getImageView(v, R.id.house_holiday_btn).setImageResource(!noActiveHoliday ? R.drawable.btn_holiday_active : sharedHoliday != null && sharedHoliday.getVacationEnabled() ? R.drawable.btn_holiday_planed : R.drawable.btn_holiday_notset);
                } else {
                    getImageView(v, R.id.house_holiday_btn).setImageResource(R.drawable.btn_holiday_notset);
                }
                // At home, rows are dimmed and ignore taps when the group has an active shared
                // holiday or is not enabled.
                final boolean disabled = !noActiveHoliday || !enabled;
                // Each row is filled by populateRoom with transition false. That call also keeps
                // the row matching transitionSerial hidden.
                roomList.setAdapter(new IDAdapter<Thermostats>(view.getContext(), R.layout.listitem_room, group.getThermostats(), false) {
                    @Override
                    public View getView(View v, final Thermostats thermo) {
                        populateRoom(v, thermo, false, disabled);
                        return v;
                    }
                });
                roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, final View rowView, int i, long l) {
                        if (homeMode) {
                            if (disabled) return;
                            final Thermostats thermo = (Thermostats) adapterView.getItemAtPosition(i);
                            // An unconfirmed thermostat opens an alert whose button resends the
                            // confirmation email. The alert closes either way, and a message
                            // reports whether the resend succeeded.
                            if (!thermo.getConfirmed()) {
                                showAlert(R.layout.alert_not_confirmed, new AlertFragment.AlertDelegate() {
                                    @Override
                                    public void initAlert(AlertFragment fragment, View alertV) {
                                        setClickable(alertV, R.id.alert_ok, false);
                                        FrgHome.this.getView(alertV, R.id.alert_button).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Data.Fetch.resendEmail(thermo, new Callback<ResendConfirmationParser>() {
                                                    @Override
                                                    protected void onResponse(boolean success, ResendConfirmationParser resendParser) {
                                                        if ( success && resendParser.getResendConfirmation().getSuccess()) {
                                                            hideAlert();
                                                            showMessage(R.string.alert_activation_email_sent);
                                                        } else {
                                                            hideAlert();
                                                            showMessage(R.string.alert_unknown_error);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } else if (thermo.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING) {
                                // A thermostat still in REG_FIRST_WARMING cannot be opened; an
                                // alert with only an OK button is shown instead.
                                showAlert(R.layout.alert_first_warming, new AlertFragment.AlertDelegate() {
                                    @Override
                                    public void initAlert(AlertFragment fragment, View alertV) {
                                        setClickable(alertV, R.id.alert_ok, false);
                                    }
                                });
                            } else {
                                // Before FrgThermostat opens, the overlay is placed over the
                                // tapped row. The row's serial and bounds are saved in the static
                                // fields for the return trip.
                                View roomView = FrgHome.this.getView(R.id.transition_room);
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                                    roomView.setVisibility(View.VISIBLE);
                                    populateRoom(roomView, thermo, true, false);
                                    Rect startPos = new Rect();
                                    Rect parentPos = new Rect();
                                    rowView.getGlobalVisibleRect(startPos);
                                    FrgHome.this.getView().getGlobalVisibleRect(parentPos);
                                    transitionSerial = thermo.getSerialNumber();
                                    transitionParams = new RelativeLayout.LayoutParams(startPos.width(), startPos.height());
                                    // Margins are the row's offsets inside the fragment view.
                                    // Example: parent (0,100)-(1080,1900) and row
                                    // (40,500)-(1040,700) give left 40, top 400, right -40 and
                                    // bottom -1200, with a size of 1000 by 200.
                                    transitionParams.setMargins(startPos.left - parentPos.left, startPos.top - parentPos.top, startPos.right - parentPos.right, startPos.bottom - parentPos.bottom);
                                    roomView.setLayoutParams(transitionParams);
                                }
                                // The shared elements are named serial plus "Icon", "Box" and
                                // "Temp". These are the same names populateRoom assigns to the
                                // overlay's icon, root and degree views when transition is true.
                                Navigation.add(new
                                        FrgThermostat().addArg("SERIALNUMBER", thermo.getSerialNumber()), new Pair<>(FrgHome.this.getView(roomView, R.id.room_icon),thermo.getSerialNumber() + "Icon"),
                                                new Pair<>(roomView,thermo.getSerialNumber() + "Box"),
                                                new Pair<>(FrgHome.this.getView(roomView, R.id.room_degree),thermo.getSerialNumber() + "Temp"));
                            }
                        } else {
                            // selectedGroup starts at the row's own group, which is removed from
                            // the list below. So no row shows a check, and the move button does
                            // nothing until another group is tapped.
                            final Thermostats thermo = (Thermostats) adapterView.getItemAtPosition(i);
                            selectedGroup = excludedGroupId = thermo.getGroupId();
                            showAlert(R.layout.alert_change_group, new AlertFragment.AlertDelegate() {
                                @Override
                                public void initAlert(final AlertFragment fragment, View alertV) {
                                    final ListView list = alertV.findViewById(R.id.alert_list);
                                    ArrayList<Groups> groups = new ArrayList<Groups>(Data.Thermostat.groups());
                                    // The break right after remove matters: advancing the for-each
                                    // iterator over the changed list could throw
                                    // ConcurrentModificationException.
                                    for (Groups gr : groups) {
                                        if (gr.getGroupId() == excludedGroupId) {
                                            groups.remove(gr);
                                            break;
                                        }
                                    }
                                    // The adapter is kept in groupAdapter so that
                                    // onNotificationUpdate can refill this list while the alert is
                                    // still showing.
                                    list.setAdapter(groupAdapter = new IDAdapter<Groups>(fragment.getActivity(), R.layout.listitem_group, groups, false) {
                                        @Override
                                        public View getView(View v, Groups group) {
                                            getTextView(v, R.id.group_name).setText(group.getGroupName());
                                            ((HouseView) v.findViewById(R.id.group_house_icon)).setColor(Data.Thermostat.color(group.getGroupColor()));
                                            getImageView(v, R.id.group_check).setVisibility(group.getGroupId() == selectedGroup ? View.VISIBLE : View.INVISIBLE);
                                            return v;
                                        }
                                    });
                                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                                            Groups group = (Groups) adapterView.getItemAtPosition(i);
                                            selectedGroup = group.getGroupId();
                                            groupAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    setClickable(alertV, R.id.alert_close, false);
                                    alertV.findViewById(R.id.alert_button).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only a different group triggers moveThermostat. On
                                            // success, with the activity still attached, the pages
                                            // are redrawn and onBackPressed is sent, the same call
                                            // the alert close button makes.
                                            if ( selectedGroup != thermo.getGroupId() ) {
                                                Data.Fetch.moveThermostat(thermo, selectedGroup, new Callback<GroupThermostatsParser>() {
                                                    @Override
                                                    protected void onResponse(boolean success, GroupThermostatsParser parser) {
                                                        if ( success && parser.getGroupThermostats().getSuccess() && getActivity() != null) {
                                                            adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                                                            if ( getActivity() != null ) {
                                                                getActivity().onBackPressed();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });

                // These ids are handled in this fragment's onClick. onClick acts on the group at
                // swipeView's current item, not on the page the tapped button belongs to.
                setClickable(v, R.id.house_switch_btn, true);
                setClickable(v, R.id.house_energy_btn, true);
                setClickable(v, R.id.house_holiday_btn, true);
                // Button rules: switch needs a non-empty group with no active shared holiday;
                // holiday needs a non-empty, enabled group; energy only needs thermostats.
                // Disabled buttons are drawn at alpha 0.5.
                getImageView(v, R.id.house_switch_btn).setEnabled(!emptyGroup && noActiveHoliday);
                getImageView(v, R.id.house_switch_btn).setAlpha(noActiveHoliday && !emptyGroup ? 1 : 0.5f);
                getImageView(v, R.id.house_holiday_btn).setEnabled(!emptyGroup && enabled);
                getImageView(v, R.id.house_holiday_btn).setAlpha(!emptyGroup && enabled ? 1 : 0.5f);
                getImageView(v, R.id.house_energy_btn).setEnabled(!emptyGroup);
                getImageView(v, R.id.house_energy_btn).setAlpha(!emptyGroup ? 1 : 0.5f);
                return v;
            }

            // Also called directly by this fragment after rebuilds. It moves the selected dot,
            // records the group id in currentGroup and, in edit mode, copies the group's name and
            // color into the fragment root's header views.
            @Override
            public void onEnterView(int position, Groups item) {
                dotLineView.setSelectedDot(position);
                currentGroup = item.getGroupId();
                if (!homeMode) {
                    getTextView(view, R.id.group_configuration_change_text).setText(item.getGroupName());
                    FrgHome.this.getView(view, R.id.group_configuration_change_color).setBackgroundColor(Data.Thermostat.color(item.getGroupColor()));
                }
            }
        };
        // setSwipeable(homeMode) keeps edit mode on the page it opened with.
        swipeView.setAdapter(adapter);
        swipeView.setSwipeable(homeMode);
    }

    /**
     * Fills one room row, either for a pager list or for the transition overlay. All optional
     * markers are hidden first and only those that fit the thermostat's state are shown again, so
     * a reused row view does not keep markers from an earlier thermostat.
     */
    private void populateRoom(View v, final Thermostats thermo, boolean transition, boolean disabled) {
        Groups group = Data.Thermostat.group(thermo.getGroupId());
        // Alpha trace: at home, a row in an enabled group is 0.3 when disabled is true or when the
        // thermostat itself is not enabled, and 1 otherwise. In a group that is not enabled, the
        // row stays at 1. In edit mode enabled is true, so only disabled dims the row.
        boolean enabled = !homeMode || (Data.Thermostat.enabled(group));
        v.setAlpha((disabled && enabled) || (homeMode && enabled && !Data.Thermostat.enabled(thermo)) ? 0.3f : 1);
        getTextView(v, R.id.room_name).setText(thermo.getRoom());
        getImageView(v, R.id.room_icon).setImageResource(Data.Thermostat.icon(thermo));
        v.findViewById(R.id.room_boost).setVisibility(View.GONE);
        v.findViewById(R.id.room_first_warming).setVisibility(View.GONE);
        v.findViewById(R.id.room_resend_email).setVisibility(View.GONE);
        v.findViewById(R.id.room_degree).setVisibility(View.GONE);
        v.findViewById(R.id.room_extra).setVisibility(View.VISIBLE);
        if (homeMode) {
            // The boost listener is cleared first, so a reused view cannot keep a click handler
            // from an earlier state.
            v.findViewById(R.id.room_boost).setOnClickListener(null);
            // Markers follow a priority order. Unconfirmed shows the resend-email marker; first
            // warming shows the days-left text; offline shows a connection-error icon in the boost
            // slot. A sensor-equipped thermostat not in REG_OFF shows its temperature, plus a
            // boost button unless it is in REG_FROST. Anything else hides the extra area.
            if (!thermo.getConfirmed()) {
                v.findViewById(R.id.room_resend_email).setVisibility(View.VISIBLE);
            } else if (thermo.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING) {
                v.findViewById(R.id.room_first_warming).setVisibility(View.VISIBLE);
                getTextView(v, R.id.room_first_warming).setText(getString(R.string.room_first_warming, thermo.getFirstWarmingDaysleft()));
            } else if (!thermo.getOnline()) {
                v.findViewById(R.id.room_boost).setVisibility(View.VISIBLE);
                getImageView(v, R.id.room_boost).setImageResource(R.drawable.icon_connection_error);
                v.findViewById(R.id.room_extra).setVisibility(View.GONE);
            } else if (thermo.getSensorApplication() != Data.Thermostat.NO_SENSOR && thermo.getRegulationMode() != Data.Thermostat.REG_OFF) {
                if (thermo.getRegulationMode() != Data.Thermostat.REG_FROST) {
                    v.findViewById(R.id.room_boost).setVisibility(View.VISIBLE);
                    // The boost icon is cherry-red while Data.Thermostat.boost reports boost on,
                    // and white otherwise.
                    getImageView(v, R.id.room_boost).setColorFilter(getResources().getColor(Data.Thermostat.boost(thermo) ? R.color.pa_cherryRed : R.color.pa_white));
                    // Disabled rows get no boost listener, so taps on their boost icon do nothing.
                    if (!disabled) {
                        v.findViewById(R.id.room_boost).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v2) {
                                // The thermostat is looked up again by serial at tap time, so the
                                // change starts from what Data holds now rather than from the
                                // thermo captured when the row was drawn.
                                Thermostats thermoCopy = Data.Thermostat.get(thermo.getSerialNumber());
                                boolean boost = Data.Thermostat.boost(thermoCopy);
                                // If boost is on, the tap ends it by going back to REG_AUTO or
                                // REG_MANUAL, depending on getLastPrimaryModeIsAuto.
                                if (boost) {
                                    thermoCopy.setRegulationMode(thermoCopy.getLastPrimaryModeIsAuto() ? Data.Thermostat.REG_AUTO : Data.Thermostat.REG_MANUAL);
                                } else {
                                    // If boost is off: the comfort temperature becomes the floor
                                    // boost value for sensor application 2, and the room boost
                                    // value otherwise. A running vacation is switched off, and the
                                    // mode becomes REG_COMFORT with COM_BOOST. The end time is the
                                    // thermostat's calendar plus getBoostDuration seconds; for
                                    // example, 3600 ends boost one hour later.
                                    thermoCopy.setComfortTemperature(thermo.getSensorApplication() == 2 ? thermo.getBoostFloorTemp() : thermo.getBoostRoomTemp());
                                    if (thermoCopy.getRegulationMode() == Data.Thermostat.REG_VACATION) {
                                        thermoCopy.setVacationEnabled(false);
                                    }
                                    thermoCopy.setRegulationMode(Data.Thermostat.REG_COMFORT);
                                    thermoCopy.setComfortOverride(Data.Thermostat.COM_BOOST);
                                    Calendar calendar = Data.Time.calendar(thermoCopy);
                                    calendar.add(Calendar.SECOND, thermoCopy.getBoostDuration());
                                    thermoCopy.setComfortEndTime(Data.Time.apiTime(calendar, false));
                                }
                                // The update is sent and the pages are redrawn at once. When the
                                // response arrives, onNotificationUpdate rebuilds again, and a
                                // failed update also shows an internet error message.
                                Data.Fetch.update(thermoCopy, new Callback<ThermostatPostParser>() {
                                    @Override
                                    protected void onResponse(boolean success, ThermostatPostParser updateParser) {
                                        if (!success || !updateParser.getThermostatPost().getSuccess()) {
                                            showMessage(R.string.alert_error_internet);
                                        }
                                        onNotificationUpdate();
                                    }
                                });
                                adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                            }
                        });
                    }
                }
                // The current temperature shows for every sensor-equipped thermostat not in
                // REG_OFF, including REG_FROST ones that have no boost button.
                v.findViewById(R.id.room_degree).setVisibility(View.VISIBLE);
                getTextView(v, R.id.room_degree).setText(getString(R.string.temperature_format, Data.Thermostat.curTemp(thermo)));
            } else {
                v.findViewById(R.id.room_extra).setVisibility(View.GONE);
            }
            // The alert icon follows getErrorCode. Its click listener is attached only when the
            // code is not zero.
            v.findViewById(R.id.room_alert).setVisibility(thermo.getErrorCode() != 0 ? View.VISIBLE : View.INVISIBLE);
            if (thermo.getErrorCode() != 0) {
                getView(v, R.id.room_alert).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Codes 1 to 4 map to specific messages, 0 shows nothing, and any other
                        // code shows the unknown-error message.
                        switch (thermo.getErrorCode()) {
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
                            case 0:
                                break;
                            default:
                                showMessage(R.string.alert_unknown_error);
                                break;
                        }
                    }
                });
            }
        } else {
            // In edit mode the boost slot shows the change-house icon and no state markers appear.
            // Row taps go through the list's item click into the move dialog.
            v.findViewById(R.id.room_boost).setVisibility(View.VISIBLE);
            getImageView(v, R.id.room_boost).setImageResource(R.drawable.btn_change_house);
            v.findViewById(R.id.room_extra).setVisibility(View.GONE);
        }
        // Only overlay views get the serial-based transition names that the Navigation.add pairs
        // refer to.
        if ( transition ) {
            ViewCompat.setTransitionName(v.findViewById(R.id.room_icon), thermo.getSerialNumber() + "Icon");
            ViewCompat.setTransitionName(v.findViewById(R.id.room_name), thermo.getSerialNumber() + "Name");
            ViewCompat.setTransitionName(v, thermo.getSerialNumber() + "Box");
            ViewCompat.setTransitionName(v.findViewById(R.id.room_degree), thermo.getSerialNumber() + "Temp");
        } else {
            // The row being transitioned stays invisible so that only the overlay shows. Once
            // transitionSerial is cleared, the first other row drawn while the params remain hides
            // the overlay and drops the params.
            if (thermo.getSerialNumber().equals(transitionSerial)) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
                if ( transitionSerial == null && transitionParams != null) {
                    getView(R.id.transition_room).setVisibility(View.INVISIBLE);
                    transitionParams = null;
                }
            }
        }
    }

    /**
     * Looks up the activity's top bar buttons, which onStart needs. The date format is built
     * without a locale, so month names follow the device's default locale.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        menuBtn = getActivity().findViewById(R.id.topbar_left_btn);
        editBtn = getActivity().findViewById(R.id.topbar_right_btn);
        dateFormat = new SimpleDateFormat("dd. MMM yyyy");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.home_title);
    }

    /**
     * Rebuilds the pager from Data and restores the screen around it. That covers the page
     * (matched by group id), the dots, the header, any open holiday dialog and the group list of
     * any open alert. Without a view it returns at once, so late network callbacks do nothing
     * here.
     */
    @Override
    public void onNotificationUpdate() {
        if ( getView() == null ) {
            return;
        }
        // The id is saved first so the page is matched by id, not by position. Example: if the
        // current group sat at index 2 and the group at index 0 was deleted, the loop finds it at
        // index 1.
        int currentGroupId = currentGroup;
        updateAdapter(getView());
        dotLineView.setDotCount(Data.Thermostat.groups().size());
        for ( Groups gr : Data.Thermostat.groups()) {
            if ( gr.getGroupId() == currentGroupId ) {
                swipeView.setCurrentItem(Data.Thermostat.groups().indexOf(gr));
                break;
            }
        }
        // If the group is gone and the old position now lies past the end, the last page is
        // chosen. With no groups, no page is chosen.
        if ( swipeView.getCurrentItem() >= adapter.getCount() && adapter.getCount() > 0 ) {
            swipeView.setCurrentItem(adapter.getCount() - 1);
        }
        // onEnterView is called by hand so the dot, currentGroup and edit header match the chosen
        // page even when the pager position did not change.
        if ( adapter.getCount() > 0 ) {
            adapter.onEnterView(swipeView.getCurrentItem(), adapter.getItemAtPosition(swipeView.getCurrentItem()));
        }
        showUnassignedIfNeeded();
        // The open holiday dialog is hidden, and openHolidayGroup reset, in two cases. One is when
        // its group no longer exists. The other is when the group now has a thermostat the holiday
        // button would list as restricted: first warming, frost, off or unconfirmed.
        if ( openHolidayGroup != -1 && getActivity() != null) {
            Groups group = Data.Thermostat.group(openHolidayGroup);
            if ( group != null ) {
                boolean anyRestricted = false;
                for (Thermostats thermo : group.getThermostats()) {
                    if (thermo.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING || thermo.getRegulationMode() == Data.Thermostat.REG_FROST || thermo.getRegulationMode() == Data.Thermostat.REG_OFF || !thermo.getConfirmed()) {
                        anyRestricted = true;
                        break;
                    }
                }
                if (anyRestricted) {
                    hideAlert();
                    openHolidayGroup = -1;
                }
            } else {
                hideAlert();
                openHolidayGroup = -1;
            }

        }
        // While an alert is showing, its group list is refilled in place from the latest groups.
        // The group held in excludedGroupId is left out again. When no alert is showing, the
        // stale adapter is dropped.
        if ( showingAlert && groupAdapter != null ) {
            groupAdapter.clear();
            ArrayList<Groups> groups = new ArrayList<Groups>(Data.Thermostat.groups());
            for (Groups gr : groups) {
                if (gr.getGroupId() == excludedGroupId) {
                    groups.remove(gr);
                    break;
                }
            }
            groupAdapter.addAll(groups);
            groupAdapter.notifyDataSetChanged();
        } else {
            groupAdapter = null;
        }
    }

    /**
     * Each time the fragment starts, it restores this screen's top bar icons and shows the edit
     * button. It then checks for unassigned thermostats.
     */
    @Override
    public void onStart() {
        super.onStart();
        menuBtn.setImageResource(R.drawable.btn_menu);
        editBtn.setImageResource(R.drawable.btn_edit);
        editBtn.setVisibility(View.VISIBLE);
        showUnassignedIfNeeded();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both alert buttons send onBackPressed to the activity, the same call the alert
            // handlers above make after a successful change.
            case R.id.alert_close:
            case R.id.alert_ok:
                getActivity().onBackPressed();
                break;
            case R.id.topbar_left_btn:
                Navigation.add(new FrgSettings());
                break;
            case R.id.topbar_right_btn:
                // Passes the current page index as INDEX, the same argument key that onViewCreated
                // reads to choose its opening page.
                Navigation.add(new FrgGroupConfiguration().addArg("INDEX", swipeView.getCurrentItem()));
                break;
            case R.id.house_switch_btn: {
                // The group comes from the current pager item. Any unconfirmed or first-warming
                // thermostat stops the whole switch with an alert before anything is sent.
                Groups group = adapter.getItemAtPosition(swipeView.getCurrentItem());
                boolean anyOn = false;
                for (Thermostats thermo : group.getThermostats()) {
                    if ( !thermo.getConfirmed() || thermo.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING) {
                        showAlert(R.layout.alert_group_off, new AlertFragment.AlertDelegate() {
                            @Override
                            public void initAlert(AlertFragment fragment, View alertV) {
                                setClickable(alertV, R.id.alert_ok, false);
                                getTextView(alertV, R.id.alert_text).setText(String.format("%s %s", getString(R.string.alert_group_off_text), getString(R.string.alert_move_or_change)));
                            }
                        });
                        return;
                    }
                    // anyOn becomes true as soon as one thermostat is in neither mode 5 nor 6.
                    // The loop still runs to the end so every thermostat's confirmation and
                    // mode 7 are checked. The result is open == true only when all thermostats are
                    // in mode 5 or 6. In that case the whole group goes back to mode 1 or 3;
                    // otherwise the whole group goes to mode 6 or 5.
                    if (!anyOn && (thermo.getRegulationMode() == Data.Thermostat.REG_OFF || thermo.getRegulationMode() == Data.Thermostat.REG_FROST)) {
                        continue;
                    }
                    anyOn = true;
                }
                // Example: thermostats in REG_OFF and REG_AUTO give anyOn true and open false, so
                // both are switched off. If both were in REG_OFF or REG_FROST, open would be true
                // and both would be switched back on.
                boolean open = !anyOn;
                ArrayList<Thermostats> updates = new ArrayList<>();
                for (Thermostats thermo : adapter.getItemAtPosition(swipeView.getCurrentItem()).getThermostats()) {
                    // Each thermostat is looked up again in Data by serial. In both branches, a
                    // thermostat in REG_VACATION has its vacation disabled before its mode
                    // changes.
                    Thermostats thermoCopy = Data.Thermostat.get(thermo.getSerialNumber());
                    if (open) {
                        if (thermoCopy.getRegulationMode() == Data.Thermostat.REG_VACATION) {
                            thermoCopy.setVacationEnabled(false);
                        }
                        thermoCopy.setRegulationMode(thermoCopy.getLastPrimaryModeIsAuto() ? Data.Thermostat.REG_AUTO : Data.Thermostat.REG_MANUAL);
                    } else {
                        if (thermoCopy.getRegulationMode() == Data.Thermostat.REG_VACATION) {
                            thermoCopy.setVacationEnabled(false);
                        }
                        // Off means REG_FROST when the thermostat has frost protection enabled,
                        // and REG_OFF otherwise.
                        thermoCopy.setRegulationMode(thermoCopy.getFrostProtectionIsEnabled() ? Data.Thermostat.REG_FROST : Data.Thermostat.REG_OFF);
                    }
                    updates.add(thermoCopy);
                }
                // One update is sent per thermostat. Each response calls onNotificationUpdate, and
                // each failed one shows an internet error message, so a group of three thermostats
                // can show up to three messages.
                for ( Thermostats thermostat : updates ) {
                    Data.Fetch.update(thermostat, new Callback<ThermostatPostParser>() {
                        @Override
                        protected void onResponse(boolean success, ThermostatPostParser updateParser) {
                            if (!success || !updateParser.getThermostatPost().getSuccess()) {
                                showMessage(R.string.alert_error_internet);
                            }
                            onNotificationUpdate();
                        }
                    });
                }
                // The pages are redrawn from Data at once, before any response arrives.
                adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                break;
            }
            case R.id.house_energy_btn: {
                ArrayList<Pair<View, String>> pairs = new ArrayList<>();
                // An empty pairs array is passed, so the energy screen opens with no shared
                // elements; the group id goes along as GROUP.
                Navigation.add(new FrgEnergy().addArg("GROUP", adapter.getItemAtPosition(swipeView.getCurrentItem()).getGroupId()), pairs.toArray(new Pair[pairs.size()]));
                break;
            }
            case R.id.house_holiday_btn: {
                // Collects the rooms that block a holiday: REG_FIRST_WARMING, REG_FROST, REG_OFF
                // or unconfirmed. It also notes whether any thermostat has vacation on or is in
                // REG_VACATION; that flag sets the dialog's switch.
                final Groups group = adapter.getItemAtPosition(swipeView.getCurrentItem());
                final ArrayList<String> restrictedRooms = new ArrayList<>();
                boolean activeVacation = false;
                for (Thermostats thermo : group.getThermostats()) {
                    if ( thermo.getRegulationMode() == Data.Thermostat.REG_FIRST_WARMING || thermo.getRegulationMode() == Data.Thermostat.REG_FROST || thermo.getRegulationMode() == Data.Thermostat.REG_OFF || !thermo.getConfirmed()) {
                        restrictedRooms.add(thermo.getRoom());
                    }
                    if ( thermo.getVacationEnabled() || thermo.getRegulationMode() == Data.Thermostat.REG_VACATION) {
                        activeVacation = true;
                    }
                }
                // An empty group opens nothing. A group with any restricted room gets the list of
                // those rooms instead of the dialog.
                if ( restrictedRooms.isEmpty() && !group.getThermostats().isEmpty() ) {
                    // The reference thermostat is the one whose Data.Time.calendar gives the
                    // smallest millisecond value. Its vacation fields, temperature limits and time
                    // set up the dialog, and on save the dialog's values are written to every
                    // thermostat in the group.
                    Thermostats earliestVacation = group.getThermostats().get(0);
                    long earliestNow = Data.Time.calendar(earliestVacation).getTimeInMillis();
                    for ( Thermostats thermo : group.getThermostats()) {
                        if (Data.Time.calendar(thermo).getTimeInMillis() < earliestNow) {
                            earliestNow = Data.Time.calendar(thermo).getTimeInMillis();
                            earliestVacation = thermo;
                        }
                    }
                    final boolean checked = activeVacation;
                    final Thermostats referenceThermostat = earliestVacation;
                    // Recorded so that onNotificationUpdate can close this dialog when its group
                    // changes. hide clears it again.
                    openHolidayGroup = group.getGroupId();

                    showAlert(R.layout.alert_edit_holiday, new AlertFragment.AlertDelegate() {
                        // Id of the picker currently open under the from, to or temperature
                        // button, or -1 when none is open.
                        int selectedPicker = -1;
                        @Override
                        public void initAlert(AlertFragment fragment, final View alertV) {
                            final IDSwitchView idSwitch = (IDSwitchView) getView(alertV, R.id.alert_holiday_switch);
                            getView(alertV, R.id.alert_content).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                            getView(alertV, R.id.alert_ok).setAlpha(checked ? 0 : 1);
                            final Calendar fromTime;
                            // With a vacation on, both pickers start from the reference's stored
                            // begin and end days. Otherwise both start at its current time.
                            if ( referenceThermostat.getVacationEnabled() || referenceThermostat.getRegulationMode() == Data.Thermostat.REG_VACATION ) {
                                fromTime = Data.Time.calendarTime(referenceThermostat, referenceThermostat.getVacationBeginDay(), false);
                            } else {
                                fromTime = Data.Time.calendar(referenceThermostat);
                            }
                            final Calendar toTime;
                            if ( referenceThermostat.getVacationEnabled() || referenceThermostat.getRegulationMode() == Data.Thermostat.REG_VACATION ) {
                                toTime = Data.Time.calendarTime(referenceThermostat, referenceThermostat.getVacationEndDay(), false);
                            } else {
                                toTime = Data.Time.calendar(referenceThermostat);
                            }
                            // The to picker shows the end one day before the stored end day, and
                            // the save adds that day back. So a stored end of day N shows as day
                            // N-1 and is saved again as day N.
                            toTime.add(Calendar.DAY_OF_YEAR, -1);
                            // Formatting uses the thermostat's time zone, so the labels agree with
                            // the calendar fields set below.
                            dateFormat.setTimeZone(fromTime.getTimeZone());
                            // TIME_RESPONSE is a one-second slack and MIN_TIME the minimum holiday
                            // length, which is 0. startTime is the reference thermostat's current
                            // time minus that second; it also becomes the from picker's minimum
                            // date.
                            long TIME_RESPONSE = 1000;
                            long startTime = Data.Time.calendar(referenceThermostat).getTimeInMillis() - TIME_RESPONSE;
                            long MIN_TIME = 0;
                            // When the switch starts off, a from day in the past is moved up to
                            // now. When it starts on, the stored begin day is kept even if it is
                            // earlier.
                            if ( (fromTime.getTimeInMillis() < startTime) && !checked ) {
                                fromTime.setTimeInMillis(startTime);
                            }
                            // Hour and minute are set to zero while seconds and milliseconds are
                            // left as they are, so both ends compare by day.
                            fromTime.set(Calendar.HOUR_OF_DAY, 0);
                            fromTime.set(Calendar.MINUTE, 0);
                            // The to date is kept at or after the from date. With MIN_TIME at 0,
                            // any to date earlier than from minus one second becomes the from
                            // date.
                            if ( toTime.getTimeInMillis() < (fromTime.getTimeInMillis() + MIN_TIME - TIME_RESPONSE) ) {
                                toTime.setTimeInMillis(fromTime.getTimeInMillis() + MIN_TIME);
                            }
                            toTime.set(Calendar.HOUR_OF_DAY, 0);
                            toTime.set(Calendar.MINUTE, 0);
                            final DatePicker fromPicker = (DatePicker) getView(alertV, R.id.alert_holiday_from_picker);
                            final DatePicker toPicker = (DatePicker) getView(alertV, R.id.alert_holiday_to_picker);
                            fromPicker.setMinDate(startTime);
                            // Changing the from date updates its label and pushes the to date
                            // forward if it would fall before the new from. It also raises the to
                            // picker's minimum to the new from minus one second.
                            fromPicker.init(fromTime.get(Calendar.YEAR), fromTime.get(Calendar.MONTH), fromTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                                @Override
                                public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                    fromTime.set(Calendar.YEAR, year);
                                    fromTime.set(Calendar.MONTH, month);
                                    fromTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    getTextView(alertV, R.id.alert_holiday_from).setText(dateFormat.format(fromTime.getTime()));
                                    if ( toTime.getTimeInMillis() < (fromTime.getTimeInMillis() + MIN_TIME - TIME_RESPONSE ) ) {
                                        toTime.setTimeInMillis(fromTime.getTimeInMillis() + MIN_TIME);
                                        getTextView(alertV, R.id.alert_holiday_to).setText(dateFormat.format(toTime.getTime()));
                                        toPicker.updateDate(toTime.get(Calendar.YEAR), toTime.get(Calendar.MONTH), toTime.get(Calendar.DAY_OF_MONTH));
                                        toPicker.setMinDate( fromTime.getTimeInMillis() + MIN_TIME - TIME_RESPONSE );
                                    }
                                    toPicker.setMinDate( fromTime.getTimeInMillis() + MIN_TIME - TIME_RESPONSE );
                                }
                            });
                            getTextView(alertV, R.id.alert_holiday_from).setText(dateFormat.format(fromTime.getTime()));
                            toPicker.setMinDate( startTime + MIN_TIME - TIME_RESPONSE );
                            // Changing the to date only updates toTime and its label; the to
                            // picker's minimum keeps it from going before the from date.
                            toPicker.init(toTime.get(Calendar.YEAR), toTime.get(Calendar.MONTH), toTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                                @Override
                                public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                    toTime.set(Calendar.YEAR, year);
                                    toTime.set(Calendar.MONTH, month);
                                    toTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    getTextView(alertV, R.id.alert_holiday_to).setText(dateFormat.format(toTime.getTime()));
                                }
                            });
                            getTextView(alertV, R.id.alert_holiday_to).setText(dateFormat.format(toTime.getTime()));
                            // The from, to and temperature buttons share selectedPicker. Tapping a
                            // button whose picker is open closes it; tapping another button closes
                            // the open picker and opens its own.
                            getView(alertV, R.id.alert_holiday_from_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ( selectedPicker != -1 ) {
                                        getView(alertV, selectedPicker).setVisibility(View.GONE);
                                        if ( selectedPicker == R.id.alert_holiday_from_picker ) {
                                            selectedPicker = -1;
                                            return;
                                        }
                                    }
                                    selectedPicker = R.id.alert_holiday_from_picker;
                                    getView(alertV, selectedPicker).setVisibility(View.VISIBLE);
                                }
                            });
                            getView(alertV, R.id.alert_holiday_to_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ( selectedPicker != -1 ) {
                                        getView(alertV, selectedPicker).setVisibility(View.GONE);
                                        if ( selectedPicker == R.id.alert_holiday_to_picker ) {
                                            selectedPicker = -1;
                                            return;
                                        }
                                    }
                                    selectedPicker = R.id.alert_holiday_to_picker;
                                    getView(alertV, selectedPicker).setVisibility(View.VISIBLE);
                                }
                            });
                            // Before toggling, this button applies the same from-to check as the
                            // from listener, so the to date and its minimum are current.
                            getView(alertV, R.id.alert_holiday_temp_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v2) {
                                    if ( toTime.getTimeInMillis() < (fromTime.getTimeInMillis() + MIN_TIME - TIME_RESPONSE) ) {
                                        toTime.setTimeInMillis(fromTime.getTimeInMillis() + MIN_TIME);
                                        getTextView(alertV, R.id.alert_holiday_to).setText(dateFormat.format(toTime.getTime()));
                                        toPicker.updateDate(toTime.get(Calendar.YEAR), toTime.get(Calendar.MONTH), toTime.get(Calendar.DAY_OF_MONTH));
                                    }
                                    toPicker.setMinDate( fromTime.getTimeInMillis() + MIN_TIME - TIME_RESPONSE );

                                    if ( selectedPicker != -1 ) {
                                        getView(alertV, selectedPicker).setVisibility(View.GONE);
                                        if ( selectedPicker == R.id.alert_holiday_temp_picker ) {
                                            selectedPicker = -1;
                                            return;
                                        }
                                    }
                                    selectedPicker = R.id.alert_holiday_temp_picker;
                                    getView(alertV, selectedPicker).setVisibility(View.VISIBLE);
                                    getView(alertV, selectedPicker).invalidate();
                                }
                            });
                            final NumberPicker tempPicker = (NumberPicker) getView(alertV, R.id.alert_holiday_temp_picker);
                            // The picker counts half degrees: stored temperatures are divided by
                            // 50 and shown as value / 2. Example: a vacation temperature of 2150
                            // gives value 43, shown as 21.5°, and saving writes 43 * 50 = 2150.
                            tempPicker.setMinValue(referenceThermostat.getMinTemp() / 50);
                            tempPicker.setMaxValue(referenceThermostat.getMaxTemp() / 50);
                            tempPicker.setWrapSelectorWheel(false);
                            tempPicker.setFormatter(new NumberPicker.Formatter() {
                                @Override
                                public String format(int i) {
                                    return String.format("%.1f°", i / 2.0f);
                                }
                            });
                            tempPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                @Override
                                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                                    getTextView(alertV, R.id.alert_holiday_temp).setText(String.format("%.1f°", newVal / 2.0f));
                                }
                            });
                            tempPicker.setValue(referenceThermostat.getVacationTemperature() / 50);
                            getTextView(alertV, R.id.alert_holiday_temp).setText(String.format("%.1f°", referenceThermostat.getVacationTemperature() / 100.0f));
                            fixNumberPicker(tempPicker);
                            // The switch only toggles the dialog content and the OK button's
                            // alpha. The vacation state itself is read from the switch at save
                            // time.
                            idSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                    getView(alertV, R.id.alert_content).setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                                    getView(alertV, R.id.alert_ok).setAlpha(checked ? 0 : 1);
                                }
                            });
                            idSwitch.setChecked(checked);
                            setClickable(alertV, R.id.alert_close, false);
                            // For each thermostat in the group, the save sets vacation on or off
                            // from the switch and the temperature from the picker. The begin day
                            // comes from fromTime, and the end day from toTime plus one day.
                            // toTime is moved back after each use, so every thermostat gets the
                            // same end day.
                            getView(alertV, R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ArrayList<Thermostats> updates = new ArrayList<>();
                                    for (Thermostats thermo : group.getThermostats()) {
                                        Thermostats thermoCopy = Data.Thermostat.get(thermo.getSerialNumber());
                                        thermoCopy.setVacationEnabled(idSwitch.isChecked());
                                        thermoCopy.setVacationTemperature(tempPicker.getValue() * 50);
                                        thermoCopy.setVacationBeginDay(Data.Time.apiTime(fromTime, true));
                                        toTime.add(Calendar.DAY_OF_YEAR, 1);
                                        thermoCopy.setVacationEndDay(Data.Time.apiTime(toTime, true));
                                        toTime.add(Calendar.DAY_OF_YEAR, -1);
                                        // Mode rules: switching vacation off while in REG_VACATION
                                        // returns to REG_AUTO or REG_MANUAL. With vacation on, a
                                        // begin before the reference's current time sets
                                        // REG_VACATION at once, while a later begin returns a
                                        // thermostat already in REG_VACATION to its primary mode.
                                        if ( thermoCopy.getRegulationMode() == Data.Thermostat.REG_VACATION && !thermoCopy.getVacationEnabled() ) {
                                            thermoCopy.setRegulationMode(thermoCopy.getLastPrimaryModeIsAuto() ? Data.Thermostat.REG_AUTO : Data.Thermostat.REG_MANUAL);
                                        } else if (thermoCopy.getVacationEnabled()) {
                                            if (fromTime.before(Data.Time.calendar(referenceThermostat))) {
                                                thermoCopy.setRegulationMode(Data.Thermostat.REG_VACATION);
                                            } else if ( thermoCopy.getRegulationMode() == Data.Thermostat.REG_VACATION ){
                                                thermoCopy.setRegulationMode(thermoCopy.getLastPrimaryModeIsAuto() ? Data.Thermostat.REG_AUTO : Data.Thermostat.REG_MANUAL);
                                            }
                                        }
                                        updates.add(thermoCopy);
                                    }
                                    // One update is sent per thermostat. Each successful one
                                    // redraws the pages, and every response calls
                                    // onNotificationUpdate. The pages are also redrawn and
                                    // onBackPressed sent right away, without waiting for the
                                    // responses.
                                    for ( Thermostats thermostat : updates ) {
                                        Data.Fetch.update(thermostat, new Callback<ThermostatPostParser>() {
                                            @Override
                                            protected void onResponse(boolean success, ThermostatPostParser updateParser) {
                                                if (!success || !updateParser.getThermostatPost().getSuccess()) {
                                                    showMessage(R.string.alert_error_internet);
                                                } else {
                                                    adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                                                }
                                                onNotificationUpdate();
                                            }
                                        });
                                    }
                                    adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                                    getActivity().onBackPressed();
                                }
                            });

                        }
                        // Clears openHolidayGroup however the dialog closes, so
                        // onNotificationUpdate stops watching that group.
                        @Override
                        public void hide(AlertFragment fragment, View alertV) {
                            super.hide(fragment, alertV);
                            openHolidayGroup = -1;
                        }
                    });
                } else if ( !restrictedRooms.isEmpty() ) {
                    showAlert(R.layout.alert_no_holiday, new AlertFragment.AlertDelegate() {
                        @Override
                        public void initAlert(AlertFragment fragment, final View alertV) {
                            // Each room is appended as a newline, a bullet and the name, and
                            // substring(1) drops the first newline. So rooms A and B give a bullet
                            // line for A followed by a bullet line for B.
                            getTextView(alertV, R.id.alert_text).setText(String.format("%s %s",alertV.getContext().getString(R.string.alert_holiday_text), alertV.getContext().getString(R.string.alert_move_or_change)));
                            StringBuilder builder = new StringBuilder();
                            for ( String room : restrictedRooms ) {
                                builder.append(String.format("\n•   %s", room));
                            }
                            getTextView(alertV, R.id.alert_items).setText(builder.substring(1));
                            setClickable(alertV, R.id.alert_ok, false);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Adapter for the group list in whichever alert uses one: the move dialog or the
     * new-thermostat alert. onNotificationUpdate refills it while an alert shows, and sets it to
     * null otherwise.
     */
    IDAdapter<Groups> groupAdapter;

    /**
     * Shows the group dialog with a name field and a color grid. EDIT_ADD creates a group;
     * EDIT_CHANGE edits the group on the current page.
     */
    protected void addGroup(final int editMode) {
        showAlert(R.layout.alert_group_edit, new AlertFragment.AlertDelegate() {
            IDAdapter<Integer> colorAdapter;
            GridView gridView;
            @Override
            public void initAlert(final AlertFragment fragment, final View alertV) {
                if (editMode == EDIT_ADD) {
                    getTextView(alertV, R.id.alert_title).setText(R.string.alert_add_house);
                    // A new group starts with the first palette color selected.
                    selectedColor = Data.Thermostat.colors()[0];
                } else if (editMode == EDIT_CHANGE) {
                    // Editing fills in the name and color only when the current page index is
                    // within the adapter. Otherwise selectedColor keeps its earlier value.
                    if (adapter.getCount() > swipeView.getCurrentItem()) {
                        Groups group = adapter.getItemAtPosition(swipeView.getCurrentItem());
                        getTextView(alertV, R.id.alert_title).setText(R.string.alert_edit_house);
                        getTextView(alertV, R.id.alert_input).setText(group.getGroupName());
                        selectedColor = Data.Thermostat.color(group.getGroupColor());
                    }
                }
                setClickable(alertV, R.id.alert_close, false);
                alertV.findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String groupName = getTextViewString(alertV, R.id.alert_input).trim();
                        // Nothing is sent when the trimmed name is empty or no color is selected;
                        // the dialog still closes below.
                        if (selectedColor != -1 && groupName.length() != 0) {
                            // The alpha byte is masked off and the rest is written as six
                            // uppercase hex digits; for example, 0xFF336699 becomes "#336699".
                            String hexColor = String.format("#%06X", (0xFFFFFF & selectedColor));
                            if (editMode == EDIT_ADD) {
                                Data.Fetch.addGroup(groupName, hexColor, new Callback<CreateGroupParser>() {
                                    @Override
                                    protected void onResponse(boolean success, CreateGroupParser parser) {
                                        // After a successful create, a sole group is entered
                                        // directly. Otherwise the pager jumps to the page whose id
                                        // matches the one the response returns.
                                        if ( success && parser.getCreateGroup() != null && parser.getCreateGroup().getSuccess() ) {
                                            adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                                            if ( Data.Thermostat.groups().size() == 1 ) {
                                                adapter.onEnterView(swipeView.getCurrentItem(), Data.Thermostat.groups().get(swipeView.getCurrentItem()));
                                            } else {
                                                for ( int i = 0; i < adapter.getCount(); i++) {
                                                    if (adapter.getItemAtPosition(i).getGroupId() == parser.getCreateGroup().getGroupId()) {
                                                        swipeView.setCurrentItem(i);
                                                        adapter.onEnterView(swipeView.getCurrentItem(), adapter.getItemAtPosition(i));
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            } else if (editMode == EDIT_CHANGE) {
                                Groups group = adapter.getItemAtPosition(swipeView.getCurrentItem());
                                Data.Fetch.editGroup(group, groupName, hexColor, false, new Callback<EditGroupParser>() {
                                    @Override
                                    protected void onResponse(boolean success, EditGroupParser parser) {
                                        // On success, the pages are redrawn and the header is
                                        // refreshed from the group now at the current index.
                                        if (success) {
                                            adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                                            adapter.onEnterView(swipeView.getCurrentItem(), Data.Thermostat.groups().get(swipeView.getCurrentItem()));
                                        }
                                    }
                                });
                                // The header is refreshed with the group as it was, right away,
                                // before the edit response arrives.
                                adapter.onEnterView(swipeView.getCurrentItem(), group);
                            }
                            // Pages, header and dots are refreshed from Data at once. The empty
                            // check avoids calling groups().get on an empty list.
                            adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                            if ( !Data.Thermostat.groups().isEmpty() ) {
                                adapter.onEnterView(swipeView.getCurrentItem(), Data.Thermostat.groups().get(swipeView.getCurrentItem()));
                            }
                            dotLineView.setDotCount(Data.Thermostat.groups().size());
                        }
                        // Closes the dialog and checks unassigned thermostats again, because that
                        // handling depends on whether exactly one group exists.
                        getActivity().onBackPressed();
                        showUnassignedIfNeeded();
                    }
                });

                gridView = (GridView) getView(alertV, R.id.alert_colors);
                // The grid lists Data.Thermostat.colors(). A tap stores that color in
                // selectedColor and redraws the grid so the ring moves to it.
                gridView.setAdapter(colorAdapter = new IDAdapter<Integer>(fragment.getActivity(), R.layout.listitem_color, Arrays.asList(Data.Thermostat.colors()), false) {
                    @Override
                    public View getView(View v, Integer i) {
                        v.findViewById(R.id.color_view).setBackgroundColor(i);
                        v.findViewById(R.id.color_selected).setBackgroundColor(v.getResources().getColor(i == selectedColor ? R.color.pa_white : android.R.color.transparent));
                        return v;
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                        selectedColor = (Integer) adapterView.getItemAtPosition(i);
                        colorAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Handles one unassigned thermostat per call. With no groups it first creates a default group;
     * with exactly one group it assigns the thermostat without asking; with more it forces an
     * alert to pick a group. It does nothing without a session id.
     */
    private void showUnassignedIfNeeded() {
        if ( Data.Fetch.sessionId() == null ) {
            return;
        }
        // With no groups, a default group is requested. On success the pager is rebuilt and the
        // check runs again. On failure the thermostats are fetched again, and if there is still no
        // group the check is retried every 2 seconds while the fragment keeps its activity and
        // view.
        if ( Data.Thermostat.groups().isEmpty() ) {
            Data.Fetch.addGroup("House", "#E30613", new Callback<CreateGroupParser>() {
                @Override
                protected void onResponse(boolean success, CreateGroupParser parser) {
                    if (success) {
                        if ( Data.Thermostat.groups().size() > 0 ) {
                            updateAdapter(getView());
                            adapter.onEnterView(swipeView.getCurrentItem(), Data.Thermostat.groups().get(swipeView.getCurrentItem()));
                        }
                        showUnassignedIfNeeded();
                    } else {
                        Data.Fetch.thermostats(new Callback<ThermostatGetParser>() {
                            @Override
                            protected void onResponse(boolean success, ThermostatGetParser parser) {
                                if ( Data.Thermostat.groups().size() > 0 ) {
                                    updateAdapter(getView());
                                    adapter.onEnterView(swipeView.getCurrentItem(), Data.Thermostat.groups().get(swipeView.getCurrentItem()));
                                } else {
                                    if ( getView() != null ) {
                                        getView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null && getView() != null) {
                                                    showUnassignedIfNeeded();
                                                }
                                            }
                                        }, 2000);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            return;
        }
        // If the thermostat already offered in the alert is still unassigned, the alert is left as
        // it is.
        for ( final Thermostats thermo : Data.Thermostat.getUnassignedList() ) {
            if ( thermo.getSerialNumber().equals(shownAssignThermostat) ) {
                return;
            }
        }
        // Otherwise, if a thermostat was being offered and the activity's blur view is visible,
        // that alert is hidden and the serial cleared.
        if ( shownAssignThermostat != null ) {
            if (getActivity() != null && getActivity().findViewById(R.id.blur_view).getVisibility() == View.VISIBLE) {
                hideAlert();
                shownAssignThermostat = null;
            }
        }
        // Nothing new is shown while the blur view is visible, so an open alert is not replaced.
        // Only the one thermostat returned by getUnassigned is handled in this call.
        if ( getActivity() == null || getActivity().findViewById(R.id.blur_view).getVisibility() == View.VISIBLE || !Data.Thermostat.hasUnassigned()) return;
        final Thermostats thermo = Data.Thermostat.getUnassigned();
        // With one group, the thermostat is assigned and moved into that group without asking.
        // autoAssignThermostat blocks repeat calls for the same serial until the move response
        // arrives.
        if ( Data.Thermostat.groups().size() == 1)  {
            if ( thermo.getSerialNumber().equals(autoAssignThermostat) ) {
                return;
            }
            autoAssignThermostat = thermo.getSerialNumber();
            Data.Fetch.assignThermostat(thermo, new Callback<AssignThermostatParser>() {
                @Override
                protected void onResponse(boolean success, AssignThermostatParser assignParser) {
                    Data.Fetch.moveThermostat(thermo, Data.Thermostat.groups().get(0).getGroupId(), new Callback<GroupThermostatsParser>() {
                        @Override
                        protected void onResponse(boolean success, GroupThermostatsParser parser) {
                            if (success) {
                                adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                            }
                            autoAssignThermostat = null;
                        }
                    });

                }
            });
        } else {
            shownAssignThermostat = thermo.getSerialNumber();
            // -2 means no group is picked yet. The assign button ignores taps until a group is
            // chosen, and excludedGroupId at -2 keeps the refill in onNotificationUpdate from
            // leaving a group out.
            excludedGroupId = selectedGroup = -2;
            // The forced alert lists every group. Tapping a row selects it, and the button assigns
            // the thermostat and then moves it there. Only a successful move clears
            // shownAssignThermostat and hides the alert.
            forceAlert(R.layout.alert_new_thermostat, new AlertFragment.AlertDelegate() {
                @Override
                public void initAlert(AlertFragment fragment, View alertV) {
                    getTextView(alertV, R.id.alert_id_number).setText(thermo.getSerialNumber());
                    getTextView(alertV, R.id.alert_name).setText(thermo.getRoom());
                    final ListView list = alertV.findViewById(R.id.alert_list);
                    list.setAdapter(groupAdapter = new IDAdapter<Groups>(fragment.getActivity(), R.layout.listitem_group, new ArrayList<>(Data.Thermostat.groups()), false) {
                        @Override
                        public View getView(View v, Groups group) {
                            getTextView(v, R.id.group_name).setText(group.getGroupName());
                            ((HouseView) v.findViewById(R.id.group_house_icon)).setColor(Data.Thermostat.color(group.getGroupColor()));
                            getImageView(v, R.id.group_check).setVisibility(group.getGroupId() == selectedGroup ? View.VISIBLE : View.INVISIBLE);
                            return v;
                        }
                    });
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                            Groups group = (Groups) adapterView.getItemAtPosition(i);
                            selectedGroup = group.getGroupId();
                            groupAdapter.notifyDataSetChanged();
                        }
                    });
                    alertV.findViewById(R.id.alert_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedGroup != -2) {
                                Data.Fetch.assignThermostat(thermo, new Callback<AssignThermostatParser>() {
                                    @Override
                                    protected void onResponse(boolean success, AssignThermostatParser assignParser) {
                                        if (success) {
                                            Data.Fetch.moveThermostat(thermo, selectedGroup, new Callback<GroupThermostatsParser>() {
                                                @Override
                                                protected void onResponse(boolean success, GroupThermostatsParser parser) {
                                                    if (success) {
                                                        adapter.setItems(new ArrayList<>(Data.Thermostat.groups()));
                                                        shownAssignThermostat = null;
                                                        hideAlert();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

    }
}
