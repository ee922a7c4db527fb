/*
 * Gives the app's screens a shared base: it inflates a layout named after the subclass, sets up
 * the top bar and orientation on start, and keeps the started screen in a static field that
 * Navigation uses to reach the fragment manager. It shows one alert at a time in the activity's
 * alert container over a blur view. It gives buttons a shrink-on-press effect that turns a release
 * into onClick. It also offers view lookup, argument and unit helpers. The current screen, alert
 * flags, press state and transitions are static, so every instance shares a single value of each.
 */
package com.garvovex.senz.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvovex.senz.Config;
import com.garvovex.senz.R;

import java.lang.reflect.Field;
import java.util.Objects;

import valdalia.helpers.Helpers;
import valdalia.helpers.IDAnimation;

public abstract class PAFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    public static final String INDEX = "INDEX";
    public static final String SERIALNUMBER = "SERIALNUMBER";
    public static final String GROUP = "GROUP";
    public static final String GDPR = "GDPR";
    public static final String EMAIL = "EMAIL";
    public static final String LICENSE = "LICENSE";
    public static final String SCHEDULE = "SCHEDULE";

    /**
     * Set in onStart and cleared in onStop only while it still points at the stopping fragment, so
     * a screen started first is not cleared when the old one stops after it.
     */
    private static PAFragment currentFragment;
    public static PAFragment currentFragment () { return currentFragment; }

    protected abstract String getTitle();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override public void onClick(View view) {
        switch (view.getId()) {
        case R.id.topbar_left_btn:
            // Back is forwarded only when the back stack has an entry, so on a root screen the
            // base handler ignores the left button.
            if(getFragmentManager().getBackStackEntryCount() > 0) getActivity().onBackPressed();
            break;
        }
    }

    /**
     * Empty by default; FrgThermostatConfig overrides it and also calls it after its own update
     * responses.
     */
    public void onNotificationUpdate () {
    }

    /**
     * Press state is static, so one press is tracked at a time across all buttons of all screens.
     */
    private static boolean buttonPressed;
    private static Rect buttonRect;
    @Override public boolean onTouch (View view, MotionEvent event) {
        switch (event.getAction ()) {
        case MotionEvent.ACTION_DOWN: {
            // The view's bounds at touch-down, in parent coordinates.
            buttonRect = new Rect(view.getLeft (), view.getTop (), view.getRight (), view.getBottom ());
            buttonPressed = true;
            view.setScaleX (0.95f);
            view.setScaleY (0.95f);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Event coordinates are relative to the view, so adding left and top moves them into
            // parent coordinates: a button at left 20, 100 wide, touched at x 30 maps to 50,
            // inside. Staying inside breaks; leaving falls through to the cancel case.
            if (buttonRect.contains(view.getLeft() + (int) event.getX (), view.getTop () + (int) event.getY ())) {
                break;
            }
        }
        // moving outside the button cancels the press
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_CANCEL: {
            buttonPressed = false;
            view.setScaleX (1f);
            view.setScaleY (1f);
            // Unlike the true at the end, false reports this event as not consumed.
            return false;
        }
        case MotionEvent.ACTION_UP: {
            view.setScaleX (1f);
            view.setScaleY (1f);
            // Only a release whose press was not cancelled by moving out or a cancel event counts
            // as a click.
            if (buttonPressed)
                onClick (view);
            break;
        }
        }
        return true;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is looked up by the name Helpers.getIdentifierFromClass gives for the
        // subclass; getIdentifier returns 0 when no layout of that name exists, so each subclass
        // needs a matching layout.
        return inflater.inflate (getResources ().getIdentifier (Helpers.getIdentifierFromClass (getClass ()), "layout", Objects.requireNonNull(getActivity ()).getPackageName ()), container, false);
    }
    @Override
    public void onStart () {
        super.onStart ();
        if (getActivity ().getRequestedOrientation () != getOrientation()) {
            // Any value other than portrait from getOrientation is requested as landscape; nothing
            // is requested when the activity already asks for the value returned.
            getActivity ().setRequestedOrientation (getOrientation () == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // An alert opened by a different screen class is hidden when this screen starts; one
        // opened by a screen of the same class stays.
        if (AlertFragment.parent != null && !AlertFragment.parent.equals (getClass ().getSimpleName ())) {
            AlertFragment.parent = null;
            getActivity ().findViewById (R.id.alert_view).setVisibility (View.GONE);
        }
        ((TextView) (getActivity ().findViewById (R.id.topbar_title))).setText (getTitle ());
        ((ImageView) (getActivity ().findViewById (R.id.topbar_left_btn))).setImageResource (R.drawable.btn_back);
        getActivity ().findViewById (R.id.topbar_left_btn).setVisibility (View.VISIBLE);
        getActivity ().findViewById (R.id.topbar_right_btn).setVisibility (View.INVISIBLE);
        getActivity ().findViewById (R.id.topbar_right_text).setVisibility (View.INVISIBLE);
        // All three top-bar controls route to this fragment's onClick, so a subclass handles their
        // ids in its override.
        getActivity ().findViewById (R.id.topbar_left_btn).setOnClickListener (this);
        getActivity ().findViewById (R.id.topbar_right_btn).setOnClickListener (this);
        getActivity ().findViewById (R.id.topbar_right_text).setOnClickListener (this);
        currentFragment = this;
    }

    protected int getOrientation () {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override public void onStop () {
        if (currentFragment == this) currentFragment = null;
        hideKeyboard ();
        super.onStop ();
    }
    
    /**
     * While true, showAlert and forceAlert return null and show nothing, so a second alert never
     * replaces the first. forced is set only by forceAlert and cleared by hideAlert.
     */
    public static boolean showingAlert;
    public static boolean forced;
    protected AlertFragment showAlert(int layoutId, AlertFragment.AlertDelegate delegate) {
        if (getActivity() == null || showingAlert) return null;
        showingAlert = true;
        AlertFragment fragment = AlertFragment.newInstance(layoutId, delegate);
        AlertFragment.parent = getClass ().getSimpleName ();
        // commitAllowingStateLoss lets the alert appear even after the activity saved its state,
        // e.g. from a network callback; forceAlert uses a plain commit, which throws
        // IllegalStateException in that case.
        getFragmentManager().beginTransaction().replace(R.id.alert_view, fragment).commitAllowingStateLoss();
        getActivity().findViewById(R.id.blur_view).setEnabled(true);
        // The blur view is clickable here, while forceAlert makes it not clickable.
        getActivity().findViewById(R.id.blur_view).setClickable(true);
        // The container is set invisible first and then passed to IDAnimation.fadeView together
        // with the blur view, both with 300 ms.
        getActivity().findViewById(R.id.alert_view).setVisibility(View.INVISIBLE);
        IDAnimation.fadeView(getActivity().findViewById(R.id.blur_view), 300, true);
        IDAnimation.fadeView(getActivity().findViewById(R.id.alert_view), 300, true);
        return fragment;
    }

    protected AlertFragment forceAlert(int layoutId, AlertFragment.AlertDelegate delegate) {
        if (getActivity() == null || showingAlert) return null;
        showingAlert = true;
        AlertFragment fragment = AlertFragment.newInstance(layoutId, delegate);
        AlertFragment.parent = getClass ().getSimpleName ();
        getFragmentManager().beginTransaction().replace(R.id.alert_view, fragment).commit();
        getActivity().findViewById(R.id.blur_view).setEnabled(true);
        getActivity().findViewById(R.id.blur_view).setClickable(false);
        getActivity().findViewById(R.id.alert_view).setVisibility(View.INVISIBLE);
        IDAnimation.fadeView(getActivity().findViewById(R.id.blur_view), 300, true);
        IDAnimation.fadeView(getActivity().findViewById(R.id.alert_view), 300, true);
        forced = true;
        return fragment;
    }

    public void hideAlert() {
        // forced is cleared even when nothing is showing; back is pressed only while an alert is
        // showing and the fragment is attached.
        forced = false;
        if (showingAlert && getActivity() != null){
            getActivity ().onBackPressed();
        }
    }

    // Removes the input filters of the picker's internal text field via reflection
    protected void fixNumberPicker(NumberPicker numberPicker) {
        Field f;
        try {
            // mInputText is a private NumberPicker field; if it is absent on the running platform,
            // the exception is only logged and the picker keeps its filters.
            f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText)f.get(numberPicker);
            inputText.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static class Navigation {
        /**
         * Does nothing when no screen is started, since the fragment manager is reached through
         * currentFragment. The fragment replaces the content and is put on the back stack under
         * its simple class name, the name popTo and popToAdd pop back to.
         */
        protected static void add(PAFragment fragment, Pair<View, String>... transitions) {
            if (currentFragment == null) return;
            FragmentTransaction ft = currentFragment.getFragmentManager ().beginTransaction ().replace (R.id.fragment_view, fragment, fragment.getClass().getSimpleName()).addToBackStack (fragment.getClass().getSimpleName());
            // The first call creates the shared transitions. Every call attaches the shared
            // elements when pairs are given.
            if (transition == null) {
                transition = new ChangeBounds ();
                inTransition = new Fade (Fade.IN);
                outTransition = new Fade (Fade.OUT);
            }
            if (transitions.length > 0) {
                fragment.setSharedElementEnterTransition (transition);
                fragment.setSharedElementReturnTransition (transition);
                for (Pair<View, String> pair : transitions) {ft.addSharedElement (pair.first, pair.second);}
            }
            // The fade transitions are set on every pushed fragment, with or without shared
            // elements.
            fragment.setExitTransition (outTransition);
            fragment.setReenterTransition (inTransition);
            fragment.setReturnTransition (outTransition);
            ft.commitAllowingStateLoss ();
        }
        /**
         * With a tag, pops back to that class's entry, keeping it, and pushes the fragment on top;
         * with null, clears the whole stack and shows the fragment as the new root, off the back
         * stack, e.g. popToAdd(null, new FrgHome()).
         */
        public static <T extends PAFragment>void popToAdd(Class<T> tag, PAFragment fragment) {
            if (currentFragment == null) return;
            FragmentManager fm = currentFragment.getFragmentManager();
            if(tag != null) {
                fm.popBackStack(tag.getSimpleName(), 0);
                fm.beginTransaction().replace(R.id.fragment_view, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
            } else {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.fragment_view, fragment).commit();
            }
        }
        protected static <T extends PAFragment>void popTo(Class<T> tag) {
            if (currentFragment == null) return;
            FragmentManager fm = currentFragment.getFragmentManager();
            // Flag 0 keeps the named entry; when no entry has that name, nothing is popped.
            fm.popBackStack(tag.getSimpleName(), 0);
        }
    }
    public void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses getView(), so it needs the fragment's view to exist, as in onStop.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
    protected void setClickable(View view, int viewId, boolean doTouch) {
        if (doTouch) getView (view, viewId).setOnTouchListener (this);
        else getView (view, viewId).setOnClickListener (this);
    }
    protected void setClickable(int viewId, boolean doTouch) {
        if (doTouch) getView (viewId).setOnTouchListener (this);
        else getView (viewId).setOnClickListener (this);
    }
    protected String getTextViewString(int viewId) {
        return getTextView(viewId).getText().toString();
    }
    protected String getTextViewString(View view, int viewId) {
        return getTextView(view, viewId).getText().toString();
    }
    protected View getView(int viewId) { return getView().findViewById(viewId); }
    protected View getView(View view, int viewId) { return view.findViewById(viewId); }
    protected TextView getTextView(View view, int viewId) { return (TextView) getView(view, viewId); }
    protected TextView getTextView(int viewId) {return (TextView) getView(viewId); }
    protected ImageView getImageView(View view, int viewId) { return (ImageView) getView(view, viewId); }
    protected ImageView getImageView(int viewId) {return (ImageView) getView(viewId); }
    /**
     * Multiplies by Config.DENSITY and truncates toward zero; with a density of 2.5, dp(3) gives
     * 7.
     */
    protected int dp(int size) {
        return (int) (size * Config.DENSITY);
    }
    protected void notImplemented() {Toast.makeText(getActivity(), "Not implemented yet", Toast.LENGTH_SHORT).show();}
    /**
     * Creates the argument bundle on first use. Only String, Integer, Float, Double and Boolean
     * are stored; anything else, null included, throws IllegalArgumentException. Returns this so
     * calls chain after the constructor.
     */
    public PAFragment addArg(String name, Object obj) {
        if (getArguments() == null) setArguments(new Bundle());
        if (obj instanceof String) getArguments().putString(name, (String)obj);
        else if (obj instanceof Integer) getArguments().putInt(name, (Integer)obj);
        else if (obj instanceof Float) getArguments().putFloat(name, (Float)obj);
        else if (obj instanceof Double) getArguments().putDouble(name, (Double)obj);
        else if (obj instanceof Boolean) getArguments().putBoolean(name, (Boolean)obj);
        else throw new IllegalArgumentException();
        return this;
    }

    protected final int VISIBLE = View.VISIBLE, INVISIBLE = View.INVISIBLE, GONE = View.GONE;

        /**
         * Created on the first Navigation.add and reused by every later one.
         */
        static Transition transition, inTransition, outTransition;
    /**
     * Goes through showAlert, so nothing appears while another alert is open; the warning view is
     * hidden and OK presses back through the activity.
     */
    public void showMessage(final int messageStringID) {
        showAlert(R.layout.alert_message, new AlertFragment.AlertDelegate() {
            @Override
            public void initAlert(AlertFragment fragment, View view) {
                getTextView(view, R.id.alert_text).setText(messageStringID);
                getView (view, R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity ().onBackPressed ();
                    }
                });
                getView (view, R.id.alert_warning).setVisibility (View.GONE);
            }
        });
    }
}
