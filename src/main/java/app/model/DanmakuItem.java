package app.model;

/**
 * One saved hand-held danmaku text. ToolStore stores it by index with its text (saved as "date");
 * the history list reads the same two values as getId and getText.
 */
public class DanmakuItem {

    private int index;

    private String date;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return index;
    }

    public String getText() {
        return date;
    }
}
