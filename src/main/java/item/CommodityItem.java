package item;

/** One page of the member page's VIP banner pager. */
public class CommodityItem {
    public String title;
    public String imageUrl;
    public String clickUrl;
}
