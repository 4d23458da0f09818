package banner;

/**
 * One task banner of the member page's banner grid. clickType 0 opens a screen of the app
 * (localType "1" buy VIP, "2" daily tasks), 1 a web page (clickUrl).
 */
public class BannerItem {
    public int clickType;
    public String drawingUrl;
    public String clickUrl;
    public String localType;
    public String title;
    public boolean shared;
    public String shareTitle;
    public String shareDesc;
    public String shareImg;
}
