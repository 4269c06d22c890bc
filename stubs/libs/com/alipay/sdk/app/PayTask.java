// Stand-in for the Alipay SDK's PayTask: no Alipay app or service is here, so every payment is answered "cancelled by the user" (resultStatus 6001) unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** resultStatus of a payment the user cancelled. */
    private static final String USER_CANCEL = "6001";

    private static volatile String answerStatus = USER_CANCEL;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus later payments are answered with (9000 = paid, 6001 = cancelled,
     * other values = failed). The default is 6001.
     */
    public static void setAnswerForTest(String resultStatus) {
        answerStatus = resultStatus;
    }

    /** Pays the signed order; blocks as the SDK does, so it is called off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Only resultStatus is returned; the real SDK also returns result and memo.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerStatus);
        return result;
    }
}
