/*
 * Runs activities under Robolectric and reads what they show. start loads the activity class named
 * by an intent's explicit component, takes it through setup and drains the main looper. next idles
 * the looper for a bounded time and takes the next started-activity intent from the application's
 * shadow, starting it if it names a component, and follow repeats next until nothing more is
 * started. texts walks a view tree and collects text, and savePng renders the window's decor view
 * into a PNG.
 */
package cn.m15.gotransfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as Android would under Robolectric: starts the launcher activity of the
 * manifest, lets the main looper run, and follows each activity that the current one starts.
 */
public final class Screens {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Screens() {
    }

    /** Starts the launcher activity and follows started activities until none is left. */
    public static Activity launch() {
        // getLaunchIntentForPackage resolves the activity the manifest marks as MAIN and LAUNCHER;
        // it returns null when there is none, and start then fails on getComponent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(launcher));
    }

    /**
     * The intent must name a component: an unknown class name becomes an AssertionError, and a
     * class that is not an Activity makes asSubclass throw ClassCastException. setup() runs
     * create, start, postCreate, resume and visible, and the looper is then idled so work posted
     * during those callbacks has run before the caller inspects the screen.
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            Activity activity = controller.setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the looper for up to 5 s and opens each activity that is started, the last one returned. */
    public static Activity follow(Activity current) {
        // Each step idles for up to 5 s, so follow returns only after an idle window in which
        // nothing new was started; the argument comes back unchanged when nothing follows it.
        for (Activity next = next(); next != null; next = next()) {
            current = next;
        }
        return current;
    }

    /** Runs the looper for up to 5 s; opens and returns the activity started meanwhile, or null. */
    public static Activity next() {
        // The timed idle lets delayed posts, such as a timer that opens the next screen, fire.
        // getNextStartedActivity removes the intent it returns, so each started activity is taken
        // only once.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent without a component ends the chain as if nothing had been started.
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** The texts of the visible TextViews (buttons included) in the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews in a view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Pre-order walk: a TextView's own text comes before any children, null or empty texts are
     * dropped, and a parent that is not VISIBLE hides its whole subtree, even VISIBLE children.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has width or height 0, and createBitmap rejects zero sizes, so
        // each side is at least one pixel.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Missing directories are created first; the file needs a parent directory, because
        // getParentFile() is null for a bare name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
