package com.velleno.rasa.liveview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velleno.rasa.R;
import com.velleno.rasa.activity.LiveOrBackActivity;
import com.velleno.rasa.start.StartTestSupport;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A snapshot in the live view: before any frame has come (the stand-in sends no video) it says why
 * none is saved; with a frame on screen it is saved and previewed over the picture.
 */
public class SnapshotTest extends LiveTestSupport {
    /**
     * The SDK keeps its sessions in statics (one test a JVM), so the case with a frame goes on in
     * the same test: the user taps again once a picture has come.
     */
    @Test
    public void snapshotWithoutFramesSaysWhyAndWithAFrameShowsItsPreview() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveOrBackActivity live = openLive();
        userPause();
        live.findViewById(R.id.rl_capture).performClick();
        String why = live.getString(R.string.no_video_yet);
        assertTrue(why, StartTestSupport.waitFor(() -> ShadowToast.showedToast(why), 2000));

        ViewGroup box = live.findViewById(R.id.rl_monitor_content);
        Monitor tile = (Monitor) StartTestSupport.findView(box, v -> v instanceof Monitor && StartTestSupport.DID_1.equals(((Monitor) v).getDID()));
        assertNotNull("no tile plays the camera", tile);
        // A decoded 64x48 grey picture (I420), handed to the tile as the SDK hands it every decoded frame.
        byte[] yuv = new byte[64 * 48 * 3 / 2];
        Arrays.fill(yuv, (byte) 128);
        tile.updateMoreYUVFrame(StartTestSupport.DID_1, tile.getMchannel(), yuv, 64, 48, 0, StartTestSupport.DID_1);
        userPause();
        live.findViewById(R.id.rl_capture).performClick();
        String ok = live.getString(R.string.tips_snapshot_ok);
        assertTrue(ok, StartTestSupport.waitFor(() -> ShadowToast.showedToast(ok), 3000));
        assertTrue("the preview is not in the monitor box", StartTestSupport.waitFor(() -> findPreview(box) != null, 1000));
        ImageView preview = findPreview(box);
        assertTrue("the preview has no size", preview.getWidth() > 0 && preview.getHeight() > 0);
        View click = live.findViewById(R.id.iv_capture_click);
        assertTrue("the snapshot mark is not shown over the picture", click.isShown() && click.getWidth() > 0 && click.getParent() == box);
    }

    /** The picture the snapshot put over the monitor box (an image showing a 64x48 bitmap), or null. */
    private static ImageView findPreview(ViewGroup box) {
        for (int i = 0; i < box.getChildCount(); i++) {
            View child = box.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getWidth() == 64) {
                return (ImageView) child;
            }
        }
        return null;
    }
}
