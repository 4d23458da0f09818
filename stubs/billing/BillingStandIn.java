// Stand-in for the payment service that buying VIP hands the order to (WeChat / Alipay pay can't
// be had here). It takes the order and answers unpaid; only a test's own call to setPaidForTest
// makes it answer paid. It grants nothing itself.
package billing;

import android.content.Context;

public class BillingStandIn {

    private static boolean paid;

    /** Tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Pays for the product; true only when paid. */
    public static boolean pay(Context context, String commodityId, long price) {
        return paid;
    }
}
