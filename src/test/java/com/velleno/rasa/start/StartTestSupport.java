package com.velleno.rasa.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleno.cloudstub.CloudStub;
import com.welteren.gcd10000.global.FList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Shared by the start tests and the start command: the cloud stand-in with a demo account, waiting
 * on the main looper while a background request runs, a screen's visible text and a screenshot.
 */
public final class StartTestSupport {
    public static final String ACCOUNT = "demo@example.com";
    public static final String PASSWORD = "demo123";
    public static final String DID_1 = "IOTB-000001-ABCDE";
    public static final String DID_2 = "IOTB-000002-FGHIJ";

    private StartTestSupport() {
    }

    /** Starts the stand-in (Api.ERP_ROOT points at it) with the demo account and two cameras. */
    public static CloudStub startCloud() throws Exception {
        CloudStub stub = CloudStub.start();
        CloudStub.Account account = stub.addAccount(ACCOUNT, PASSWORD);
        account.addDevice(DID_1, "admin", "admin", "Front door");
        account.addDevice(DID_2, "admin", "admin", "Garden");
        return stub;
    }

    /** A fresh install: no preferences, no devices in memory. */
    public static void resetApp(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        FList.getInstance().clear();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the given one started, waiting for it up to timeoutMs. */
    public static Intent waitForStarted(final Activity activity, long timeoutMs) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return started[0];
    }

    /** The text of every shown TextView (buttons, edits, hints of empty edits) under view. */
    public static List<String> visibleText(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first TextView under view that shows text, or null. */
    public static View findText(View view, String text) {
        return findView(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under view (itself included) that matches, or null. */
    public static View findView(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View rootOf(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static View rootOf(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** Lays the view out at the given size if it has none, and draws it into a PNG file. */
    public static File screenshot(View view, File file) {
        try {
            int width = view.getWidth() > 0 ? view.getWidth() : 1080;
            int height = view.getHeight() > 0 ? view.getHeight() : 1920;
            if (view.getWidth() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                height = Math.max(1, view.getMeasuredHeight());
                view.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (Throwable e) {
            System.out.println("  (no screenshot: " + e + ")");
            return null;
        }
    }
}
