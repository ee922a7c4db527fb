/*
 * Holds one JSON Usage array as a list of Usage entries; null if absent.
 */
package json.energyUsageGet;

import java.util.ArrayList;

public class EnergyUsage {
    private ArrayList<Usage> Usage;

    public ArrayList<Usage> getUsage() { return Usage; }
    public void setUsage(ArrayList<Usage> Usage) { this.Usage = Usage; }
}
