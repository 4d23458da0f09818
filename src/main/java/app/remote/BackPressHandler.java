package app.remote;

/** A page of the launcher's pager that handles the back key itself while it is shown. */
public interface BackPressHandler {
    void onBackPressed();
}
