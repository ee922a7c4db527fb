/*
 * Reuses the home screen in a configuration mode. homeMode is cleared before the parent builds its
 * view, the top bar shows back and add-house icons, and a change-text link becomes clickable. The
 * close and left buttons go back. The right button and the link both call addGroup, with 1 for the
 * button and 2 for the link, and any other click goes to FrgHome's handler.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.View;

import com.garvovex.senz.R;

// -----------------------------------------------------------------------------
public class FrgGroupConfiguration extends FrgHome
{
    // -------------------------------------------------------------------------
    // View Handling
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Cleared before super runs, so anything the parent does while setting up the view already
        // sees false.
        homeMode = false;
        super.onViewCreated(view, savedInstanceState);
        setClickable(view, R.id.group_configuration_change_text, true);
    }
    @Override
    protected String getTitle()
    {
        return getString(R.string.house_configuration_title);
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    @Override
    public void onStart()
    {
        super.onStart();
        // The icons are set after super.onStart, so they are the last ones applied to the parent's
        // buttons.
        menuBtn.setImageResource(R.drawable.btn_back);
        editBtn.setImageResource(R.drawable.btn_add_house);
    }

    // -------------------------------------------------------------------------
    // OnClick
    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            // Closing an alert also leaves the screen.
            case R.id.alert_close:
                getActivity().onBackPressed();
                break;
            case R.id.topbar_left_btn:
                getActivity().onBackPressed();
                break;

            case R.id.topbar_right_btn:
            case R.id.group_configuration_change_text:
                // The argument tells apart the two ways in: 1 for the top-bar button, 2 for the
                // change-text link.
                addGroup(view.getId() == R.id.topbar_right_btn ? 1 : 2);
                break;
            default:
                // Only ids not handled above reach the parent's onClick; the cases above skip it
                // entirely.
                super.onClick(view);
                break;
        }
    }
}
// -----------------------------------------------------------------------------
