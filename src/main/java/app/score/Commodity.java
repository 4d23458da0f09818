package app.score;

/**
 * A VIP product of the product list (ScoreApi.loadCommodityList). price is in fen.
 */
public class Commodity {
    public String title;
    public long price;
    public int score;
    public int orderNum;
    public String commodityId;
    public boolean selected;
}
