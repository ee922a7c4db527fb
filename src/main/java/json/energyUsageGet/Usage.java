/*
 * One usage sample: minutes plus energy and charge values, each preset to its type's lowest value.
 */
package json.energyUsageGet;

public class Usage {
    // Lowest values mark fields absent from the response
    private int Minutes = Integer.MIN_VALUE;
    /**
     * -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE is the
     * smallest positive one; Gson keeps this value when the key is missing.
     */
    private double EnergyKWattHour = -Double.MAX_VALUE;
    private double ChargeKWattHour = -Double.MAX_VALUE;

    public int getMinutes(){return Minutes;}
    public void setMinutes(int Minutes){this.Minutes = Minutes;}

    public double getEnergyKWattHour(){return EnergyKWattHour;}
    public void setEnergyKWattHour(double EnergyKWattHour){this.EnergyKWattHour = EnergyKWattHour;}

    public double getChargeKWattHour(){return ChargeKWattHour;}
    public void setChargeKWattHour(double ChargeKWattHour){this.ChargeKWattHour = ChargeKWattHour;}
}
