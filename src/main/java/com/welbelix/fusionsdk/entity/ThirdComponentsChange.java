/*
 * Keeps one class-wide Boolean switch, true by default, read and set through static methods, and
 * each read logs its current value under the "isreport" tag. The singleton instance carries no
 * state of its own.
 */
package com.welbelix.fusionsdk.entity;

import android.util.Log;

public class ThirdComponentsChange {

    public static ThirdComponentsChange instance;
    private static Boolean issb = true;

    public static Boolean getIssb() {
        Log.d("isreport", "" + issb);
        return issb;
    }

    public static void setIssb(Boolean issb) {
        ThirdComponentsChange.issb = issb;
    }

    private ThirdComponentsChange(){

    }

    public static ThirdComponentsChange getInstance(){
        if (null == instance){
            instance = new ThirdComponentsChange();
        }
        return instance;
    }

}
