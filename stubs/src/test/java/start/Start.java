/*
 * The start: a short stand-in for the engine's side (the Unity game and the device), to run the
 * program by hand; it is no test. It starts the API server stand-in on 127.0.0.1, points the SDK at
 * it, opens com.sdk.HmlMainActivity under Robolectric and reads commands from stdin: the game's
 * calls (call), the user's part (screen, tap, type, back, rotate, shot), the answers of outside
 * apps (result) and of the sign-in stand-ins (fb-account, google-account, answer), then quit. It
 * brings the app's own activities to the front as Android would, and prints what reaches the game,
 * the activities, the outside intents, toasts and dialogs. The README's start command runs it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String HOST = "com.sdk.HmlMainActivity";
    private static final String BILLING = "com.android.billingclient.";
    private static final int CREATED = 0, RESUMED = 1, PAUSED = 2, STOPPED = 3;
    private static final Logger SERVER_LOG = Logger.getLogger("okhttp3.mockwebserver.MockWebServer");

    public static void main(String[] args) {
        List<Failure> failures = JUnitCore.runClasses(Start.class).getFailures();
        failures.forEach(f -> System.out.println(f.getTrace()));
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    /** An activity of the app: who started it for which request, and where it is in its lifecycle. */
    private static final class Entry {
        final ActivityController<Activity> c;
        final Entry starter;
        final int request;
        int state = CREATED;

        Entry(ActivityController<Activity> c, Entry starter, int request) {
            this.c = c;
            this.starter = starter;
            this.request = request;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Set<Dialog> dialogs = new HashSet<>();
    private Application app;
    private Object server, last, prev;
    private Entry outside, away;
    private Intent outsideIntent;
    private int toasts;
    private boolean land;

    @Test
    public void session() throws Exception {
        SERVER_LOG.setLevel(Level.WARNING);
        app = RuntimeEnvironment.getApplication();
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        server = Class.forName("server.ApiServer").getConstructor(String.class)
                .newInstance(meta == null ? "" : meta.getString("AppKey", ""));
        String url = (String) server.getClass().getMethod("start").invoke(server);
        Object config = Class.forName("com.zaldenia.sdk.common.http.HttpConfig").getField("HttpConfig").get(null);
        config.getClass().getMethod("setApiServerUrl", String.class).invoke(config, url);
        System.out.println("API server: " + url);
        // The battery temperature is a fixed 312 tenths of a degree Celsius (31.2 °C), broadcast
        // once here, whereas Android sends this sticky broadcast again whenever the battery's
        // state changes.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        open(new Intent(app, Class.forName(HOST)), Class.forName(HOST), null, -1);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                if (command(line.trim())) {
                    settle();
                }
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace(System.out);
            } catch (IllegalArgumentException | IndexOutOfBoundsException | ReflectiveOperationException e) {
                System.out.println("Error: " + e);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.getClass().getMethod("stop").invoke(server);
    }

    /** Runs one command line; true when the app may have work to do after it. */
    private boolean command(String line) throws Exception {
        List<String> w = new ArrayList<>();
        for (Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line); m.find(); ) {
            w.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        switch (w.isEmpty() || w.get(0).startsWith("#") ? "#" : w.get(0)) {
            case "call":
                call(w.subList(1, w.size()));
                return true;
            case "screen":
                Dialog d = frontDialog();
                System.out.println((d == null ? "Screen: " : "Dialog over ") + front().getClass().getName());
                print((d == null ? front().getWindow() : d.getWindow()).getDecorView(), 1);
                return false;
            case "tap":
                tap(find(w.get(1), w.size() > 2 ? Integer.parseInt(w.get(2)) : 1));
                return true;
            case "pull":
                View list = find(w.get(1), 1);
                float drag = 100 * list.getResources().getDisplayMetrics().density;
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 10 + drag, 0));
                }
                return true;
            case "type":
                String[] parts = line.split("\\s+", 3);
                ((TextView) find(w.get(1), 1)).setText(parts.length > 2 ? parts[2] : "");
                return true;
            case "back":
                if (away != null && stack.contains(away)) {
                    away.c.restart().resume().visible().topActivityResumed(true);
                    away.state = RESUMED;
                    away = null;
                    return true;
                }
                Dialog top = frontDialog();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (top != null) {
                        top.dispatchKeyEvent(key);
                    } else {
                        front().dispatchKeyEvent(key);
                    }
                }
                return true;
            case "result":
                result(w.get(1), w.size() > 2 ? new Intent().setData(Uri.parse(w.get(2))) : null);
                return true;
            case "rotate":
                land = !land;
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                for (Entry e : stack) {
                    e.c.configurationChange();
                    if (e.state == RESUMED) {
                        e.c.visible();
                    }
                }
                return true;
            case "shot":
                shot(w.get(1));
                return false;
            case "fb-account":
                Class.forName("com.facebook.FacebookScreen").getMethod("setAccount", String.class, String.class)
                        .invoke(null, w.get(1), w.get(2));
                return false;
            case "google-account":
                Class.forName("com.google.android.gms.auth.api.signin.SignInScreen")
                        .getMethod("setAccount", String.class, String.class).invoke(null, w.get(1), w.get(2));
                return false;
            case "answer":
                Class.forName("com.facebook.FacebookScreen").getMethod("setAnswer", String.class, String[].class)
                        .invoke(null, w.get(1), w.subList(2, w.size()).toArray(new String[0]));
                return false;
            case "#":
                return false;
            default:
                System.out.println("Commands: call, screen, tap, pull, type, back, result, rotate, shot, fb-account,"
                        + " google-account, answer, quit");
                return false;
        }
    }

    /** [host method | class[.static field] method | $var method] args, as C# calls Java. */
    private void call(List<String> w) throws Exception {
        Object target = null;
        Class<?> cls;
        int a = 2;
        if (w.get(0).startsWith("$")) {
            target = value(w.get(0));
            cls = target.getClass();
        } else if (w.get(0).contains(".")) {
            try {
                cls = Class.forName(w.get(0));
            } catch (ClassNotFoundException e) {
                int dot = w.get(0).lastIndexOf('.');
                target = Class.forName(w.get(0).substring(0, dot)).getField(w.get(0).substring(dot + 1)).get(null);
                cls = target.getClass();
            }
        } else {
            cls = Class.forName(HOST);
            a = 1;
        }
        List<String> args = w.subList(a, w.size());
        if (w.get(0).startsWith(BILLING) || billing(cls) || billing(target) || args.stream().anyMatch(s -> s.startsWith("$") && billing(value(s)))) {
            System.out.println("Refused: the billing stand-in answers unpaid; only a test's own call may give it a product, a purchase or a paid flow");
            return;
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(w.get(a - 1)) && m.getParameterCount() == args.size()
                    && (target != null || Modifier.isStatic(m.getModifiers())) && fits(m, args)) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
                m.setAccessible(true);
                Object result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    prev = last;
                    last = result;
                    System.out.println("= " + result);
                }
                return;
            }
        }
        System.out.println("No method " + w.get(a - 1) + " with " + args.size() + " arguments in " + cls.getName());
    }

    /** Whether a value is the billing stand-in's: one of its objects, its classes or their members. */
    private static boolean billing(Object o) {
        Class<?> c = o instanceof Class ? (Class<?>) o : o instanceof Member ? ((Member) o).getDeclaringClass() : o == null ? null : o.getClass();
        return c != null && c.getName().startsWith(BILLING);
    }

    /** Whether each argument can be given as its parameter: overloads such as add(int, Fragment) and add(Fragment, String) are told apart. */
    private boolean fits(Method m, List<String> args) {
        for (int i = 0; i < args.size(); i++) {
            Class<?> t = m.getParameterTypes()[i];
            Object v = args.get(i).startsWith("$") ? value(args.get(i)) : null;
            if (args.get(i).startsWith("$") ? v != null && !t.isInstance(v)
                    : !t.isPrimitive() && !t.isAssignableFrom(String.class) && !Number.class.isAssignableFrom(t) && t != Boolean.class) {
                return false;
            }
        }
        return true;
    }

    private Object convert(String s, Class<?> type) {
        if (s.startsWith("$")) {
            return value(s);
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(s);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(s);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(s);
        }
        return s;
    }

    private Object value(String name) {
        switch (name) {
            case "$activity": return front();
            case "$last": return last;
            case "$prev": return prev;
            case "$server": return server;
            default: throw new IllegalArgumentException("Unknown " + name + ": use $activity, $last, $prev or $server");
        }
    }

    private Activity front() {
        return stack.get(stack.size() - 1).c.get();
    }

    /** The dialog shown last over the front activity, if it still shows. */
    private Dialog frontDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == front()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String id(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text, the hint of an empty field, the checked state and whether it is disabled. */
    private static String text(View v) {
        String s = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            s = t.length() > 0 || v instanceof EditText ? "\"" + t.getText() + "\"" : null;
            if (t.length() == 0 && t.getHint() != null) {
                s = (s == null ? "" : s + " ") + "(hint \"" + t.getHint() + "\")";
            }
        }
        if (v instanceof Checkable) {
            s = (s == null ? "" : s + " ") + (((Checkable) v).isChecked() ? "[x]" : "[ ]");
        }
        return s != null && !v.isEnabled() ? s + " (disabled)" : s;
    }

    /** Each visible view with an id of the app or a text, indented under the printed views that hold it. */
    private void print(View v, int depth) {
        if (!shown(v)) {
            return;
        }
        String id = id(v), text = text(v);
        if (text != null || (id != null && !"android".equals(v.getResources().getResourcePackageName(v.getId())))) {
            System.out.println("  ".repeat(depth) + (id == null ? "" : id + " ") + (text == null ? "" : text));
            depth++;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i), depth);
        }
    }

    /** Visible, and not beside its parent's width, as a pager's other pages are. */
    private static boolean shown(View v) {
        View p = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v.getVisibility() == View.VISIBLE && (p == null || p.getWidth() == 0
                || (v.getRight() > p.getScrollX() && v.getLeft() < p.getScrollX() + p.getWidth()));
    }

    private static void collect(View v, List<View> views) {
        if (shown(v)) {
            views.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), views);
            }
        }
    }

    /** The n-th visible view with this id name, else with this text: in the front dialog, else the front activity. */
    private View find(String name, int n) {
        List<View> views = new ArrayList<>();
        if (frontDialog() != null) {
            collect(frontDialog().getWindow().getDecorView(), views);
        }
        collect(front().getWindow().getDecorView(), views);
        int left = n;
        for (View v : views) {
            if (name.equals(id(v)) && --left == 0) {
                return v;
            }
        }
        left = n;
        for (View v : views) {
            if (v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString()) && --left == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("No visible view " + name);
    }

    /** A touch goes to the view, else to the first clickable view or list item that holds it. */
    private static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The outside app that was started last for a result answers: ok, cancel or a number, with a uri. */
    private void result(String code, Intent data) {
        if (outside == null || !stack.contains(outside)) {
            System.out.println("No outside app waits to answer");
            return;
        }
        int resultCode = code.equals("ok") ? Activity.RESULT_OK
                : code.equals("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(code);
        if (data == null && resultCode == Activity.RESULT_OK && outsideIntent.filterEquals(
                ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent())) {
            Binder grant = new Binder(); // the system's grant of the screen capture
            grant.attachInterface(new IMediaProjection.Default(), IMediaProjection.Stub.DESCRIPTOR);
            data = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, grant);
        }
        // The result reaches onActivityResult with no pause or resume around it, whereas Android
        // delivers it to the caller just before that caller's onResume.
        shadowOf(outside.c.get()).receiveResult(outsideIntent, resultCode, data);
        outside = null;
    }

    /** Draws the front activity into a PNG, dimmed under the front dialog if one shows. */
    private void shot(String file) throws Exception {
        View root = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (frontDialog() != null) {
            View view = frontDialog().getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shot: " + file + " " + root.getWidth() + "x" + root.getHeight());
    }

    /**
     * Runs the main looper until the app is quiet (at most 10 s): the tasks that are due, the
     * server's replies while an Rx thread works, and 5 s of the app's delayed tasks, in 100 ms steps.
     */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000, quiet = System.currentTimeMillis();
        // The main looper's clock moves only through idleFor: 100 ms per quiet step, for at most
        // 50 steps. A task delayed about 5 s or more beyond the command therefore waits until
        // later commands advance the clock, unlike on a device, where it runs when its time comes.
        for (int steps = 0; System.currentTimeMillis() < end; Thread.sleep(10)) {
            main.idle();
            if (pump() || rxBusy()) {
                quiet = System.currentTimeMillis();
            } else if (steps++ < 50) {
                main.idleFor(Duration.ofMillis(100));
            } else if (System.currentTimeMillis() - quiet >= 300) {
                return;
            }
        }
    }

    private static boolean rxBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Rx") && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Opens started activities, runs started services, closes finished activities, and prints new toasts and dialogs; true if any. */
    @SuppressWarnings("unchecked")
    private boolean pump() {
        List<IntentForResult> started = new ArrayList<>();
        // Only the starts made by the front activity are seen. An activity started by a lower
        // activity or through the application context never opens here, though Android would open
        // it.
        for (IntentForResult s; !stack.isEmpty() && (s = shadowOf(front()).getNextStartedActivityForResult()) != null; ) {
            started.add(s);
        }
        Collections.reverse(started);
        boolean any = !started.isEmpty();
        for (IntentForResult s : started) {
            Entry from = stack.get(stack.size() - 1);
            ResolveInfo info = app.getPackageManager().resolveActivity(s.intent, 0);
            if (info != null && info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    && front().getClass().getName().equals(info.activityInfo.name)) {
                System.out.println("New intent -> " + s.intent.toUri(0));
                from.c.newIntent(s.intent);
            } else if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                try {
                    open(s.intent, Class.forName(info.activityInfo.name), from, s.requestCode);
                } catch (ClassNotFoundException e) {
                    System.out.println("No class " + info.activityInfo.name);
                }
            } else {
                System.out.println("Outside -> " + s.intent.toUri(0));
                // A caller that waits for an outside app's result stays resumed here, unlike on
                // Android, which pauses an activity once another one comes in front of it. Only a
                // start without a request code pauses and stops the caller.
                if (s.requestCode >= 0) {
                    outside = from;
                    outsideIntent = s.intent;
                } else if (from.state == RESUMED) {
                    from.c.pause().stop();
                    from.state = STOPPED;
                    away = from;
                }
            }
        }
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; any = true) {
            System.out.println("Service -> " + s.getComponent().getClassName());
            try {
                // Each service is built anew and given flags 0 and start id 1, whereas Android
                // reuses a running service and counts its start ids up. This code never stops or
                // destroys the services it builds.
                Robolectric.buildService((Class<Service>) Class.forName(s.getComponent().getClassName()), s).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("No class " + s.getComponent().getClassName());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).c.get().isFinishing()) {
                finish(i);
                any = true;
            }
        }
        for (List<Toast> shown = shadowOf(app).getShownToasts(); toasts < shown.size(); toasts++, any = true) {
            Toast t = shown.get(toasts);
            String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            System.out.println("Toast: " + (text != null || t.getView() == null ? text : texts(t.getView())));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (dialogs.add(d)) {
                System.out.println("Dialog: " + texts(d.getWindow().getDecorView()));
                any = true;
            }
        }
        return any;
    }

    /** The first two texts shown in a window: a dialog's title and message. */
    private static String texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).length() > 0 && texts.size() < 2) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return String.join(" / ", texts);
    }

    /** Brings an activity of the app to the front: the one below pauses, and stops once it shows. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, Class<?> cls, Entry from, int request) {
        System.out.println("Activity -> " + cls.getName());
        if (from != null && from.state == RESUMED) {
            from.c.pause();
            from.state = PAUSED;
        }
        Entry e = new Entry(Robolectric.buildActivity((Class<Activity>) cls, intent), from, request);
        stack.add(e);
        if (e.c.create().get().isFinishing()) {
            return;
        }
        e.c.start().postCreate(null).resume().visible().topActivityResumed(true);
        e.state = RESUMED;
        if (from != null && from.state == PAUSED) {
            from.c.stop();
            from.state = STOPPED;
        }
    }

    /** Takes a finished activity off the stack, hands its result to its starter and resumes the one below. */
    private void finish(int i) {
        Entry e = stack.remove(i);
        Activity a = e.c.get();
        System.out.println("Finished: " + a.getClass().getName());
        if (e.state == RESUMED) {
            e.c.pause();
        }
        if (e.request >= 0 && stack.contains(e.starter)) {
            // The starter may still be stopped when it gets its result, since the restart and
            // resume come below. Android calls onActivityResult after onStart and just before
            // onResume.
            shadowOf(e.starter.c.get()).callOnActivityResult(e.request, shadowOf(a).getResultCode(),
                    shadowOf(a).getResultIntent());
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (i == stack.size() && top != null && (top.state == PAUSED || top.state == STOPPED)) {
            if (top.state == STOPPED) {
                top.c.restart();
            }
            top.c.resume().visible().topActivityResumed(true);
            top.state = RESUMED;
        }
        if (e.state == RESUMED || e.state == PAUSED) {
            e.c.stop();
        }
        e.c.destroy();
    }
}
