/*
 * Mutable response fields; content starts null, the text fields start empty.
 */
package app.remote;

public class ResponseInfo {

    public boolean active = false;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String content;
}
