// Stand-in for the Tapjoy SDK: no offer or ad is ever served.
package com.tapjoy;

public class Tapjoy {
    private Tapjoy() {
    }

    /**
     * "1" consents to personalised ads, "0" does not. Nothing is sent, so nothing is kept.
     */
    public static void setUserConsent(String value) {
    }
}
