package com.prilaren.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells whether the device is set up for mainland China, by locale or by SIM card.
 */
public class LocalUtil {

    /**
     * True when the default locale's country is CN.
     */
    public static boolean isCN() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * True when the SIM operator code starts with China's mobile country code 460. Without a
     * context, a telephony service or a SIM, this is false.
     */
    public static boolean isChinaSimCard() {
        if (SharedContext.context == null) {
            return false;
        }
        try {
            TelephonyManager tm = (TelephonyManager) SharedContext.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }
            String operator = tm.getSimOperator();
            return !TextUtils.isEmpty(operator) && operator.startsWith("460");
        } catch (Exception e) {
            return false;
        }
    }
}
