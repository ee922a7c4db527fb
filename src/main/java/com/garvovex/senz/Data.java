/*
 * Keeps the app's shared state for login, thermostat groups, unassigned thermostats and cached
 * energy usage in static fields, and moves it to and from a private SharedPreferences file with
 * load, save and delete. Fetch sends every backend request through PADataFetcher with one shared
 * controller whose hooks do nothing, so results arrive only through the Callback passed in; most
 * handlers change the local groups through Thermostat.replace or Thermostat.remove before they
 * call the caller back. With DEMO_MODE set, most Fetch methods answer from asset files and local
 * edits instead of sending a request. Time converts clock strings, minute counts and
 * per-thermostat time zones; Graph turns schedules and usage maps into Path objects. The notifier
 * runs one long-poll request that sends itself again from its own callback until notifier(false,
 * ...) clears the online flag.
 */
package com.garvovex.senz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvovex.senz.fragment.FrgLogin;
import com.garvovex.senz.fragment.PAFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import json.PADataFetcher;
import json.assignThermostat.AssignThermostatParser;
import json.assignThermostat.AssignThermostatRequestParams;
import json.authenticate.Authenticate;
import json.authenticate.AuthenticateParser;
import json.authenticate.AuthenticateRequestParams;
import json.changePassword.ChangePasswordParser;
import json.changePassword.ChangePasswordRequestParams;
import json.createAccount.CreateAccountParser;
import json.createAccount.CreateAccountRequestParams;
import json.createGroup.CreateGroupParser;
import json.createGroup.CreateGroupRequestParams;
import json.deleteAccount.DeleteAccount;
import json.deleteAccount.DeleteAccountParser;
import json.deleteAccount.DeleteAccountRequestParams;
import json.deleteThermostat.DeleteThermostatParser;
import json.deleteThermostat.DeleteThermostatRequestParams;
import json.editGroup.EditGroupParser;
import json.editGroup.EditGroupRequestParams;
import json.energyUsageGet.EnergyUsage;
import json.energyUsageGet.EnergyUsageGet;
import json.energyUsageGet.EnergyUsageGetParser;
import json.energyUsageGet.EnergyUsageGetRequestParams;
import json.energyUsageGet.Usage;
import json.forgotPassword.ForgotPasswordParser;
import json.forgotPassword.ForgotPasswordRequestParams;
import json.groupThermostats.GroupThermostats;
import json.groupThermostats.GroupThermostatsParser;
import json.groupThermostats.GroupThermostatsRequestParams;
import json.groups.GroupsChangeParser;
import json.groups.GroupsChangeRequestParams;
import json.notificationGet.NotificationGetParser;
import json.notificationGet.NotificationGetRequestParams;
import json.removeGroup.RemoveGroup;
import json.removeGroup.RemoveGroupParser;
import json.removeGroup.RemoveGroupRequestParams;
import json.resendConfirmation.ResendConfirmation;
import json.resendConfirmation.ResendConfirmationParser;
import json.resendConfirmation.ResendConfirmationRequestParams;
import json.resendConfirmationEmail.ResendConfirmationEmailParser;
import json.resendConfirmationEmail.ResendConfirmationEmailRequestParams;
import json.shared.Days;
import json.shared.Events;
import json.shared.Groups;
import json.shared.Schedules;
import json.shared.Thermostats;
import json.thermostatGet.ThermostatGet;
import json.thermostatGet.ThermostatGetParser;
import json.thermostatGet.ThermostatGetRequestParams;
import json.thermostatPost.ThermostatPost;
import json.thermostatPost.ThermostatPostParser;
import json.thermostatPost.ThermostatPostRequestParams;
import json.updateUser.UpdateUserRequestParams;

import valdalia.datafetch.IDAsyncDataFetcherContent;
import valdalia.datafetch.IDDataController;
import valdalia.datafetch.IDDataSource;
import valdalia.datafetch.IDParam;
import valdalia.helpers.Helpers;

import static android.content.Context.MODE_PRIVATE;
import static com.garvovex.senz.Config.CELCIUS;
import static com.garvovex.senz.Config.DEMO_MODE;
import static com.garvovex.senz.Config.IS24HOUR;
import static com.garvovex.senz.Config.LANGUAGE;

public class Data
{

    /**
     * Restores what save wrote. The authentication and thermostat keys default to "{}", so when
     * nothing was stored Gson yields empty parser objects instead of null. The unassigned list and
     * energy map are replaced only when their keys exist, so the empty collections the fields
     * start with stay in place otherwise.
     */
    public static void load(Context context)
    {
        // The same "Garvovex" file also holds the MAIL, PASS and LANG entries that authenticate,
        // deleteAccount and Time.locale read or write; load, save and delete never touch those.
        SharedPreferences settings = context.getSharedPreferences("Garvovex", MODE_PRIVATE);
        Gson gson = new Gson();
        // Replacing these static parser objects means any reference taken before load still points
        // to the old objects.
        Fetch.authentication = gson.fromJson(settings.getString("DataAuthentication", "{}"), AuthenticateParser.class);
        Fetch.thermostats = gson.fromJson(settings.getString("DataThermostats", "{}"), ThermostatGetParser.class);
        // The contains checks matter because the default "{}" is a JSON object, not an array or a
        // map of the declared type.
        if(settings.contains("DataUnassigned"))
            Thermostat.unassigned = gson.fromJson(settings.getString("DataUnassigned", "{}"), new TypeToken<ArrayList<Thermostats>>(){}.getType());
        if(settings.contains("DataEnergy"))
            Fetch.energyUsageMap = gson.fromJson(settings.getString("DataEnergy", "{}"), new TypeToken<HashMap<String, Usage>>() {}.getType());
    }

