// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;

/**
 * Energy answers cut from a thermostat's daily minutes, newest first as the client reads them:
 * week view = the current Monday-based week Sunday to Monday (days after today give 0), then each
 * earlier week; year view = the current year December to January (months after this one give 0),
 * then each earlier year. "Today" is in the thermostat's time (its UTCOffsetSec).
 */
final class Energy {
    /** The heater's power, for EnergyKWattHour. */
    private static final double HEATER_KILOWATTS = 1.0;

    private Energy() {
    }

    static JsonObject answer(Device d, String view, Integer history) {
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(Store.utcOffsetSec()));
        JsonArray blocks = new JsonArray();
        if ("week".equalsIgnoreCase(view)) {
            int weeks = clamp(history, 0, 52);
            LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            for (int w = 0; w <= weeks; w++) {
                JsonArray usage = new JsonArray();
                for (int i = 6; i >= 0; i--) {
                    usage.add(usage(minutes(d, today, monday.minusWeeks(w).plusDays(i))));
                }
                blocks.add(block(usage));
            }
        } else if ("year".equalsIgnoreCase(view)) {
            int years = clamp(history == null ? 1 : history, 0, 10);
            for (int y = 0; y <= years; y++) {
                JsonArray usage = new JsonArray();
                for (int month = 12; month >= 1; month--) {
                    YearMonth ym = YearMonth.of(today.getYear() - y, month);
                    int sum = 0;
                    for (int day = 1; day <= ym.lengthOfMonth(); day++) {
                        sum += minutes(d, today, ym.atDay(day));
                    }
                    usage.add(usage(sum));
                }
                blocks.add(block(usage));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("MondayIsFirstDay", true);
        out.add("EnergyUsage", blocks);
        return out;
    }

    /** The seed's minutes laid over the days counting back from today, repeated; 0 after today. */
    static int minutes(Device d, LocalDate today, LocalDate day) {
        long back = today.toEpochDay() - day.toEpochDay();
        if (back < 0 || d.minutes.length == 0) {
            return 0;
        }
        return d.minutes[(int) (back % d.minutes.length)];
    }

    private static int clamp(Integer v, int min, int max) {
        return v == null ? min : Math.max(min, Math.min(max, v));
    }

    private static JsonObject usage(int minutes) {
        JsonObject u = new JsonObject();
        u.addProperty("Minutes", minutes);
        u.addProperty("EnergyKWattHour", Math.round(minutes * HEATER_KILOWATTS / 60 * 100) / 100.0);
        u.addProperty("ChargeKWattHour", 0.0);
        return u;
    }

    private static JsonObject block(JsonArray usage) {
        JsonObject b = new JsonObject();
        b.add("Usage", usage);
        return b;
    }
}
