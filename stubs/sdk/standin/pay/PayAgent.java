// Stand-in for the payment SDKs (a payment always answers unpaid), which can't be had here: only the members the app calls.
package standin.pay;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the payment SDKs the shop pays through (Alipay / WeChat Pay client libraries).
 * The real SDKs hand the order to the payment app or service and report how it ended. This
 * stand-in reaches no payment service, so every payment ends as NOT_REACHED: the order stays
 * unpaid. It never reports PAID.
 */
public class PayAgent {
	public static final int PAID = 0;
	public static final int FAILED = 1;
	public static final int CANCELED = 2;
	public static final int NOT_REACHED = 3;

	/**
	 * @param channel the pay type of the order (e.g. zhifubao, weixin)
	 * @return how the payment ended
	 */
	public static int pay(Context context, String channel, String orderSn, String subject, String amount) {
		Log.i("PayAgent", "payment service not reached, order " + orderSn + " (" + channel + ", " + amount
				+ ") stays unpaid");
		return NOT_REACHED;
	}
}
