/*
 * A fragment that inflates a layout id passed in its arguments and hands its view to a delegate
 * for setup, show and hide callbacks. newInstance stores the delegate in a static field, so only
 * the most recent alert's delegate is kept, and each callback runs only while
 * PAFragment.showingAlert is true.
 */
package com.garvovex.senz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class AlertFragment extends Fragment {

    /**
     * Callbacks default to no-ops so callers override only the ones they need.
     */
    public static abstract class AlertDelegate {

        public void initAlert(AlertFragment alertFragment, View view){}

        public void show(AlertFragment alertFragment, View view){}

        public void hide(AlertFragment alertFragment, View view){}
    }

    static final String LAYOUT = "Layout";
    static AlertDelegate delegate;
    /**
     * Set by callers to the simple class name of the host that raised the alert.
     */
    public static String parent;

    /**
     * The layout id goes into the arguments, so it survives recreation; the delegate does not, and
     * the next call replaces it.
     */
    public static AlertFragment newInstance(int layout, AlertDelegate delegate) {
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putInt(LAYOUT, layout);
        fragment.setArguments(args);
        AlertFragment.delegate = delegate;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no delegate there is nothing to set the view up, so the alert closes itself through
        // the activity's back handling.
        if(delegate == null){
            getActivity().onBackPressed();
            return;
        }

        if(getActivity() != null && PAFragment.showingAlert){
            delegate.initAlert(this, getView());
            getView().setClickable(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(delegate != null && PAFragment.showingAlert){
            delegate.show(this, getView());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(delegate != null && PAFragment.showingAlert){
            delegate.hide(this, getView());
        }
    }
}
