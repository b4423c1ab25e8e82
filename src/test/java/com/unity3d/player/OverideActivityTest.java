/*
 * Checks under Robolectric that the app's launch intent opens OverideActivity, and that on a 1080
 * by 1920 dp screen the activity places an image overlay on top of its content view. The overlay
 * has fixed margins and a fixed image size, and clicking the image writes a line under the
 * overlaydev tag.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class OverideActivityTest {

    @Test
    public void launcherAddsOverlayScaledToTheDisplay() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so this assertion
        // fails if another activity becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(OverideActivity.class.getName(), launch.getComponent().getClassName());

        OverideActivity activity = Robolectric.buildActivity(OverideActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected to be the last child added to the content view.
        FrameLayout overlay = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        // These pixel values hold only for the screen qualifiers set in @Config; changing the
        // qualifiers changes the expected numbers.
        assertEquals(22, margins.leftMargin);
        assertEquals(37, margins.topMargin);
        ImageView image = (ImageView) overlay.getChildAt(0);
        assertEquals(108, image.getLayoutParams().width);
        assertEquals(90, image.getLayoutParams().height);

        image.performClick();
        // The click is observed only through the log, so the test depends on the exact message
        // text under that tag.
        assertTrue(ShadowLog.getLogsForTag("overlaydev").stream().anyMatch(log -> log.msg.equals("点击了")));
    }
}
