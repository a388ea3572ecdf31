/*
 * Walks one flow through role data submission: the main screen's submit button once before and
 * once after login, then each spinner entry of the submit screen in turn. Each step is judged by
 * the requests the server logged, the tip dialog's texts or the channel log. The submit helper
 * types the same values into every field before picking an entry and tapping submit.
 */
package com.welbelix.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.welbelix.stubserver.FusionStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Role data submission: the main screen's submit button, before and after login, and every metric
 * of the submit screen, each by the request the server received. One flow, since the login the
 * SDK keeps cannot be undone between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SubmitGameInfoTest {
    private FusionStubServer server;

    @Before
    public void startServer() {
        server = DemoFlow.startServer(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void submitsRoleDataFromTheMainButtonAndTheSubmitScreen() {
        SDKDemoMainActivity main = DemoFlow.launchToMain();
        DemoFlow.initDemo(main);

        // Before login: the fusion part is refused locally, the BI part still goes.
        DemoFlow.click(main, "submit_game_info_btn");
        // Without login only the createRole action report is sent; no reportRole request is made
        // and the toast says login data is missing.
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 createRole");
        assertTrue(DemoFlow.lastToast().startsWith("提交聚合数据失败！未获取登录数据"));
        assertEquals(0, DemoFlow.requestCount(server, "reportRole"));

        DemoFlow.loginDemo(main);
        // Clearing the log makes the sdkall role line found below come from this click.
        ShadowLog.clear();
        DemoFlow.click(main, "submit_game_info_btn");
        DemoFlow.idleUntil("tip dialog", () -> dialogShows("Fusion：createRole"));
        assertTrue(dialogShows("提交结果：成功"));
        // Each of the two clicks sent test123 and createRole actions, so both counts reach 2.
        DemoFlow.idleUntil("both clicks' events", () -> DemoFlow.requestCount(server, "/report reportAction 0 test123") == 2
                && DemoFlow.requestCount(server, "/report reportAction 0 createRole") == 2);
        // Only the click after login sent a role report, with type=2.
        assertEquals(1, DemoFlow.requestCount(server, "/report reportRole 0 type=2"));
        // The channel got the role as well: QYManager.sdkRoleInfo logs "role " plus
        // RoleInfos.toString, here with infoType 0.
        assertTrue(ShadowLog.getLogsForTag("sdkall").stream().anyMatch(l -> l.msg.startsWith("role RoleInfos{infoType=0")));
        SDKDemoSubmitGameInfoActivity screen = DemoFlow.openStarted(main, SDKDemoSubmitGameInfoActivity.class);

        // The submit screen: the local-only metrics first, then those that reach the server.
        submit(screen, 6);
        // Entries 6 and 0 only show a tip dialog; the final loop checks that their names never
        // reach the server.
        assertTrue(dialogShows("AttachData：vipChange"));
        submit(screen, 0);
        assertTrue(dialogShows("Fusion：selectServer"));
        // Entry 1 sends a reportRole type=2 again, taking that count to 2.
        submit(screen, 1);
        DemoFlow.idleUntil("second createRole", () -> DemoFlow.requestCount(server, "/report reportRole 0 type=2") == 2);
        // Entry 2 sends type=3, a startGame action and a first Beat.
        submit(screen, 2);
        DemoFlow.idleUntilRequest(server, "/report reportRole 0 type=3");
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 startGame");
        DemoFlow.idleUntilRequest(server, "/bi/ Beat 0");
        // Moves the main looper's clock 30 s ahead, after which a second Beat is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        DemoFlow.idleUntil("second beat", () -> DemoFlow.requestCount(server, "/bi/ Beat 0") == 2);
        // Entry 3 sends type=4 with a levelUp action, entry 4 type=5, and entry 5 a
        // loadingCDNResError action but no type=6.
        submit(screen, 3);
        DemoFlow.idleUntilRequest(server, "/report reportRole 0 type=4");
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 levelUp");
        submit(screen, 4);
        DemoFlow.idleUntilRequest(server, "/report reportRole 0 type=5");
        submit(screen, 5);
        DemoFlow.idleUntilRequest(server, "/report reportAction 0 loadingCDNResError");
        // A numeric field left empty ends the payload there; what came before is still sent.
        int level = screen.getResources().getIdentifier("ext_rolelevel_et", "id", screen.getPackageName());
        ((EditText) screen.findViewById(level)).setText("");
        // Only the level field is cleared; the rest keep submit's values and the spinner stays at
        // entry 5, so this should send a second loadingCDNResError.
        DemoFlow.click(screen, "sumbit_gameinfo_btn");
        DemoFlow.idleUntil("second BI event", () -> DemoFlow.requestCount(server, "/report reportAction 0 loadingCDNResError") == 2);

        for (String none : new String[]{"vipChange", "selectServer", "type=6", "reportAction 0 logout"}) {
            assertEquals(none, 0, DemoFlow.requestCount(server, none));
        }
    }

    /** Fills the form, picks the spinner entry at that position and taps submit. */
    private static void submit(SDKDemoSubmitGameInfoActivity screen, int position) {
        // Field suffixes paired with the text typed; every numeric field gets digits.
        String[][] fields = {{"roleid", "r7"}, {"rolename", "Ann"}, {"rolelevel", "12"}, {"serverid", "3"},
                {"servername", "S3"}, {"viplevel", "2"}, {"familyname", "Fox"}, {"coinnum", "500"},
                {"extname", "x"}, {"rolecategory", "mage"}};
        for (String[] f : fields) {
            int id = screen.getResources().getIdentifier("ext_" + f[0] + "_et", "id", screen.getPackageName());
            ((EditText) screen.findViewById(id)).setText(f[1]);
        }
        int spinner = screen.getResources().getIdentifier("ext_datatype_spr", "id", screen.getPackageName());
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Runs pending main-looper work so the new selection takes effect before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        DemoFlow.click(screen, "sumbit_gameinfo_btn");
    }

    /**
     * Null-checked first because no dialog may have been shown yet; the texts are joined with
     * newlines and searched as one string.
     */
    private static boolean dialogShows(String text) {
        return DemoFlow.latestDialog() != null && DemoFlow.latestDialog().isShowing()
                && String.join("\n", DemoFlow.texts(DemoFlow.latestDialog().getWindow().getDecorView())).contains(text);
    }
}
