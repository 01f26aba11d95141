package ultra.fast.charging.models;

/**
 * One battery reading as BatteryStatusReceiver fills it. The voltage is a float so that the
 * receiver's division keeps the decimals.
 */
public class BatteryStatusBean {
    public int level;
    public int scale;
    public int plugged;
    public int status;
    public int health;
    public int temperature;
    public float voltage;
    public boolean present;
    public String technology;
}
