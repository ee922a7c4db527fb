/*
 * Top-level energy-usage response: EnergyUsage blocks, each listing Usage entries, plus
 * MondayIsFirstDay. Gson matches JSON keys to these capitalized field names exactly.
 */
package json.energyUsageGet;

import java.util.ArrayList;

public class EnergyUsageGet {
    private ArrayList<EnergyUsage> EnergyUsage;
    private boolean MondayIsFirstDay;

    public ArrayList<EnergyUsage> getEnergyUsage() { return EnergyUsage; }
    public void setEnergyUsage(ArrayList<EnergyUsage> EnergyUsage) { this.EnergyUsage = EnergyUsage; }

    public boolean getMondayIsFirstDay() { return MondayIsFirstDay; }
    public void setMondayIsFirstDay(boolean MondayIsFirstDay) { this.MondayIsFirstDay = MondayIsFirstDay; }
}