    /**
     * Writes the thermostat tree and unassigned list every time. In demo mode it removes the
     * stored login and energy data, so a later load restores no demo session. Otherwise it stores
     * the login and the energy map after pruning it. Only the groups list is consulted for known
     * serials, so energy entries of thermostats that are only in the unassigned list are removed
     * as well.
     */
    public static void save(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("Garvovex", MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // Gson writes the whole parser object, and load reads it back with the same class.
        editor.putString("DataThermostats", gson.toJson(Fetch.thermostats));
        editor.putString("DataUnassigned", gson.toJson(Thermostat.unassigned));
        if(DEMO_MODE)
        {
            editor.remove("DataAuthentication");
            editor.remove("DataEnergy");
        }
        else
        {
            editor.putString("DataAuthentication", gson.toJson(Fetch.authentication));
            // Keys are gathered in a separate list and removed after the loop, because removing
            // from the HashMap while its keySet is being iterated would throw
            // ConcurrentModificationException.
            ArrayList<String> removeKeys = new ArrayList<>();
            ArrayList<String> serialNumbers = new ArrayList<>();
            for (Groups g : Thermostat.groups())
                for (Thermostats t : g.getThermostats())
                    serialNumbers.add(t.getSerialNumber());
            // Device calendar, not a thermostat calendar; the year and day of year it gives decide
            // which day entries are old.
            Calendar today = Calendar.getInstance();
            // Dropping energy entries of unknown thermostats and outdated entries
            for (String key : Fetch.energyUsageMap.keySet())
            {
                // Keys come from dayKey ("serial+index") or monthKey ("serial-index"). indexOf
                // gives -1 when a character is missing, so "AB12+739366" has '+' at 4 and '-' at
                // -1 and counts as a day key, while "AB12-24291" does not.
                boolean isDayKey = key.indexOf('+') > key.indexOf('-');
                // The serial is everything before the last separator, so a serial that itself
                // contains '-' still splits at the index, e.g. "A-B-24291" gives "A-B". Entries
                // whose serial is not in any group are dropped.
                if(!serialNumbers.contains(key.substring(0, key.lastIndexOf(isDayKey ? '+' : '-'))))
                {
                    removeKeys.add(key);
                    continue;
                }
                // The numeric part is split with the same 365.25 factor that dayKey used to build
                // it. Trace: 2024 day 100 was stored as (int)(2024 × 365.25) + 100 = 739366;
                // 739366 / 365.25 gives year 2024 and the float remainder gives day 100.
                int index = Integer.parseInt(key.substring(key.lastIndexOf(isDayKey ? '+' : '-') + 1));
                int year = (int)(index / daysInYear);
                int day = (int)(index % daysInYear);
                // For day keys this only applies once today's day of year is past 60 and the entry
                // is from another year: with today at day 100 of 2025, a 2024 entry for day 30 is
                // removed (30 − 60 < 100) while a 2024 entry for day 350 is kept (290 is not below
                // 100).
                if((!isDayKey && year - 1 > today.get(Calendar.YEAR)) || (today.get(Calendar.DAY_OF_YEAR) > 60 && year != today.get(Calendar.YEAR) && isDayKey && day - 60 < today.get(Calendar.DAY_OF_YEAR)))
                    removeKeys.add(key);
            }
            for(String remove : removeKeys)
                Fetch.energyUsageMap.remove(remove);
            editor.putString("DataEnergy", gson.toJson(Fetch.energyUsageMap));
        }
        // commit writes synchronously on the calling thread, unlike apply; its boolean result is
        // not checked.
        editor.commit();
    }

    /**
     * Clears both the stored keys and the in-memory state. The parser objects stay, only their
     * contents are nulled, so code that holds Fetch.authentication or Fetch.thermostats sees the
     * logout. MAIL, PASS and LANG are left in the file.
     */
    public static void delete(Context context)
    {
        // A null context returns before anything is cleared, in memory as well as on disk.
        if(context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences("Garvovex", MODE_PRIVATE).edit();
        editor.remove("DataAuthentication");
        editor.remove("DataThermostats");
        editor.remove("DataEnergy");
        editor.remove("DataUnassigned");
        editor.commit();
        // setThermostatGet(null) makes Thermostat.groups() return a fresh empty list from now on;
        // unassigned thermostats in memory are left as they are.
        Fetch.authentication.setAuthenticate(null);
        Fetch.thermostats.setThermostatGet(null);
        Fetch.energyUsageMap.clear();
    }

    /**
     * Returns the whole asset as one string, or null when the asset cannot be opened or read;
     * privacyHtml and notificationHtml follow the same pattern with other asset names.
     */
    public static String eulaHtml(Context context)
    {
        try
        {
            return Helpers.inputStreamAsString(context.getAssets().open("eula.html"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String privacyHtml(Context context)
    {
        try
        {
            return Helpers.inputStreamAsString(context.getAssets().open("privacy.html"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String notificationHtml(Context context)
    {
        try
        {
            return Helpers.inputStreamAsString(context.getAssets().open("notification.html"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /*****************************************************************************************************************/

    static final float daysInYear = 365.25f;

    /*****************************************************************************************************************/

    public static class Time
    {
        private static TimeZone utc = TimeZone.getTimeZone("GMT+00:00");
        /**
         * SimpleDateFormat keeps mutable state, including its time zone, so every setTimeZone done
         * on these shared instances is seen by every later format or parse call that uses them.
         */
        private static SimpleDateFormat apiTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ssZZZZZ");
        /**
         * Digits and colons are not pattern letters, so this format always prints the time part as
         * the literal "00:00:00" after the date.
         */
        private static SimpleDateFormat apiDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00");
        private static SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm");
        private static SimpleDateFormat time12Format = new SimpleDateFormat("h:mm a");

        /**
         * Reads fixed positions: two hour digits at 0–1 and two minute digits at 3–4, so "07:30"
         * and "07:30:00" both give 450. Shorter strings or non-digit characters there throw.
         */
        public static int minutesFromClock(String clock)
        {
            return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3, 5));
        }

        /**
         * Inverse of minutesFromClock for the API's "HH:mm:ss" form: 450 gives "07:30:00". There
         * is no wrap, so 1500 gives "25:00:00".
         */
        public static String apiClockFromMinutes(int minutes)
        {
            return String.format("%02d:%02d:00", minutes / 60, minutes % 60);
        }

        /**
         * Formats minutes of the day for display using the IS24HOUR setting: 1500 wraps to 60 and
         * shows as "01:00" or "1:00 am".
         */
        public static String clockFromMinutes(int minutes)
        {
            // Wraps at 1440 so values past midnight, such as an event shifted by a day, still land
            // on a valid hour.
            minutes %= 24 * 60;
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
            cal.set(Calendar.MINUTE, minutes % 60);

            // The formatter is set to the calendar's own zone so the hour and minute just set
            // print back unchanged.
            if(IS24HOUR)
            {
                Time.time24Format.setTimeZone(cal.getTimeZone());
                return Time.time24Format.format(cal.getTime());
            }
            else
            {
                Time.time12Format.setTimeZone(cal.getTimeZone());
                return Time.time12Format.format(cal.getTime()).toLowerCase();
            }
        }
        /**
         * Same wrap as clockFromMinutes but without seconds or locale formatting, e.g. 330 gives
         * "05:30"; offset uses it to build zone IDs.
         */
        public static String offsetFromMinutes(int minutes)
        {
            minutes %= 60 * 24;
            return String.format("%02d:%02d", minutes / 60, minutes % 60);
        }

        /**
         * Calendar numbers Sunday as 1 to Saturday as 7; adding 5 modulo 7 maps Monday (2) to 0
         * and Sunday (1) to 6, which is the index into a schedule's days list.
         */
        public static int dayOfWeek(Thermostats t)
        {
            return (Calendar.getInstance(TimeZone.getTimeZone(offset(t.getUTCOffsetSec()))).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        }

        /**
         * Current time in the thermostat's zone as minutes since midnight, e.g. 14:05 gives 845,
         * to compare with minutesFromClock values.
         */
        public static int minutesOfDay(Thermostats t)
        {
            Calendar cal = Time.calendar(t);
            return cal.get(Calendar.HOUR_OF_DAY) *60 + cal.get(Calendar.MINUTE);
        }

        /**
         * With no thermostat the device's default zone is used; otherwise "now" in the zone built
         * from the thermostat's UTC offset in seconds.
         */
        public static Calendar calendar(Thermostats t)
        {
            return t == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getTimeZone(offset(t.getUTCOffsetSec())));
        }
        /**
         * Builds a zone ID from seconds: 3600 gives "GMT+01:00" and −19800 gives "GMT-05:30". The
         * sign is taken off before formatting, so offsetFromMinutes only sees non-negative
         * minutes.
         */
        private static String offset(int sec)
        {
            return sec < 0 ? "GMT-" + Time.offsetFromMinutes(-sec / 60) : "GMT+" + Time.offsetFromMinutes(sec / 60);
        }

        /**
         * The static LANGUAGE setting and the JVM default locale always change. Storing "LANG" and
         * updating the resources' configuration only happen when a current fragment with an
         * attached activity exists.
         */
        public static void locale(String lang)
        {
            LANGUAGE = lang;
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            // currentFragment() is called again for each use, so it has to stay non-null for the
            // whole block, which the check only tests once.
            if(PAFragment.currentFragment() != null && PAFragment.currentFragment().getActivity() != null)
            {
                SharedPreferences.Editor editor = PAFragment.currentFragment().getActivity().getSharedPreferences("Garvovex", MODE_PRIVATE).edit();
                editor.putString("LANG", lang);
                editor.commit();

                Configuration config = new Configuration();
                config.locale = locale;
                Locale.setDefault(locale);
                PAFragment.currentFragment().getResources().updateConfiguration(config, PAFragment.currentFragment().getResources().getDisplayMetrics());
            }
        }

        /**
         * Reads the language back from the default locale that locale(String) sets, e.g. "de"
         * after locale("de").
         */
        public static String locale()
        {
            return Locale.getDefault().getLanguage();
        }

        /**
         * Returns a string of the given time in the standard API conform format
         *
         * @param calendar Calendar object which also supplies the timezone
         * @param apiDate Decides wether we send a date string or a time string, default is time string
         * @return The formatted string
         */
        public static String apiTime(Calendar calendar, boolean apiDate)
        {
            // The calendar's zone decides which local date is printed in the date branch; the time
            // branch writes UTC no matter what this zone is.
            TimeZone localTZ = calendar.getTimeZone();
            // Date version of the time
            if(apiDate)
            {
                // The date formatter's zone is restored afterwards, so this call leaves the shared
                // instance as it found it.
                TimeZone previousTZ = Time.apiDateFormat.getTimeZone();
                Time.apiDateFormat.setTimeZone(localTZ);
                String timeString = Time.apiDateFormat.format(calendar.getTime());
                Time.apiDateFormat.setTimeZone(previousTZ);
                return timeString;
            }
            // Time version of the time
            else
            {
                // The time string is always produced in UTC, so the zone suffix written is UTC's.
                // Afterwards the shared formatter is left on the calendar's zone, which is what
                // later parse calls in comfortEnd and calendarTime start from.
                Time.apiTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeString = Time.apiTimeFormat.format(calendar.getTime());
                Time.apiTimeFormat.setTimeZone(localTZ);
                return timeString;
            }
        }

        /**
         * Starts from "now" in the thermostat's zone so the returned calendar keeps that zone,
         * then moves it to the instant parsed from the comfort end string. A parse failure is only
         * logged and the current time is returned.
         */
        public static Calendar comfortEnd(Thermostats t)
        {
            Calendar cal = calendar(t);
            try
            {
                cal.setTime(apiTimeFormat.parse(t.getComfortEndTime()));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            return cal;
        }

        /**
         * Takes a date-time string without zone suffix, such as "01-02-2024 08:00:00", and gives
         * it a zone before parsing. With a thermostat offset of 3600 the non-local branch parses
         * "…08:00:00+01:00", and the calendar, set to the thermostat's zone, shows 08:00 again.
         */
        public static Calendar calendarTime(Thermostats t, String time, boolean local)
        {
            Calendar cal = calendar(t);
            // offset() returns e.g. "GMT+01:00"; substring(3) drops "GMT" to leave "+01:00". The
            // local branch appends "+00:00" instead, so the text is read as UTC.
            String api = local ? time + "+00:00" : time + offset(t.getUTCOffsetSec()).substring(3);
            // In the local case the calendar is switched to the device zone, so fields read from
            // it show that UTC instant in device-local time.
            if(local)
                cal.setTimeZone(TimeZone.getDefault());
            try
            {
                cal.setTime(apiTimeFormat.parse(api));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            return cal;
        }

    }

    /*****************************************************************************************************************/

    public static class Thermostat
    {
        // IDs which represent the current regulation mode
        public static final int REG_AUTO = 1;
        public static final int REG_COMFORT = 2;
        public static final int REG_MANUAL = 3;
        public static final int REG_VACATION = 4;
        public static final int REG_OFF = 5;
        public static final int REG_FROST = 6;
        public static final int REG_FIRST_WARMING = 7;
        public static final int REG_NO_SENSOR = 8;

        /**
         * Values of the thermostat's comfort override field; boost(Thermostats) checks COM_BOOST
         * together with REG_COMFORT.
         */
        public static final int COM_BOOST = 1;
        public static final int COM_OVERRIDE = 2;

        public static final int NO_SENSOR = 4;

        /**
         * Thermostats whose group id is 0 or below are kept here, outside the groups list. replace
         * and remove keep each serial here at most once, and save and load persist the list under
         * "DataUnassigned".
         */
        static ArrayList<Thermostats> unassigned = new ArrayList<>();
        /**
         * Both arrays stay null until init has run; colors(), icons(), icon() and the group
         * creation in replace read them, so init has to be called first.
         */
        static Integer[] colorValues;
        static Integer[] iconRes;

        /**
         * Always returns 45 × 60 = 2700.
         */
        public static int boost() {
            return 45 * 60;
        }

        /**
         * Null while no authenticate response is stored, e.g. after delete or before login.
         */
        public static String email() {
            return Fetch.authentication.getAuthenticate() != null ? Fetch.authentication.getAuthenticate().getEmail() : null;
        }

        /**
         * Null or empty text gives white. Anything else goes to Color.parseColor, which throws
         * IllegalArgumentException for text it cannot read.
         */
        public static int color(String c) {
            return c == null || c.length() == 0 ? Color.WHITE : Color.parseColor(c);
        }

        /**
         * Each array is filled only once; later calls with another context keep the first values.
         * The TypedArrays are recycled after reading, as the platform requires.
         */
        public static void init(Context context) {
            if (colorValues == null)
            {
                TypedArray colors = context.getResources().obtainTypedArray(R.array.pa_colors);
                colorValues = new Integer[colors.length()];
                for (int i = 0; i < colorValues.length; i++)
                    colorValues[i] = colors.getColor(i, 0);
                colors.recycle();
            }
            if (iconRes == null)
            {
                TypedArray icons = context.getResources().obtainTypedArray(R.array.pa_icons);
                iconRes = new Integer[icons.length()];
                for (int i = 0; i < iconRes.length; i++)
                    iconRes[i] = icons.getResourceId(i, 0);
                icons.recycle();
            }
        }

        public static Integer[] colors() {
            return colorValues;
        }

        public static Integer[] icons() {
            return iconRes;
        }

        /**
         * Icon ids are 1-based: with 5 icons, id 1 maps to iconRes[0] and ids 1–5 are valid, while
         * 0, negative ids or 6 fall back to the default drawable.
         */
        public static int icon(Thermostats t) {
            return t.getIconId() >= 1 && t.getIconId() < icons().length + 1 ?  icons()[t.getIconId()  - 1] : R.drawable.icon_type_boy;
        }

        /**
         * Returns the stored list itself, so callers that add, remove or sort through it change
         * the shared data. When no thermostat data is loaded it returns a new empty list each
         * time, and changes to that list are not kept anywhere.
         */
        public static ArrayList<Groups> groups() {
            return Fetch.thermostats.getThermostatGet() != null && Fetch.thermostats.getThermostatGet().getGroups() != null ? Fetch.thermostats.getThermostatGet().getGroups() : new ArrayList<Groups>();
        }

        /**
         * True as soon as one thermostat in the group is enabled; a null group or one with no
         * thermostats gives false.
         */
        public static boolean enabled(Groups g) {
            if (g == null)
                return false;
            for (Thermostats t : g.getThermostats())
                if (enabled(t))
                    return true;
            return false;
        }

        /**
         * Only OFF and FROST count as disabled; every other mode number, known or not, counts as
         * enabled.
         */
        public static boolean enabled(Thermostats t) {
            return t.getRegulationMode() != REG_OFF && t.getRegulationMode() != REG_FROST;
        }

        /**
         * Boost is a comfort-mode variant: the mode has to be REG_COMFORT and the override
         * COM_BOOST.
         */
        public static boolean boost(Thermostats t) {
            return t.getRegulationMode() == REG_COMFORT && t.getComfortOverride() == COM_BOOST;
        }

        /**
         * Returns the raw target temperature for the active mode, in the same integer scale as the
         * thermostat's other temperature fields. Auto mode takes the floor temperature of the
         * current schedule event; OFF and any mode without a case, such as REG_FIRST_WARMING or
         * REG_NO_SENSOR, give 0.
         */
        public static int pointTemp(Thermostats t) {
            switch (t.getRegulationMode()) {
                case REG_AUTO:
                    return autoEvent(t, true).getTempFloor();
                case REG_COMFORT:
                    return t.getComfortTemperature();
                case REG_MANUAL:
                    return t.getManualTemperature();
                case REG_VACATION:
                    return t.getVacationTemperature();
                case REG_FROST:
                    return t.getFrostTemperature();
                case REG_OFF:
                    return 0;
            }
            return 0;
        }

        /**
         * Raw readings are in hundredths of a degree: 2150 gives 21.5.
         */
        public static float curTemp(Thermostats t) {
            return t.getTemperature() / 100f;
        }

        /**
         * Rounds a raw value to the nearest 50 before dividing, i.e. to the nearest half degree:
         * 2174 becomes 2199 − 49 = 2150, giving 21.5, and 2175 becomes 2200, giving 22.0.
         */
        public static float roundTemp(int temp) {
            return (temp + 25 - ((temp + 25) % 50)) / 100f;
        }

        /**
         * Walks today's active events of the selected schedule in list order. With current=false
         * it returns the first active event later than now. With current=true it returns the last
         * active event at or before now, or, when none of today's events has passed, the last
         * active event of the previous day, which can be null. When no event is still ahead today
         * (or, with current=true, when today has no active events), it falls back to the first
         * event of the next day. Needs a selected schedule with seven days.
         */
        public static Events autoEvent(Thermostats t, boolean current) {
            Schedules s = currentSchedule(t);
            int day = Time.dayOfWeek(t);
            int minutes = Time.minutesOfDay(t);
            Events event = null;
            // Example: events at 06:00 (temp 2100) and 22:00 (temp 1800) with now at 10:00 give
            // the 06:00 event for current=true and the 22:00 event for current=false.
            for (Events e : s.getDays().get(day).getEvents()) {
                if (!e.getActive())
                    continue;
                // The first event whose clock is past now ends the search, so events have to be
                // listed in clock order for the result to match the schedule.
                if (Time.minutesFromClock(e.getClock()) > minutes) {
                    if (!current)
                        return e;
                    // If even the first active event lies ahead, the temperature still in force
                    // comes from yesterday: (day + 6) % 7 steps back one day, so Monday (0) looks
                    // at Sunday (6).
                    if (event == null)
                        for (Events dayEvent : s.getDays().get((day + 6) % 7).getEvents())
                            if (dayEvent.getActive())
                                event = dayEvent;
                    return event;
                }
                event = e;
            }
            // Reached when every active event of today is at or before now; the last of them is
            // still in force.
            if (event != null && current)
                return event;
            // Index 0 of tomorrow is taken without checking getActive, and an empty event list
            // there would throw.
            return s.getDays().get((day + 1) % 7).getEvents().get(0);
        }

        /**
         * Builds the time of the next auto event in the thermostat's zone by setting its clock,
         * then its weekday. Seconds and milliseconds are cleared so the result is exactly on the
         * minute.
         */
        public static Calendar nextEventTime(Thermostats t) {
            Schedules s = currentSchedule(t);
            Events e = autoEvent(t, false);
            Calendar cal = Time.calendar(t);
            long time = cal.getTimeInMillis();
            int minutes = Time.minutesFromClock(e.getClock());
            cal.set(Calendar.MINUTE, minutes % 60);
            cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The weekday is found by searching which day list holds the event object autoEvent
            // returned; that event is usually today's or tomorrow's.
            for (Days d : s.getDays())
                if (d.getEvents().contains(e)) {
                    // Reverses the mapping in Time.dayOfWeek: index 0 gives (1 % 7) + 1 = 2
                    // (Calendar.MONDAY) and index 6 gives 1 (Calendar.SUNDAY). Setting DAY_OF_WEEK
                    // moves the date within the calendar's current week.
                    cal.set(Calendar.DAY_OF_WEEK, ((s.getDays().indexOf(d) + 1) % 7) + 1);
                    break;
                }
            // If the chosen weekday and clock fall before now in that week, e.g. Monday 06:00 when
            // it is already Sunday evening and the week starts on Monday, one week is added.
            if (cal.getTimeInMillis() < time)
                cal.add(Calendar.DAY_OF_YEAR, 7);
            return cal;
        }

        /**
         * Matches on schedule number against the thermostat's selected schedule; null when none
         * matches, and the first match wins.
         */
        public static Schedules currentSchedule(Thermostats t) {
            for (Schedules s : t.getSchedules())
                if (s.getNumber() == t.getSelectedSchedule())
                    return s;
            return null;
        }

        /**
         * Grouped thermostats are searched first, then the unassigned list. The result is a copy,
         * so callers can edit it freely; the edit only reaches the shared data through replace or
         * update.
         */
        public static Thermostats get(String serialNumber) {
            for (Groups g : groups())
                for (Thermostats t : g.getThermostats())
                    if (t.getSerialNumber().equals(serialNumber))
                        return copy(t);
            for (Thermostats t : unassigned)
                if (t.getSerialNumber().equals(serialNumber))
                    return copy(t);
            return null;
        }

        /**
         * Copies through a JSON round trip, so only fields Gson serialises are carried over; the
         * result shares no objects with the stored thermostat.
         */
        private static Thermostats copy(Thermostats t) {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(t), Thermostats.class);
        }

        /**
         * Stores a copy of nt as the current version of that serial. A group id of 0 or below
         * moves it to the unassigned list. Otherwise it is swapped in place when it already sits
         * in its group, or taken out of its old group and appended to the new one; the added and
         * removed flags end the scan once both have happened. When no group has its id, a new
         * group is created for it.
         */
        public static void replace(Thermostats nt)
        {
            // Locks the current Fetch.thermostats object, the same lock updateGroups takes while
            // it rebuilds the groups list.
            synchronized (Fetch.thermostats)
            {
                boolean added = false;
                boolean removed = false;

                // Working on a copy means later edits the caller makes to nt do not reach the
                // stored data.
                Thermostats t = copy(nt);
                for (Thermostats s : unassigned)
                    if (s.getSerialNumber().equals(t.getSerialNumber()))
                    {
                        unassigned.remove(s);
                        break;
                    }
                // remove also drops any copy from the groups list, so an unassigned thermostat
                // lives in only one place. remove reads the groups without a null check, so
                // thermostat data has to be loaded.
                if(t.getGroupId() <= 0)
                {
                    remove(t);
                    unassigned.add(t);
                    return;
                }
                // Without loaded thermostat data the method returns here, after the old unassigned
                // entry was already dropped, so the thermostat is then stored nowhere.
                if (Fetch.thermostats.getThermostatGet() == null)
                    return;
                for (Groups group : Fetch.thermostats.getThermostatGet().getGroups())
                {
                    for (Thermostats s : group.getThermostats())
                    {
                        if(!s.getSerialNumber().equals(t.getSerialNumber()))
                            continue;
                        // Same group: the old object is replaced at the same index so the group's
                        // order on screen does not change.
                        if (s.getGroupId() == t.getGroupId())
                        {
                            int index = group.getThermostats().indexOf(s);
                            group.getThermostats().remove(s);
                            group.getThermostats().add(index, t);
                            return;
                        }
                        else
                        {
                            // Removing from the list being iterated is only done right before a
                            // return or break, which keeps the for-each from hitting a
                            // ConcurrentModificationException.
                            group.getThermostats().remove(s);
                            if(added)
                                return;
                            removed = true;
                            break;
                        }
                    }
                    // Checked for every group, including the one the thermostat was just taken out
                    // of, so a move completes in whichever order the old and new groups appear.
                    if(t.getGroupId() == group.getGroupId())
                    {
                        group.getThermostats().add(t);
                        if(removed)
                            return;
                        added = true;
                    }
                }
                // Example: a thermostat arrives with group id 7 and no group 7 exists locally; a
                // group 7 is created with the thermostat's group name and the first palette colour
                // as the group colour.
                if(!added)
                {
                    Groups group = new Groups();
                    group.setGroupId(t.getGroupId());
                    group.setGroupName(t.getGroupName());
                    group.setThermostats(new ArrayList<Thermostats>());
                    group.getThermostats().add(t);
                    // Masking with 0xFFFFFF drops the alpha byte, so "%06X" yields a "#RRGGBB"
                    // string that color() can parse.
                    group.setGroupColor(String.format("#%06X", 0xFFFFFF & colors()[0]));
                    Fetch.thermostats.getThermostatGet().getGroups().add(group);
                }
            }
        }

        /**
         * Removes the serial from the unassigned list and from the first group that holds it. It
         * needs loaded thermostat data, since the groups are read without a null check.
         */
        public static void remove(Thermostats t)
        {
            for (Thermostats s : unassigned)
                if (s.getSerialNumber().equals(t.getSerialNumber()))
                {
                    unassigned.remove(s);
                    break;
                }
            // The return after removing both ends the search and avoids iterating a list that was
            // just changed.
            for (Groups group : Fetch.thermostats.getThermostatGet().getGroups())
                for (Thermostats s : group.getThermostats())
                    if(s.getSerialNumber().equals(t.getSerialNumber()))
                    {
                        group.getThermostats().remove(s);
                        return;
                    }
        }

        /**
         * Returns the stored group object, so changes to it are shared; null when no group has
         * that id.
         */
        public static Groups group(int groupID)
        {
            for(Groups group: Fetch.thermostats.getThermostatGet().getGroups())
                if(group.getGroupId() == groupID)
                    return group;
            return null;
        }

        public static boolean hasUnassigned()
        {
            return !unassigned.isEmpty();
        }

        /**
         * Throws IndexOutOfBoundsException on an empty list, so callers check hasUnassigned first.
         */
        public static Thermostats getUnassigned()
        {
            return unassigned.get(0);
        }

        /**
         * Returns the live list, so changes by callers change the stored data and what save
         * writes.
         */
        public static ArrayList<Thermostats> getUnassignedList()
        {
            return unassigned;
        }

        /**
         * Returns a schedule object from the given thermostat with the given timer setting.
         * If the schedule does not exist or e.g. one of the days is not defined NULL gets returned
         *
         * @param thermostat  Thermostat holding the schedule
         * @param id          Timer setting of the schedule
         * @return The schedule on success or NULL on failure
         */
        public static Schedules schedule(Thermostats thermostat, int id)
        {
            for (Schedules schedule : thermostat.getSchedules())
            {
                if (schedule.getNumber() == id)
                {
                    // A schedule with any undefined day counts as missing even though its number
                    // matches; later schedules with the same number are not checked.
                    for (Days day : schedule.getDays())
                        if (!day.getIsDefined())
                            return null;
                    return schedule;
                }
            }
            return null;
        }

    }

    /*****************************************************************************************************************/

    public static class Fetch
    {

        /**
         * Range selectors for energy(); week and month share one request and both fill day
         * entries, while year fills month entries.
         */
        public static final int ENERGY_WEEK = 1;
        public static final int ENERGY_MONTH = 2;
        public static final int ENERGY_YEAR = 3;

        /**
         * authentication is never replaced inside Fetch, only its content, so authenticate can
         * hand it out as callback.parser and every holder sees updates. thermostats is replaced by
         * load and by a successful thermostats() fetch.
         */
        private static AuthenticateParser authentication = new AuthenticateParser();
        private static ThermostatGetParser thermostats = new ThermostatGetParser();

        /**
         * Passed to every PADataFetcher call; its hooks do nothing, so results are handled only in
         * the Callback given with each request.
         */
        private static IDDataController controller = new IDDataController()
        {
            @Override
            public String getNewestVersionForDataSource(IDDataSource source) { return null; }

            @Override
            public void OnDataLoadSuccesfull(IDAsyncDataFetcherContent result) { }

            @Override
            public void OnDataLoadProgressUpdate(int value, String filename) { }

            @Override
            public void OnDataLoadSuccesfull(String filename) { }

            @Override
            public void OnDataLoadFail() { }
        };

        /**
         * Cached usage per thermostat, keyed by dayKey or monthKey; filled by energy(), read by
         * usage(), pruned and persisted by save.
         */
        private static HashMap<String, Usage> energyUsageMap = new HashMap<>();
        private static SimpleDateFormat energyDayFormat = new SimpleDateFormat("yyyy-MM-dd");
        private static SimpleDateFormat energyYearFormat = new SimpleDateFormat("yyyy");
        /**
         * Maps serial + "week" or serial + "year" to the time of the last request, so repeat calls
         * within 60 seconds are answered without a request; failures remove the entry so the next
         * call asks again.
         */
        private static HashMap<String, Long> lastEnergyUpdate = new HashMap<>();




        /**
         * Authenticates the user with the backend using the given arguments. The callback gets called when the
         * backend returns the response of the request. In case the arguments are NULL, the email and password
         * stored in the settings are used. In case those are not set, the callback gets called with a failure.
         *
         *
         * @param email Email address of the user or NULL to read the email and password from the settings
         * @param password Password of the user or NULL to read the email and password from the settings
         * @param callback Callback which receives the result of the request
         */
        public static void authenticate(String email, String password, final Callback<AuthenticateParser> callback)
        {
            // Returning the demo account in case we are in demo mode
            if (DEMO_MODE)
            {
                // demoData returns null when the asset cannot be read, and that null is then
                // stored as the authentication.
                Authenticate authenticate = demoData("demo_account.json", Authenticate.class);
                Fetch.authentication.setAuthenticate(authenticate);
                callback.onResponse(true, authentication);
            }
            // Otherwise send the request to the backend
            else
            {
                // The shared authentication object is both the parser the fetch fills and the
                // parser the caller receives, so a successful login is visible to sessionId()
                // before the callback runs.
                callback.parser = authentication;

                // Read the email and password of the most recently set user
                if (email == null && password == null && PAFragment.currentFragment() != null && PAFragment.currentFragment().getActivity() != null)
                {
                    SharedPreferences settings = PAFragment.currentFragment().getActivity().getSharedPreferences("Garvovex", MODE_PRIVATE);
                    email = settings.getString("MAIL", null);
                    password = settings.getString("PASS", null);
                }

                // Starting the request if both fields are set or returning a failure otherwise
                if (Helpers.isSet(email) && Helpers.isSet(password))
                    PADataFetcher.AuthenticateFetch(new AuthenticateRequestParams(email, password), Fetch.authentication, controller, new Callback<AuthenticateParser>() {
                        @Override
                        protected void onResponse(boolean success, AuthenticateParser result) {
                            // Only the arrival of a session is logged, never the id itself.
                            if(success && callback.parser.getAuthenticate() != null)
                                Log.d("SessionId", "received");
                            callback.onResponse(success, callback.parser);
                        }
                    });
                else
                    callback.onResponse(false, callback.parser);
            }
        }

        /*****************************************************************************************************************/

        static boolean notificationOnline = false;
        /**
         * Time the current long-poll request was sent; failures that come back within 15 seconds
         * of it count as quick failures.
         */
        static long notificationTime;
        /**
         * Kept across notifier calls so the session id and sequence number survive a restart;
         * reset to null whenever the loop shuts down.
         */
        static NotificationGetRequestParams notificationParams;
        /**
         * Non-null while a poll loop is running, which is what stops notifier from starting a
         * second one.
         */
        static Callback<NotificationGetParser> notificationCallback;

        /**
         * Action codes read from the notification response; any other value falls through the
         * switch and only refreshes the fragment.
         */
        static final int NOTIFICATION_NONE = 0;
        static final int NOTIFICATION_INSERTED = 1;
        static final int NOTIFICATION_UPDATED = 2;
        static final int NOTIFICATION_REMOVED = 3;
        static final int NOTIFICATION_GROUP_CHANGE = 4;

        /**
         * Starts or stops the notification poll. on=false only clears the flag; the running
         * request sees it in its callback and tears the loop down. on=true with a loop already
         * running does nothing more. force=true resumes right away with the stored session even at
         * sequence 0; otherwise a fresh loop first refreshes the thermostats.
         */
        public static void notifier(boolean on, boolean force)
        {
            if(DEMO_MODE)
                return;
            // The flag is read again inside the callback and the retry thread, which is how a
            // request already running learns it should stop.
            notificationOnline = on;
            offline = 0;
            // Resetting offline happens before this early return, so even a call that finds a
            // running loop clears the error counter.
            if (!notificationOnline || notificationCallback != null)
                return;
            // The session id may still be null here; the start checks below then skip to the
            // refresh or logout branch.
            if (notificationParams == null)
            {
                notificationParams = new NotificationGetRequestParams(sessionId(), 0);
                // The connection timeout tells us how long we wait for the server to answer the initial request
                // and the socket timeout the later request once we are connected
                notificationParams.setConnectionTimeout(1 * 60 * 1000);
                notificationParams.setSocketTimeout(1 * 60 * 1000);
            }

            // One callback object is reused for every poll. Each response is handled, and then the
            // same params and callback are sent again, so the loop keeps itself alive without a
            // timer.
            notificationCallback = new Callback<NotificationGetParser>()
            {
                @Override
                protected void onResponse(boolean success, NotificationGetParser result)
                {
                    // Cancelling the notifier if it was set to false meanwhile
                    if(!notificationOnline)
                    {
                        notificationParams = null;
                        notificationCallback = null;
                        Log.d("Notification", "destroyed");
                        return;
                    }
                    // Counting failures shortly after the request was sent, the third one shows a message
                    if (!success && offline < 3 && PAFragment.currentFragment() != null && notificationTime + 15000 > System.currentTimeMillis())
                    {
                        offline++;
                        if(offline == 3)
                            PAFragment.currentFragment().showMessage(R.string.alert_error_internet);
                    }
                    // Removing the error flag
                    else if(offline > 0 && success)
                        offline = 0;
                    // Reduces the reused params' header list to a single Content-Type header
                    // before the params are sent again.
                    removeUnusedHeaders(notificationParams.getHeaders());

                    // Updating the current state if we have success
                    if (success && (parser.getNotificationGet().getAction() == NOTIFICATION_NONE || parser.getNotificationGet().getAction() == NOTIFICATION_GROUP_CHANGE || parser.getNotificationGet().getThermostat() == null || parser.getNotificationGet().getThermostat().getEmail().equalsIgnoreCase(Thermostat.email())))
                    {
                        switch (parser.getNotificationGet().getAction())
                        {
                            case NOTIFICATION_INSERTED:
                                Log.d("Notification", "inserted");
                                // An assigned thermostat whose group is not known locally triggers
                                // a full thermostat fetch, which updates the shared state itself;
                                // the empty callback ignores its result.
                                if(parser.getNotificationGet().getThermostat().getHasBeenAssigned() && Thermostat.group(parser.getNotificationGet().getThermostat().getGroupId()) == null)
                                    thermostats(new Callback<ThermostatGetParser>()
                                    {
                                        @Override
                                        protected void onResponse(boolean success, ThermostatGetParser result) {}
                                    });
                                else
                                    Thermostat.replace(parser.getNotificationGet().getThermostat());
                                break;

                            case NOTIFICATION_UPDATED:
                                Log.d("Notification", "updated");
                                Thermostat.replace(parser.getNotificationGet().getThermostat());
                                break;

                            // The notification's thermostat is matched by serial, so its other
                            // fields do not matter for removal.
                            case NOTIFICATION_REMOVED:
                                Log.d("Notification", "removed");
                                Thermostat.remove(parser.getNotificationGet().getThermostat());
                                break;

                            // Group changes carry no thermostat, so the whole group list is
                            // fetched again.
                            case NOTIFICATION_GROUP_CHANGE:
                                Log.d("Notification", "group change");
                                updateGroups();
                                break;
                        }
                        // Runs after every applied notification, also for NOTIFICATION_NONE, so
                        // the screen reloads from the shared data.
                        if(PAFragment.currentFragment() != null)
                            PAFragment.currentFragment().onNotificationUpdate();
                        // We recreate the request to remove the possibility of in-request-changes and supplying the new session id
                        if(!notificationOnline)
                        {
                            notificationCallback = null;
                            notificationParams = null;
                            Log.d("Notification", "destroyed");
                        }
                        else if (!notificationParams.getSessionId().equals(sessionId ()))
                        {
                            // No session left: local data is deleted, the login screen is shown,
                            // and the loop stops.
                            if(sessionId() != null && sessionId().length() > 0)
                            {
                                Log.d("Notification", "new session");
                                thermostats(new Callback<ThermostatGetParser>() {
                                    @Override
                                    protected void onResponse(boolean success, ThermostatGetParser result)
                                    {
                                        notificationParams.setSessionId(sessionId());
                                        notificationParams.setSequencenr(0);
                                        notificationTime = System.currentTimeMillis();
                                        PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                                    }
                                });
                            }
                            else
                            {
                                // The flags are cleared after the navigation block, so the loop
                                // stops even when no fragment is present to navigate.
                                if(PAFragment.currentFragment() != null && PAFragment.currentFragment().getActivity() != null)
                                {
                                    Data.delete(PAFragment.currentFragment().getActivity());
                                    Helpers.showMessage("Logged out of account, user invalid", PAFragment.currentFragment().getActivity());
                                    PAFragment.Navigation.popToAdd(null, new FrgLogin());
                                }
                                notificationOnline = false;
                                notificationCallback = null;
                                notificationParams = null;
                            }
                        }
                        else
                        {
                            // Normal case: the next request asks from the sequence number the
                            // server just returned.
                            notificationParams.setSequencenr(parser.getNotificationGet().getSequenceNr());
                            notificationTime = System.currentTimeMillis();
                            PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                        }
                    }
                    // On failure we rethrow the request while checking if something is invalid
                    else
                    {
                        // Resetting the callback before the request gets sent again
                        reset();
                        if(!notificationOnline)
                        {
                            notificationCallback = null;
                            notificationParams = null;
                            Log.d("Notification", "destroyed");
                        }
                        else
                        {
                            Log.d("Notification", "error");
                            // Same session check as on success, so a failure caused by a replaced
                            // or expired session ends in a refresh or a logout instead of a retry.
                            if(!notificationParams.getSessionId().equals(sessionId ()))
                            {
                                if(sessionId() != null && sessionId().length() > 0)
                                {
                                    Log.d("Notification", "new session");
                                    thermostats(new Callback<ThermostatGetParser>() {
                                        @Override
                                        protected void onResponse(boolean success, ThermostatGetParser result)
                                        {
                                            notificationParams.setSessionId(sessionId());
                                            notificationParams.setSequencenr(0);
                                            notificationTime = System.currentTimeMillis();
                                            PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                                        }
                                    });
                                }
                                else
                                {
                                    if(PAFragment.currentFragment() != null && PAFragment.currentFragment().getActivity() != null)
                                    {
                                        Data.delete(PAFragment.currentFragment().getActivity());
                                        Helpers.showMessage("Logged out of account, user invalid", PAFragment.currentFragment().getActivity());
                                        PAFragment.Navigation.popToAdd(null, new FrgLogin());
                                    }
                                    notificationOnline = false;
                                    notificationCallback = null;
                                    notificationParams = null;
                                }
                            }
                            else if (notificationTime + 15000 > System.currentTimeMillis())
                            {
                                // Quick failures wait 10 seconds on a new thread before resending,
                                // so a lost connection is not retried in a tight loop.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // An interrupt only shortens the wait; the flag check
                                            // and the resend still run.
                                            Thread.sleep(10000);
                                        }
                                        catch (InterruptedException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        if(!notificationOnline)
                                        {
                                            notificationCallback = null;
                                            notificationParams = null;
                                            Log.d("Notification", "destroyed");
                                        }
                                        else
                                        {
                                            // The online flag is checked again after the wait,
                                            // since notifier(false, ...) may have been called
                                            // meanwhile.
                                            notificationCallback.reset();
                                            Log.d("Notification", "retry on critical");
                                            notificationTime = System.currentTimeMillis();
                                            PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                                        }
                                    }
                                }).start();
                            }
                            else
                            {
                                // Slow failures, such as a poll that ran into its timeout, are
                                // resent at once, carrying over the server's sequence number when
                                // the response had one.
                                Log.d("Notification", "retry after timeout");
                                if(parser.getNotificationGet() != null)
                                    notificationParams.setSequencenr(parser.getNotificationGet().getSequenceNr());
                                notificationTime = System.currentTimeMillis();
                                PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                            }
                        }
                    }

                }
            };
            // A new parser is created for each fresh loop; every request of the loop then reuses
            // it.
            notificationCallback.parser = new NotificationGetParser();

            // Resumes straight away when the stored params belong to the current session and
            // either force is set or polling had already advanced past sequence 0.
            if (notificationParams.getSessionId() != null && notificationParams.getSessionId().equals(sessionId()) && (force || notificationParams.getSequencenr() != 0))
            {
                notificationTime = System.currentTimeMillis();
                PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                Log.d("Notification", "started");
            }
            else if(sessionId() != null && sessionId().length() > 0)
            {
                // The thermostats are fetched first so local data is current before listening; the
                // stored sequence number is kept here rather than reset to 0.
                Log.d("Notification", "new session");
                thermostats(new Callback<ThermostatGetParser>() {
                    @Override
                    protected void onResponse(boolean success, ThermostatGetParser result)
                    {
                        notificationParams.setSessionId(sessionId());
                        notificationTime = System.currentTimeMillis();
                        PADataFetcher.NotificationGetFetch(notificationParams, notificationCallback.parser, controller, notificationCallback);
                    }
                });
            }
            else
            {
                // Reached when there is no session at all: local data is wiped and the user is
                // sent back to login.
                if(PAFragment.currentFragment() != null && PAFragment.currentFragment().getActivity() != null)
                {
                    Data.delete(PAFragment.currentFragment().getActivity());
                    Helpers.showMessage("Logged out of account, user invalid", PAFragment.currentFragment().getActivity());
                    PAFragment.Navigation.popToAdd(null, new FrgLogin());
                }
                notificationOnline = false;
                notificationCallback = null;
                notificationParams = null;
            }

        }

        /**
         * Sends the new language for the logged-in email; the response is parsed with
         * ForgotPasswordParser and ignored.
         */
        public static void updateLanguage(String lang)
        {
            if(DEMO_MODE)
                return;
            PADataFetcher.UpdateUserFetch(new UpdateUserRequestParams(sessionId(), Thermostat.email(), lang), new ForgotPasswordParser(), controller, new Callback<ForgotPasswordParser>() {
                @Override
                protected void onResponse(boolean success, ForgotPasswordParser result) {
                }
            });
        }

        /**
         * Fetches the group list and rebuilds the local groups from it while keeping the existing
         * thermostat objects. Thermostats whose group id is missing from the response are left out
         * of every group, and the new groups are sorted by name ignoring case.
         */
        public static void updateGroups()
        {
            if(DEMO_MODE)
                return;

            Callback<GroupsChangeParser> callback = new Callback<GroupsChangeParser>()
            {
                @Override
                protected void onResponse(boolean success, GroupsChangeParser result)
                {
                    // Nothing changes on failure or when the response has no group list, so a
                    // failed refresh keeps the old groups.
                    if(success && result.getGroupsChange() != null && result.getGroupsChange().getGroups() != null)
                    {
                        synchronized (thermostats)
                        {
                            // Indexed by serial, so a serial listed in two groups is kept once,
                            // from the last group read; thermostat order inside a group follows
                            // HashMap iteration, not the old order.
                            HashMap<String, Thermostats> thermMap = new HashMap<>();
                            for (Groups g : thermostats.getThermostatGet().getGroups())
                                for (Thermostats t : g.getThermostats())
                                    thermMap.put(t.getSerialNumber(), t);
                            ArrayList<Groups> groups = new ArrayList<>();
                            Groups g;
                            for (json.groups.Groups js : result.getGroupsChange().getGroups())
                            {
                                g = new Groups();
                                g.setGroupColor(js.getGroupColor());
                                g.setGroupId(js.getGroupId());
                                g.setGroupName(js.getGroupName());
                                g.setThermostats(new ArrayList<Thermostats>());
                                // Each thermostat gets its group's new name, keeping the name
                                // stored on the thermostat in step with its group.
                                for(Thermostats t: thermMap.values())
                                    if(t.getGroupId() == g.getGroupId())
                                    {
                                        t.setGroupName(g.getGroupName());
                                        g.getThermostats().add(t);
                                    }
                                groups.add(g);
                            }
                            // Unlike addGroup's comparator there is no tie-break on id, so groups
                            // with equal names keep the order sort leaves them in.
                            Collections.sort(groups, new Comparator<Groups>() {
                                @Override
                                public int compare(Groups lhs, Groups rhs)
                                {
                                    return lhs.getGroupName().compareToIgnoreCase(rhs.getGroupName());
                                }
                            });
                            // clear and addAll keep the same list object, so references obtained
                            // from Thermostat.groups() stay valid.
                            thermostats.getThermostatGet().getGroups().clear();
                            thermostats.getThermostatGet().getGroups().addAll(groups);
                        }
                    }
                }
            };
            callback.parser = new GroupsChangeParser();
            PADataFetcher.GroupsFetch(new GroupsChangeRequestParams(sessionId()), callback.parser, controller, callback);
        }

        /**
         * Clears every header of the reused params and adds back only the JSON Content-Type
         * header.
         */
        private static void removeUnusedHeaders(ArrayList<IDParam> headers)
        {
            headers.clear();
            headers.add(new IDParam("Content-Type", "application/json; charset=utf-8", IDParam.IDParamType.STRING, IDParam.IDParamRequestType.HEADER));
        }

        /**
         * Counter of quick notification failures since the last success, from 0 up to 3.
         */
        static int offline = 0;

        /*****************************************************************************************************************/

        /**
         * Fetches the thermostats and stores them in the field. Thermostats without a group are moved to the
         * list of unassigned thermostats.
         *
         *
         * @param callback Callback of the request with the thermostats
         */
        public static void thermostats(final Callback<ThermostatGetParser> callback)
        {
            // Returning the saved thermostats in case we are in demo mode
            if (DEMO_MODE)
            {
                // Demo mode needs a fragment with an activity to read preferences and assets;
                // without one the callback is never called.
                if(PAFragment.currentFragment() == null || PAFragment.currentFragment().getActivity() == null)
                    return;
                SharedPreferences settings = PAFragment.currentFragment().getActivity().getSharedPreferences("Garvovex", MODE_PRIVATE);

                // Saved demo data wins over the asset, so demo edits persisted by save survive a
                // restart.
                Fetch.thermostats = gson.fromJson(settings.getString("DataThermostats", "{}"), ThermostatGetParser.class);
                if(Fetch.thermostats.getThermostatGet() == null)
                {
                    ThermostatGet thermostatGet = demoData("demo_thermostats.json", ThermostatGet.class);
                    // Every demo thermostat gets the device's raw offset in seconds (without
                    // daylight saving), so Time shows demo clocks in device time.
                    int offset = TimeZone.getDefault().getRawOffset() / 1000;
                    Fetch.thermostats.setThermostatGet(thermostatGet);
                    for (Groups group : thermostatGet.getGroups())
                    {
                        for (Thermostats t : group.getThermostats())
                            t.setUTCOffsetSec(offset);
                        // The demo asset marks unassigned thermostats with group id −1; they are
                        // moved out and the group is dropped, as the live branch does for ids 0 or
                        // below.
                        if (group.getGroupId() == -1)
                        {
                            // Each replace call removes the thermostat from this group through
                            // remove, which shrinks the list and lets the while loop end.
                            while (group.getThermostats().size() > 0)
                                Thermostat.replace(group.getThermostats().get(0));
                            thermostatGet.getGroups().remove(group);
                            break;
                        }
                    }
                    if(PAFragment.currentFragment() != null)
                        PAFragment.currentFragment().onNotificationUpdate();
                }
                callback.onResponse(true, Fetch.thermostats);
            }
            // Otherwise we trigger a request to the backend
            else
            {
                // A new parser per call; until success it is not the shared one, so a failed fetch
                // leaves the old data in place.
                callback.parser = new ThermostatGetParser();
                PADataFetcher.ThermostatGetFetch(new ThermostatGetRequestParams(sessionId()), callback.parser, controller, new Callback<ThermostatGetParser>() {
                    @Override
                    protected void onResponse(boolean success, ThermostatGetParser result) {
                        // Failure is reported when the request fails or the response lacks the
                        // thermostat list or its groups.
                        if (!success || callback.parser.getThermostatGet() == null || callback.parser.getThermostatGet().getGroups() == null)
                        {
                            callback.onResponse(false, callback.parser);
                            return;
                        }
                        // The fresh parser becomes the shared object; references to the old one,
                        // and locks taken on it, no longer refer to the current data.
                        thermostats = callback.parser ;
                        for (Groups group : thermostats.getThermostatGet().getGroups())
                        {
                            // Removes the unassigned group and saves the thermostats within the list of unassigned thermostats
                            if (group.getGroupId() <= 0)
                            {
                                // Iterates a copy because replace removes each thermostat from
                                // this group's list. Only the first group with id 0 or below is
                                // handled, and the break is also needed because the group list
                                // itself changes.
                                for (Thermostats t : new ArrayList<>(group.getThermostats()))
                                    Thermostat.replace(t);
                                thermostats.getThermostatGet().getGroups().remove(group);
                                break;
                            }
                        }
                        if(PAFragment.currentFragment() != null)
                            PAFragment.currentFragment().onNotificationUpdate();
                        callback.onResponse(true, callback.parser);
                    }
                });
            }
        }

        /**
         * Updates the given thermostat in the app (the backend gets notified). The callback gets called when the
         * server returns the answer.
         *
         *
         * @param t Thermostat which should be updated
         * @param callback Callback which receives the result of the request
         */
        static Gson gson = new Gson();

        /**
         * Sends the changed thermostat to the backend. The stored copy is updated first so the UI
         * shows the change at once, and it is put back if the request fails. Unchanged data and
         * demo mode return success without a request.
         */
        public static void update(Thermostats t, final Callback<ThermostatPostParser> callback)
        {
            // Make sure we find the currently stored variant of the thermostat
            Thermostats old = Thermostat.get(t.getSerialNumber());
            // An unknown serial fails at once, with whatever parser the callback already holds.
            if (old == null)
            {
                callback.onResponse(false, callback.parser);
                return;
            }

            // We make sure we have changes otherwise we can return immedietly
            if (DEMO_MODE || gson.toJson(Thermostat.get(t.getSerialNumber())).equals(gson.toJson(t)))
            {
                // Changes are detected by comparing the JSON of the stored copy with t; equal text
                // means nothing to send, and a success is built locally.
                ThermostatPostParser parser = new ThermostatPostParser();
                parser.setThermostatPost(new ThermostatPost());
                parser.getThermostatPost().setSuccess(true);
                Thermostat.replace(t);
                callback.onResponse(true, parser);
                return;
            }

            // Setting the thermostat in the local data and then updating the device in the backend
            // The callback gets called when the backend returns, on failure the old state gets restored
            Thermostat.replace(t);
            // Replace has already stored t; the fields of t are sent below.
            callback.parser = new ThermostatPostParser();
            // The schedules go as one JSON string inside the request, the other settings as
            // separate fields.
            PADataFetcher.ThermostatPostFetch(new ThermostatPostRequestParams(t.getVacationEnabled(), sessionId(), t.getSerialNumber(), t.getRegulationMode(), t.getVacationBeginDay(), t.getVacationEndDay(), t.getVacationTemperature(), t.getComfortTemperature(), t.getComfortEndTime(), t.getComfortOverride(), t.getBoostDuration(), t.getManualTemperature(), t.getFrostTemperature(), t.getRoom(), t.getIconId(), t.getSelectedSchedule(), gson.toJson(t.getSchedules()), t.getNoSensorPwmIndex(), t.getBoostFloorTemp(), t.getBoostRoomTemp()), callback.parser, controller, new Callback<ThermostatPostParser>() {
                @Override
                protected void onResponse(boolean success, ThermostatPostParser result) {
                    // old is the copy taken before the change, so a failure puts back exactly the
                    // previous state.
                    if(!success)
                        Thermostat.replace(old);
                    callback.onResponse(success, callback.parser);
                }
            });
        }

        /**
         * Reads a JSON asset through the current fragment's activity and parses it into the given
         * type. Any exception, including a missing fragment, is logged and gives null.
         */
        private static <T> T demoData(String name, Class<T> type)
        {
            try
            {
                // Loading the file from the assets and parsing the json
                BufferedReader reader = new BufferedReader(new InputStreamReader(PAFragment.currentFragment().getActivity().getAssets().open(name)));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without line breaks, which JSON parsing does not need.
                while ((line = reader.readLine()) != null)
                    builder.append(line);
                reader.close();
                return gson.fromJson(builder.toString(), type);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Thin wrapper: the response goes straight to the caller's callback and no local state
         * changes.
         */
        public static void changePassword(String oldPassword, String newPassword, final Callback<ChangePasswordParser> callback)
        {
            callback.parser = new ChangePasswordParser();
            PADataFetcher.ChangePasswordFetch(new ChangePasswordRequestParams(sessionId(), oldPassword, newPassword), callback.parser, controller, callback);
        }

        /**
         * Sends the current locale language and the CELCIUS setting along with the fixed values
         * 3000 and false.
         */
        public static void createAccount(String email, String password, final Callback<CreateAccountParser> callback)
        {
            callback.parser = new CreateAccountParser();
            // Time.locale() reads the default locale, so locale(String) has to be called
            // beforehand for a chosen language to be sent.
            PADataFetcher.CreateAccountFetch(new CreateAccountRequestParams(email, password, Time.locale(), CELCIUS, 3000, false), callback.parser, controller, callback);
        }

        /**
         * Deletes the account only if the password matches the one stored under "PASS"; a mismatch
         * fails without a request. Local data is not cleared here.
         */
        public static void deleteAccount(Context context, String password, final Callback<DeleteAccountParser> callback)
        {
            callback.parser = new DeleteAccountParser();

            // Simulating a successful request
            if(DEMO_MODE)
            {
                // In demo mode the answer is posted to the main looper, so the callback runs after
                // the caller's own code, just as a real backend answer would.
                callback.parser.setDeleteAccount(new DeleteAccount());
                callback.parser.getDeleteAccount().setSuccess(true);
                // Answered after the caller's own work, as an answer of the backend is
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onResponse(true, callback.parser);
                    }
                });
            }
            // Deleting the account if the actual password is entered
            else if(context.getSharedPreferences("Garvovex", Context.MODE_PRIVATE).getString("PASS", "").equals(password))
                PADataFetcher.DeleteAccountFetch(new DeleteAccountRequestParams(sessionId()), callback.parser, controller, callback);
            // Trigger an erroneous callback otherwise
            else
                callback.onResponse(false, callback.parser);
        }

        /**
         * Null when there is no authentication, no session id, or an empty one, so callers can
         * treat null as "not logged in".
         */
        public static String sessionId()
        {
            return authentication.getAuthenticate() != null && authentication.getAuthenticate().getSessionId() != null && authentication.getAuthenticate().getSessionId().length() > 0 ? authentication.getAuthenticate().getSessionId() : null;
        }

        /**
         * Thin wrapper that passes the response to the caller unchanged.
         */
        public static void forgotPassword(String email, final Callback<ForgotPasswordParser> callback)
        {
            callback.parser = new ForgotPasswordParser();

            PADataFetcher.ForgotPasswordFetch(new ForgotPasswordRequestParams(email), callback.parser, controller, callback);
        }

        /**
         * Moves a thermostat into another group. On success the stored copy gets the new group id
         * and replace moves it, creating the group locally when needed.
         */
        public static void moveThermostat(final Thermostats t, final int groupId, final Callback<GroupThermostatsParser> callback)
        {
            callback.parser = new GroupThermostatsParser();

            // Simulating the request and removing/moving the thermostat locally
            if(DEMO_MODE)
            {
                // In demo mode the list is changed directly; the break right after removing keeps
                // the for-each from running on a changed list.
                for(Thermostats unassigned: Thermostat.unassigned)
                    if(unassigned.getSerialNumber().equals(t.getSerialNumber()))
                    {
                        Thermostat.unassigned.remove(unassigned);
                        break;
                    }
                for(Groups group: Thermostat.groups())
                {
                    if(group.getGroupId() == t.getGroupId())
                        group.getThermostats().remove(t);
                    if(group.getGroupId() == groupId)
                    {
                        group.getThermostats().add(t);
                        t.setGroupName(group.getGroupName());
                    }
                }
                // In demo mode t itself is placed in the group, not a copy, so later edits to t
                // change the stored data.
                t.setGroupId(groupId);
                callback.parser.setGroupThermostats(new GroupThermostats());
                callback.parser.getGroupThermostats().setSuccess(true);
                callback.onResponse(true, callback.parser);
                return;
            }

            // The serial goes as a one-element JSON array string, e.g. ["AB12"]; resendEmail and
            // assignThermostat build it the same way.
            PADataFetcher.GroupThermostatsFetch(new GroupThermostatsRequestParams(sessionId(), groupId, "[\""+t.getSerialNumber()+"\"]"), callback.parser, controller, new Callback<GroupThermostatsParser>() {
                @Override
                protected void onResponse(boolean success, GroupThermostatsParser result)
                {
                    if(success)
                    {
                        // Thermostat.get returns a copy, so setting the group id on it changes
                        // nothing until replace stores it.
                        Thermostats thermostat = Thermostat.get(t.getSerialNumber());
                        thermostat.setGroupId(groupId);
                        Thermostat.replace(thermostat);
                    }
                    callback.onResponse(success, callback.parser);
                }
            });
        }

        /**
         * Fills energyUsageMap with usage for a thermostat; the callback signals completion, and
         * callers read the numbers through usage(). Week and month fetch day entries, year fetches
         * month entries; each is asked for at most once a minute.
         */
        public static void energy(final Thermostats t, int mode, final Callback<EnergyUsageGetParser> callback)
        {
            callback.parser = new EnergyUsageGetParser();

            // Demo data is loaded for all three views together, and only when no entry exists yet
            // for today.
            if(DEMO_MODE)
            {
                Calendar cal = Time.calendar(t);
                // day.json is used for the month view; the week and month views fill the same day
                // keys.
                if(!energyUsageMap.containsKey(dayKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR))))
                    for (int view = ENERGY_WEEK; view <= ENERGY_YEAR; view++)
                    {
                        switch (view)
                        {
                            case ENERGY_WEEK:
                                callback.parser.setEnergyUsageGet(demoData("week.json", EnergyUsageGet.class));
                                break;
                            case ENERGY_MONTH:
                                callback.parser.setEnergyUsageGet(demoData("day.json", EnergyUsageGet.class));
                                break;
                            case ENERGY_YEAR:
                                callback.parser.setEnergyUsageGet(demoData("year.json", EnergyUsageGet.class));
                                break;
                        }

                        if (view == ENERGY_WEEK || view == ENERGY_MONTH)
                        {
                            cal = Time.calendar(t);
                            // Skips the entries for days after today in a Monday-start week:
                            // Wednesday (4) gives (8 − 4) % 7 = 4 skipped entries, Sunday (1)
                            // gives 0. The remaining entries are stored as today, yesterday and so
                            // on, going backwards.
                            int offset = (8 - cal.get(Calendar.DAY_OF_WEEK)) % 7;
                            for (EnergyUsage energyUsage : callback.parser.getEnergyUsageGet().getEnergyUsage())
                                for (Usage u : energyUsage.getUsage())
                                {
                                    if (offset-- <= 0)
                                    {
                                        energyUsageMap.put(dayKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR)), u);
                                        cal.add(Calendar.DAY_OF_YEAR, -1);
                                    }
                                }
                        }
                        else if (view == ENERGY_YEAR)
                        {
                            // Skips the months after the current one: in April (MONTH 3) the first
                            // 8 entries, December down to May, are skipped, and the ninth is
                            // stored as April.
                            int offset = Calendar.DECEMBER - cal.get(Calendar.MONTH);
                            for (EnergyUsage energyUsage : callback.parser.getEnergyUsageGet().getEnergyUsage())
                                for (Usage u : energyUsage.getUsage())
                                {
                                    if (offset-- <= 0)
                                    {
                                        energyUsageMap.put(monthKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)), u);
                                        cal.add(Calendar.MONTH, -1);
                                    }
                                }
                        }
                        // Reset because the loops above moved cal backwards while storing entries.
                        cal = Time.calendar(t);
                    }
                callback.onResponse(true, callback.parser);
            }
            else
            {
                // One calendar per call; the response handler steps it backwards to assign dates,
                // so it must not be shared between calls.
                final Calendar cal = Time.calendar(t);
                if (mode == ENERGY_WEEK || mode == ENERGY_MONTH)
                {
                    // A request within the last 60 seconds is reported as success with an empty
                    // parser, since the data is already in the map.
                    if(lastEnergyUpdate.containsKey(t.getSerialNumber()+"week") && lastEnergyUpdate.get(t.getSerialNumber()+"week") + 1 * 60 * 1000 > System.currentTimeMillis())
                    {
                        callback.onResponse(true, callback.parser);
                        return;
                    }
                    lastEnergyUpdate.put(t.getSerialNumber()+"week", System.currentTimeMillis());

                    // Today's date as "yyyy-MM-dd", sent as the request's date.
                    String dateString = energyDayFormat.format(cal.getTime());
                    // Starting from tomorrow, steps back a week at a time (6, 13, 20 and 27 days
                    // ago) and counts how many of those days have no cached entry before the first
                    // one that does; the count, 0 to 4, is sent as a request parameter.
                    Calendar weekCal = Time.calendar(t);
                    weekCal.add(Calendar.DAY_OF_YEAR, 1);
                    int offset = 0;
                    // Example: nothing cached 6 days ago but an entry 13 days ago gives offset 1;
                    // an empty cache gives 4.
                    for(int i = 0; i < 4; i++)
                    {
                        weekCal.add(Calendar.WEEK_OF_YEAR, -1);
                        if(energyUsageMap.containsKey(dayKey(t, weekCal.get(Calendar.YEAR), weekCal.get(Calendar.DAY_OF_YEAR))))
                            break;
                        else
                            offset++;
                    }

                    // Both ENERGY_WEEK and ENERGY_MONTH send a "week" request and share the "week"
                    // throttle key.
                    PADataFetcher.EnergyUsageGetFetch(new EnergyUsageGetRequestParams(sessionId(), t.getSerialNumber(), "week", dateString, "no", offset + "" , "monday"), callback.parser, controller, new Callback<EnergyUsageGetParser>()
                    {
                        @Override
                        protected void onResponse(boolean success, EnergyUsageGetParser result)
                        {
                            if(!success || callback.parser.getEnergyUsageGet() == null || callback.parser.getEnergyUsageGet().getEnergyUsage() == null)
                            {
                                // Removing the throttle entry lets the next call try again right
                                // away.
                                lastEnergyUpdate.remove(t.getSerialNumber() + "week");
                            }
                            else
                            {
                                // Same backward assignment as the demo branch: entries after today
                                // in the Monday-start week are skipped, then each one fills the
                                // previous day.
                                int offset = (8 - cal.get(Calendar.DAY_OF_WEEK)) % 7;
                                for (EnergyUsage energyUsage : callback.parser.getEnergyUsageGet().getEnergyUsage())
                                    for (Usage u : energyUsage.getUsage())
                                    {
                                        if (offset-- <= 0)
                                        {
                                            energyUsageMap.put(dayKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR)), u);
                                            cal.add(Calendar.DAY_OF_YEAR, -1);
                                        }
                                    }
                            }
                            callback.onResponse(success, callback.parser);
                        }
                    });
                }
                else if(mode == ENERGY_YEAR)
                {
                    // Year requests are throttled separately from week requests, under serial +
                    // "year".
                    if(lastEnergyUpdate.containsKey(t.getSerialNumber()+"year") && lastEnergyUpdate.get(t.getSerialNumber()+"year") + 1 * 60 * 1000 > System.currentTimeMillis())
                    {
                        callback.onResponse(true, callback.parser);
                        return;
                    }
                    lastEnergyUpdate.put(t.getSerialNumber()+"year", System.currentTimeMillis());
                    // Sends the current year as "yyyy" and fixed values for the other parameters.
                    PADataFetcher.EnergyUsageGetFetch(new EnergyUsageGetRequestParams(sessionId(), t.getSerialNumber(), "year", energyYearFormat.format(cal.getTime()), "no", "1" , "monday"), callback.parser, controller, new Callback<EnergyUsageGetParser>()
                    {
                        @Override
                        protected void onResponse(boolean success, EnergyUsageGetParser result)
                        {

                            if (success)
                            {
                                // Same month skipping as the demo branch, filling month keys
                                // backwards from the current month.
                                int offset = Calendar.DECEMBER - cal.get(Calendar.MONTH);
                                for (EnergyUsage energyUsage : callback.parser.getEnergyUsageGet().getEnergyUsage())
                                    for (Usage u : energyUsage.getUsage())
                                    {
                                        if (offset-- <= 0)
                                        {
                                            energyUsageMap.put(monthKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)), u);
                                            cal.add(Calendar.MONTH, -1);
                                        }
                                    }
                            }
                            else
                            {
                                lastEnergyUpdate.remove(t.getSerialNumber() + "year");
                            }
                            callback.onResponse(success, callback.parser);
                        }
                    });
                }
            }
        }

