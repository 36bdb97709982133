// Stand-in for the payment service: always answers unpaid unless a test's own call marks payment done.
package com.cashfree.pg;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Payments {
    private static final Set<String> paid = new HashSet<>();

    public interface Result {
        void onResult(boolean paid);
    }

    /** A test's own call: the order counts as paid from now on. */
    public static void markPaid(String orderId) {
        paid.add(orderId);
    }

    /** Answers on the main thread whether the order was paid. */
    public static void pay(final String orderId, final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onResult(paid.contains(orderId));
            }
        });
    }
}
