/*
 * Formats a money amount with exactly two decimals, always with a dot as separator because the US
 * symbols are used.
 */
package com.welbelix.fusionsdk.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** 金额格式化 */
public class MoneyUtil {

    /** 两位小数, 如 6.5 → "6.50" */
    public static String format(double money) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(money);
    }
}
