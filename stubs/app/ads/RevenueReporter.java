/* Stand-in for the ixtafen ad SDK (sdkx, a wrapper of AppLovin MAX): purchase revenue reports to attribution; it logs them and keeps the last one. */
package app.ads;

import android.content.Context;
import android.util.Log;

public class RevenueReporter {
    public static final RevenueReporter instance = new RevenueReporter();
    public String lastReport;

    public void report(Context context, double revenue, String currency, String productId, String orderId) {
        lastReport = revenue + " " + currency + " " + productId + " " + orderId;
        Log.i("RevenueReporter", lastReport);
    }
}
