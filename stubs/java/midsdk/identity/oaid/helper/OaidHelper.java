package midsdk.identity.oaid.helper;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/** Stand-in for the channel's OAID helper: the OAID the OAID library got, "" when none. */
public class OaidHelper {

    public static String getOaid(Context context) {
        return DeviceIdentifier.getOAID(context);
    }
}
