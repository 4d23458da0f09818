/*
 * Mutable holder for one string that can be replaced after construction.
 */
package app.remote;

public class TextHolder {
    public String text;
    public TextHolder(String text) {
        this.text = text;
    }
}
