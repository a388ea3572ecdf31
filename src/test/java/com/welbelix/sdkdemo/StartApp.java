/*
 * Launches the demo as one walk-through that prints what each stage shows instead of asserting:
 * the application class, whether the splash frame has an image, the server's requests, the policy
 * dialog's texts and the main screen's texts. It then agrees to the policy, draws the main screen
 * into a bitmap and saves it as a PNG under target.
 */
package com.welbelix.sdkdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.welbelix.stubserver.FusionStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches the demo app from its launcher in landscape, with the stand-in fusion server
 * running, and prints what each screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FusionStubServer server = DemoFlow.startServer(null);
        try {
            System.out.println("[start] application: " + DemoFlow.app().getClass().getName());
            SDKDemoLaunchActivity launch = Robolectric.buildActivity(SDKDemoLaunchActivity.class).setup().get();
            View splash = launch.getWindow().getDecorView().findViewWithTag("image_view_splash");
            System.out.println("[start] splash: " + launch.getClass().getSimpleName() + ", frame shown: "
                    + (splash instanceof ImageView && ((ImageView) splash).getDrawable() != null));
            // idleFor moves the paused main looper's clock 11 s ahead and runs every task due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            DemoFlow.idleUntilPolicyDialog();
            System.out.println("[start] server: " + server.requests());
            Dialog policy = DemoFlow.latestDialog();
            System.out.println("[start] policy dialog: " + DemoFlow.texts(policy.getWindow().getDecorView()));
            DemoFlow.clickTag(policy, "tip_dialog_content_confirm_btn");
            System.out.println("[start] agreed; splash finishing: " + launch.isFinishing());
            SDKDemoMainActivity main = DemoFlow.openStarted(launch, SDKDemoMainActivity.class);
            View root = main.getWindow().getDecorView();
            System.out.println("[start] main screen " + main.getClass().getSimpleName() + ": " + DemoFlow.texts(root));
            // Real pixels need the NATIVE graphics mode set on the class; the bitmap takes the
            // decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, so the file lands under target in the directory the tests run from.
            File png = new File("target/start-main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Quality 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopping in finally frees the server even when a step throws.
            server.stop();
        }
    }
}
