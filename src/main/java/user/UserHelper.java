package user;

import android.content.Context;

/**
 * The member page's user helper; the page only constructs it.
 */
public class UserHelper {

    private final Context context;

    public UserHelper(Context context) {
        this.context = context;
    }
}
