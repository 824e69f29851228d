package com.velleno.rasa.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velleno.cloudstub.CloudStub;
import com.velleno.rasa.R;
import com.velleno.rasa.view.ButtomTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The start command: runs the app in Robolectric as Android would start it from the launcher
 * (MyApplication, then the manifest's launcher activity, then each activity the app starts),
 * with the cloud stand-in running and holding the demo account. It accepts the privacy dialog,
 * signs in, opens every tab of the main screen, and for each screen prints its visible text and
 * saves a screenshot under target/start-screens/ (the -Dbuild.dir folder when given).
 *
 *   mvn -B test -Dtest=StartApp [-Dstart.account=... -Dstart.password=...]
 *
 * Its name does not end in "Test", so the normal test run does not pick it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File outDir = new File(System.getProperty("build.dir", "target"), "start-screens");
    private int screenNo = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTestSupport.resetApp(app);
        CloudStub stub = StartTestSupport.startCloud();
        System.out.println("Cloud stand-in at " + stub.root() + ", account " + StartTestSupport.ACCOUNT
                + " / " + StartTestSupport.PASSWORD);
        try {
            run(app);
        } finally {
            stub.stop();
        }
    }

    private void run(Application app) throws Exception {
        // 1. the launcher activity, found in the manifest as Android's launcher finds it
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        launch.setClassName(app, launcher.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        show(splash);

        // 2. the privacy dialog (first start): show it and press OK
        Dialog privacy = ShadowDialog.getLatestDialog();
        Activity current = splash;
        if (privacy != null && privacy.isShowing()) {
            show("privacy dialog", StartTestSupport.rootOf(privacy));
            View ok = privacy.findViewById(R.id.dialog_ok);
            ok.performClick();
            settle();
        }

        // 3. each activity the app starts next; the sign-in screen gets the demo account
        for (int hops = 0; hops < 5; hops++) {
            Intent next = StartTestSupport.waitForStarted(current, 15000);
            if (next == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            settle();
            show(current);
            EditText account = current.findViewById(R.id.login_account);
            if (account != null) {
                account.setText(System.getProperty("start.account", StartTestSupport.ACCOUNT));
                ((EditText) current.findViewById(R.id.login_password))
                        .setText(System.getProperty("start.password", StartTestSupport.PASSWORD));
                current.findViewById(R.id.login_button).performClick();
                System.out.println("  -> sign in as " + account.getText());
            }
            if (current.findViewById(R.id.main_tabs) != null) {
                showTabs(current);
                return;
            }
        }
        throw new AssertionError("the main screen was not reached");
    }

    /** Taps each of the five tabs and shows the screen it opens. */
    private void showTabs(Activity main) {
        ButtomTabLayout tabs = main.findViewById(R.id.main_tabs);
        View root = StartTestSupport.rootOf(main);
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        tabs.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tabs.getHeight() > 0 ? tabs.getHeight() : 150, View.MeasureSpec.EXACTLY));
        int count = tabs.getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = ((ViewGroup) tabs).getChildAt(i);
            tab.performClick();
            settle();
            // The dialog a tab may open (none expected) is shown too.
            show(main.getClass().getSimpleName() + " tab " + (i + 1) + " (" + tab.getTag() + ")", root);
        }
    }

    private void settle() {
        StartTestSupport.waitFor(() -> false, 500);
    }

    private void show(Activity activity) {
        show(activity.getClass().getSimpleName(), StartTestSupport.rootOf(activity));
    }

    private void show(String name, View root) {
        screenNo++;
        System.out.println();
        System.out.println("=== Screen " + screenNo + ": " + name + " ===");
        for (String text : StartTestSupport.visibleText(root)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File file = StartTestSupport.screenshot(root, new File(outDir,
                String.format("%02d-%s.png", screenNo, name.replaceAll("[^A-Za-z0-9_-]+", "_"))));
        if (file != null) {
            System.out.println("  screenshot: " + file.getPath());
        }
    }
}