        /*****************************************************************************************************************/

        private static String dayKey(Thermostats t, int year, int day)
        {
            // Day index = (int)(year × 365.25) + day of year, e.g. 2024 day 100 gives "SN+739366".
            // day(Calendar) computes the same number, which lets usage() use it as the SparseArray
            // key.
            return t.getSerialNumber() + "+" + (((int) (year * daysInYear)) + day);
        }

        private static String monthKey(Thermostats t, int year, int month)
        {
            // Month index = year × 12 + zero-based month, e.g. April 2024 gives "SN-24291";
            // matches month(Calendar).
            return t.getSerialNumber() + "-" + (year * 12 + month);
        }

        /**
         * Collects cached entries for the last 12 months or the last 31 days, today included,
         * keyed by the numbers month() or day() give. Periods without an entry are left out rather
         * than filled with zero.
         */
        public static SparseArray<Usage> usage(Thermostats t, boolean month)
        {
            SparseArray<Usage> map = new SparseArray<>();
            Calendar cal = Time.calendar(t);
            if (month)
            {
                // Pinning the day to 15 keeps every one-month step on a date that exists in each
                // month.
                cal.set(Calendar.DATE, 15);
                for (int i = 0; i < 12; i++)
                {
                    String key = monthKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
                    if (energyUsageMap.containsKey(key))
                    {
                        // Keys are added newest first; SparseArray.append then falls back to a
                        // sorted insert, so the result is still ordered by ascending key.
                        map.append(month(cal), energyUsageMap.get(key));
                    }
                    cal.add(Calendar.MONTH, -1);
                }
            }
            else
            {
                // 31 steps back from today in the thermostat's zone, one day at a time, looking up
                // each dayKey.
                for (int i = 0; i < 31; i++)
                {
                    String key = dayKey(t, cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR));
                    if (energyUsageMap.containsKey(key))
                    {
                        map.append(day(cal), energyUsageMap.get(key));
                    }
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                }
            }
            return map;
        }

        /**
         * Same index as dayKey without the serial, used on the x axis of the energy graph.
         */
        public static int day(Calendar cal)
        {
            return (int)(cal.get(Calendar.YEAR) * daysInYear) + cal.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Same index as monthKey without the serial.
         */
        public static int month(Calendar cal)
        {
            return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
        }

        /**
         * Deletes the thermostat in the backend and removes it from its local group.
         */
        public static void deleteThermostat(final Thermostats t, final Callback<DeleteThermostatParser> callback)
        {
            callback.parser = new DeleteThermostatParser();

            // In demo mode the thermostat is taken out of its group, the callback fires, and only
            // then is it reset and moved to the unassigned list via replace.
            if(DEMO_MODE)
            {
                for(Groups g: Thermostat.groups())
                    for(Thermostats therm: g.getThermostats())
                        if(therm.getSerialNumber().equals(t.getSerialNumber()))
                        {
                            g.getThermostats().remove(therm);
                            // The callback runs before t is reset and stored, so it sees the
                            // thermostat gone from its group but not yet in the unassigned list.
                            callback.onResponse(true, callback.parser);
                            t.setGroupId(-1);
                            t.setAssigned(false);
                            t.setGroupName("");
                            Thermostat.replace(t);
                            return;
                        }

                callback.onResponse(true, callback.parser);
                return;
            }

            PADataFetcher.DeleteThermostatFetch(new DeleteThermostatRequestParams(sessionId(), t.getSerialNumber()), callback.parser, controller, new Callback<DeleteThermostatParser>()
            {
                @Override
                protected void onResponse(boolean success, DeleteThermostatParser result)
                {
                    // Success needs both a successful request and error code 0. The thermostat
                    // only leaves its group here and is not added to the unassigned list; success
                    // is also reported when it was not found locally.
                    if(success && callback.parser.getDeleteThermostat().getErrorCode() == 0)
                    {
                        for(Groups g: Thermostat.groups())
                            for(Thermostats therm: g.getThermostats())
                                if(therm.getSerialNumber().equals(t.getSerialNumber()))
                                {
                                    g.getThermostats().remove(therm);
                                    callback.onResponse(true, callback.parser);
                                    return;
                                }

                        callback.onResponse(true, callback.parser);
                    }
                    else
                    {
                        callback.onResponse(false, callback.parser);
                    }
                }
            });
        }

        /**
         * Creates a group and adds it to the shared groups list. Demo mode picks the next id
         * locally; otherwise the id and name come from the backend response, while the colour is
         * the one passed in.
         */
        public static void addGroup(String name, String color, final Callback<CreateGroupParser> callback)
        {
            callback.parser = new CreateGroupParser();
            if(DEMO_MODE)
            {
                Groups g = new Groups();
                g.setGroupName(name);
                g.setGroupColor(color);
                g.setThermostats(new ArrayList<Thermostats>());
                // The demo id is one above the highest existing id: ids 1 and 4 give 5, and no
                // groups gives 1.
                int id = 0;

                for(Groups group: Thermostat.groups())
                    if(group.getGroupId() > id)
                        id = group.getGroupId();

                g.setGroupId(id + 1);
                Thermostat.groups().add(g);

                callback.onResponse(true, callback.parser);
                return;
            }

            PADataFetcher.CreateGroupFetch(new CreateGroupRequestParams(sessionId(), name, color), callback.parser, controller, new Callback<CreateGroupParser>()
            {
                @Override
                protected void onResponse(boolean success, CreateGroupParser result)
                {
                    // Success needs both the request and the response's own success flag; a
                    // failure changes nothing locally.
                    if(success && callback.parser.getCreateGroup().getSuccess())
                    {
                        Groups g = new Groups();
                        g.setGroupName(callback.parser.getCreateGroup().getGroupName());
                        g.setGroupColor(color);
                        g.setGroupId(callback.parser.getCreateGroup().getGroupId());
                        g.setThermostats(new ArrayList<Thermostats>());
                        Thermostat.groups().add(g);
                        // Sorts the shared list by name ignoring case, with group id breaking ties
                        // so equal names keep a stable order.
                        Collections.sort(Thermostat.groups(), new Comparator<Groups>() {
                            @Override
                            public int compare(Groups lhs, Groups rhs) {
                                int i = lhs.getGroupName().compareToIgnoreCase(rhs.getGroupName());
                                return i == 0 ? lhs.getGroupId() - rhs.getGroupId() : i;
                            }
                        });

                        callback.onResponse(true, callback.parser);
                    }
                    else
                    {
                        callback.onResponse(false, callback.parser);
                    }
                }
            });
        }

        /**
         * Renames and recolours a group. Demo mode changes the given object; otherwise, after
         * success, it changes the stored group with the same id, which may be a different object
         * from g. newImage is only passed through to the request.
         */
        public static void editGroup(final Groups g, final String name, final String color, boolean newImage, final Callback<EditGroupParser> callback)
        {
            callback.parser = new EditGroupParser();
            if(DEMO_MODE)
            {
                g.setGroupName(name);
                g.setGroupColor(color);
                callback.onResponse(true, callback.parser);
                return;
            }

            PADataFetcher.EditGroupFetch(new EditGroupRequestParams(sessionId(), g.getGroupId(), name, newImage, color), callback.parser, controller, new Callback<EditGroupParser>()
            {
                @Override
                protected void onResponse(boolean success, EditGroupParser result)
                {
                    // Group is looked up again by id because g may be a copy the caller holds.
                    if(success && callback.parser.getEditGroup().getSuccess())
                    {
                        Groups group = Thermostat.group(g.getGroupId());
                        group.setGroupName(name);
                        group.setGroupColor(color);
                        callback.onResponse(true, callback.parser);
                    }
                    else
                    {
                        callback.onResponse(false, callback.parser);
                    }
                }
            });
        }

        /**
         * Asks the backend to send the confirmation again for one thermostat; demo mode answers
         * with a built success response.
         */
        public static void resendEmail(Thermostats t, final Callback<ResendConfirmationParser> callback)
        {
            callback.parser = new ResendConfirmationParser();
            if(DEMO_MODE)
            {
                callback.parser.setResendConfirmation(new ResendConfirmation());
                callback.parser.getResendConfirmation().setSuccess(true);
                callback.onResponse(true, callback.parser);
            }
            else
            {
                PADataFetcher.ResendConfirmationFetch(new ResendConfirmationRequestParams(sessionId(), "[\""+t.getSerialNumber()+"\"]"), callback.parser, controller, callback);
            }
        }

        /**
         * Removes the local group before any answer arrives, so its thermostats leave the groups
         * list together with it; the backend request follows.
         */
        public static void deleteGroup(Groups g, final Callback<RemoveGroupParser> callback)
        {
            for (Groups group : Thermostat.groups())
                if (group.getGroupId() == g.getGroupId())
                {
                    Thermostat.groups().remove(group);
                    break;
                }
            // The parser is set after the local removal and before either branch uses it.
            callback.parser = new RemoveGroupParser();

            if(DEMO_MODE)
            {
                callback.parser.setRemoveGroup(new RemoveGroup());
                callback.parser.getRemoveGroup().setSuccess(true);
                callback.onResponse(true, callback.parser);
            }
            else
                PADataFetcher.RemoveGroupFetch(new RemoveGroupRequestParams(sessionId(), g.getGroupId()), callback.parser, controller, callback);
        }

        /**
         * Thin wrapper for an account-level confirmation email, keyed by email rather than
         * session.
         */
        public static void resendAccountEmail(String email, final Callback<ResendConfirmationEmailParser> callback)
        {
            callback.parser = new ResendConfirmationEmailParser();
            PADataFetcher.ResendConfirmationEmailFetch(new ResendConfirmationEmailRequestParams(email), callback.parser, controller, callback);
        }

        /**
         * Requests assignment of one thermostat to the account; no local data changes here, and
         * demo mode reports success with an empty parser.
         */
        public static void assignThermostat(final Thermostats t, final Callback<AssignThermostatParser> callback)
        {
            callback.parser = new AssignThermostatParser();
            if(DEMO_MODE)
            {
                callback.onResponse(true, callback.parser);
                return;
            }
            PADataFetcher.AssignThermostatFetch(new AssignThermostatRequestParams(sessionId(), "[\""+t.getSerialNumber()+"\"]"), callback.parser, controller, callback);
        }
    }

    /*****************************************************************************************************************/

    public static class Graph
    {
        // For the energy chart we have three modes (minutes on / charged energy / energy spent)
        public static final int ENERGY_MINUTES = 0;
        public static final int ENERGY_CHARGE_WATT = 1;
        public static final int ENERGY_WATT = 2;

        /**
         * Returns a path object representing the usage object. Each usage entry is drawn as a vertical line
         * at its key.
         *
         * @param usage Usage infos
         * @param type Type of the representation (Uses the ENERGY types)
         * @return The path representation
         */
        public static Path pathFromEnergyUsage(SparseArray<Usage> usage, int type)
        {
            // Each usage entry becomes a separate vertical stroke from (key, 0) up to its value,
            // so gaps between keys stay empty.
            Path path = new Path();
            for(int i = 0; i < usage.size(); i++)
            {
                int day = usage.keyAt(i);
                Usage u = usage.get(day);
                // moveTo starts a new contour, so strokes for different days are never joined.
                path.moveTo(day, 0);
                switch (type)
                {
                    case ENERGY_MINUTES:
                        path.lineTo(day, u.getMinutes());
                        break;
                    case ENERGY_CHARGE_WATT:
                        // Both kilowatt-hour values are scaled by 60 before drawing; an unknown
                        // type only moves the pen and draws nothing for that entry.
                        path.lineTo(day, (float)(u.getChargeKWattHour() * 60));
                        break;
                    case ENERGY_WATT:
                        path.lineTo(day, (float)(u.getEnergyKWattHour() * 60));
                        break;
                }
            }
            return path;
        }

        /**
         * Returns the path for the entire schedule. This is preverable for editing and scrolling of schedules
         * @param days List which holds the events for each day of the schedule
         * @return The path representing the schedule
         */
        public static Path editPath(ArrayList<Days> days)
        {
            // Draws all days side by side, 1440 units per day, as a closed step shape of floor
            // temperature over time; seven days span 0 to 10080.
            Path path = new Path();

            int offset = 0;
            int temp = 0;
            for(Days d: days)
            {
                for (Events event : d.getEvents())
                    if(event.getActive())
                    {
                        // Each active event drops to 0 at its clock and rises to its new
                        // temperature, leaving a vertical line at every switch point. The first
                        // line starts at (0, 0) because the path begins at the origin and temp
                        // starts at 0.
                        int x = offset + Time.minutesFromClock(event.getClock());
                        path.lineTo(x, temp);
                        path.lineTo(x, 0);
                        temp = event.getTempFloor();
                        path.lineTo(x, temp);
                    }
                // Offset grows per day whether or not the day had active events, keeping every day
                // at the same width.
                offset += 24 * 60;
            }

            // Runs the last temperature to the end of the final day and down to 0 so close() gives
            // a fillable outline.
            path.lineTo(offset, temp);
            path.lineTo(offset, 0);
            path.close();
            return path;
        }

        /**
         * Builds the curve for one day index of a seven-day list, wrapping to the neighbouring
         * days with % 7. With temperatureRange it draws a closed shape from the previous day
         * (negative x) through the next day (up to 2880); without it, an open step line that
         * starts at x = 0 with the temperature in force at midnight. vertices, if given, gets two
         * points per active event of the chosen day only.
         */
        public static Path pathFromEvents(ArrayList<Days> days, int day, ArrayList<PointF> vertices, boolean temperatureRange)
        {
            Path path = new Path();

            // Minutes in one day; neighbouring days are shifted by this amount.
            int range = 1440;
            int temp = 0;

            ArrayList<Events> events;

            // The previous day supplies the starting temperature
            events = days.get((day + 6) % 7).getEvents();
            // Every active event of the previous day updates temp, so the loop ends holding the
            // temperature in force at midnight.
            for (Events event : events)
                if (event.getActive())
                {
                    if (temperatureRange)
                    {
                        // Subtracting 1440 places the previous day's events left of 0, e.g. its
                        // 22:00 event at −120.
                        int x = Time.minutesFromClock(event.getClock()) - range;
                        path.lineTo(x, temp);
                        path.lineTo(x, event.getTempFloor());
                    }
                    temp = event.getTempFloor();
                }

            // Without the range the pen jumps to (0, temp), so the day's line starts at midnight's
            // temperature instead of at the origin.
            if (!temperatureRange)
                path.moveTo(0, temp);
            // Example: midnight temperature 1800 and a 06:00 event at 2100 draw (360, 1800) up to
            // (360, 2100), and those two points are added to vertices.
            events = days.get(day).getEvents();
            for (Events event : events)
                if(event.getActive())
                {
                    float x = Time.minutesFromClock(event.getClock());
                    path.lineTo(x, temp);
                    path.lineTo(x, event.getTempFloor());
                    // The points before and after each switch are recorded, which gives callers
                    // both ends of every vertical step.
                    if (vertices != null)
                    {
                        vertices.add(new PointF(x, temp));
                        vertices.add(new PointF(x, event.getTempFloor()));
                    }
                    temp = event.getTempFloor();
                }

            // Only the closed range shape extends into the next day; the open line stops after
            // today's events.
            if(temperatureRange)
            {
                events = days.get((day + 1) % 7).getEvents();
                for (Events event : events)
                    if (event.getActive() && temperatureRange)
                    {
                        // Adding 1440 places the next day's events right of the day, e.g. its
                        // 06:00 event at 1800.
                        int x = Time.minutesFromClock(event.getClock()) + range;
                        path.lineTo(x, temp);
                        path.lineTo(x, event.getTempFloor());
                        temp = event.getTempFloor();
                    }
            }
            // Both modes continue the last temperature to x = 2880, the end of the next day.
            path.lineTo(range * 2, temp);

            // Dropping to 0 before closing gives the filled area the baseline as its bottom edge.
            if(temperatureRange)
            {
                path.lineTo(range * 2, 0);
                path.close();
            }
            return path;
        }
    }
}
