/*
 * With FusionSDKApplication as the application, its start alone must create the channel adapter,
 * before any activity exists. The test then shows that the main screen's start and resume reach
 * that adapter, and that the adapter logged nothing earlier.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.FusionSDKApplication;
import com.welbelix.fusionsdk.adapter.SDKqianyouAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The alternative Application: its start reads the config and makes the channel adapter the activities use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", application = FusionSDKApplication.class)
public class FusionApplicationTest {

    @Test
    public void startMakesTheAdapterTheMainScreenReaches() {
        // Checked before any activity is built, so the adapter comes from the application's start.
        assertTrue(FusionSDK.getInstance()._adapter instanceof SDKqianyouAdapter);
        Robolectric.buildActivity(SDKDemoMainActivity.class).setup();
        // The whole "sdkdemo" log, not its tail: the application's start logged nothing, and the
        // main screen's setup logged only these two.
        assertEquals(List.of("onStart", "onResume"),
                ShadowLog.getLogsForTag("sdkall").stream().map(l -> l.msg).collect(Collectors.toList()));
    }
}
