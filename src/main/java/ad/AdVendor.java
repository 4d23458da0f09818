package ad;

/**
 * One ad platform of the ad-platform list: name, app id, slot id, share in percent, and the
 * display time in milliseconds.
 */
public class AdVendor {
    public String platform;
    public String appId;
    public String asid;
    public int percent;
    public int ctime;
}
