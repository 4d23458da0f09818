package app.model;

/**
 * A feedback category: its title, how many reports it holds, and its icon.
 */
public class FeedbackItem {

    private final String title;
    private final String num;
    private final int iconRes;

    public FeedbackItem(String title, String num, int iconRes) {
        this.title = title;
        this.num = num;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getNum() {
        return num;
    }

    public int getIconRes() {
        return iconRes;
    }
}
