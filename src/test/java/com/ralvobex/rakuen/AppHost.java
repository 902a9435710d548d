package com.ralvobex.rakuen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import server.AppServer;

/**
 * The device around the app under Robolectric: starts the server stand-in, points the app at it,
 * launches the manifest's launcher activity and plays the screen, touch, system prompts and
 * sensors. run() takes one command of the start (see README) and returns the screen as text once
 * the app has settled.
 */
public class AppHost {
    /**
     * Authority of the Files provider; pick builds its content URIs with it, so they resolve to
     * that provider.
     */
    private static final String FILES = "host.files";
    /**
     * Intents with this action count as permission prompts: follow captures them, and allow/deny
     * answer them with NAMES and a results array.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The server stand-in the app talks to; tests may set its knobs. */
    public final AppServer server;
    /**
     * Controllers of the live activities, bottom first; the last one is top(), which commands,
     * dialog lookup and screen all work on.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Notes about intents meant for other apps that follow saw during the current command;
     * run(line) clears it, so screen shows only this command's notes.
     */
    private final List<String> outside = new ArrayList<>();
    /**
     * Pending permission or picker request, null when none; promptActivity is the activity that
     * was on top when it was captured and that gets the reply.
     */
    private ShadowActivity.IntentForResult prompt;
    private Activity promptActivity;

    public AppHost() throws Exception {
        this(server -> { });
    }

    /** before sets up the server's state before the app starts. */
    public AppHost(Consumer<AppServer> before) throws Exception {
        // The chosen port is read back through port() below, so the properties carry whatever
        // start picked.
        server = AppServer.start(0);
        // Runs before the launch so the first screen already sees the server state it sets.
        before.accept(server);
        System.setProperty("rakuen.scheme", "http");
        System.setProperty("rakuen.host", "127.0.0.1:" + server.port());
        // The field is static, so resetting it here keeps one host's geocode answer from leaking
        // into the next host in the same JVM.
        Places.answer = new ArrayList<>();
        // Every device has an id of its own; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0b7c9d2f4e63");
        // From now on, content URIs under FILES reach a Files instance, which serves whatever pick
        // put in Files.names.
        Robolectric.setupContentProvider(Files.class, FILES);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The constructor returns only once the first screen has settled.
        settle();
    }

    public void close() {
        server.stop();
    }

    /** The README's sign-up by hand on a new device (東京都, its first city), ending in MainActivity. */
    public static final String[] SIGN_UP = {"tap btnMale", "type nicknameText たろう", "type ageText 25",
            "tap addressText", "deny", "dialog item 12", "dialog positive", "dialog item 0", "dialog positive",
            "tap checkBox", "tap btnSignUp"};

    /** Runs the command lines in turn and returns the last screen. */
    public String run(String... lines) throws Exception {
        // Stays null when no lines are given.
        String screen = null;
        for (String line : lines) screen = run(line);
        return screen;
    }

    /** Executes one command line, lets the app settle and returns the screen. */
    public String run(String line) throws Exception {
        outside.clear();
        // cmd is the first word and rest is the trimmed remainder; "type nicknameText たろう" gives
        // cmd "type", rest "nicknameText たろう" and a = ["nicknameText", "たろう"]. A blank line gives
        // an empty cmd, which ends in the unknown-command error.
        String cmd = line.trim().split("\\s+")[0], rest = line.trim().substring(cmd.length()).trim();
        String[] a = rest.split("\\s+");
        switch (cmd) {
            case "tap":
                // The whole rest is the name, so a tap can name a text that contains spaces.
                View v = find(rest);
                // performClick runs the listener even on a disabled view, so this check is what
                // stops a tap that a user could not make.
                if (!v.isEnabled()) throw new IllegalStateException(rest + " is disabled");
                v.performClick();
                break;
            case "type":
                ((EditText) find(a[0])).setText(rest.substring(a[0].length()).trim());
                break;
            case "item": case "longitem":
                item((AdapterView<?>) find(a[0]), Integer.parseInt(a[1]), cmd.equals("longitem"));
                break;
            case "scroll":
                ((AdapterView<?>) find(a[0])).setSelection(Integer.parseInt(a[1]));
                break;
            case "dialog":
                AlertDialog d = (AlertDialog) dialog(true);
                if (a[0].equals("item")) item(d.getListView(), Integer.parseInt(a[1]), false);
                else d.getButton(a[0].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                        : a[0].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
                break;
            case "date":
                DatePickerDialog p = (DatePickerDialog) dialog(true);
                // The command takes a 1-based month and DatePicker a 0-based one: "date 1999 4 1"
                // becomes updateDate(1999, 3, 1).
                p.updateDate(Integer.parseInt(a[0]), Integer.parseInt(a[1]) - 1, Integer.parseInt(a[2]));
                p.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            case "allow": case "deny":
                // prompt throws unless the pending prompt is a permission request.
                String[] names = prompt(PERMISSIONS).getStringArrayExtra(NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, cmd.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // Updates the app's permission state too, so permission checks made after the
                // reply agree with the results it delivers.
                if (cmd.equals("allow")) shadowOf(app).grantPermissions(names);
                else shadowOf(app).denyPermissions(names);
                reply(Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                break;
            case "pick":
                // A relative path is resolved against the working directory.
                File f = new File(rest);
                if (!f.isFile()) throw new FileNotFoundException(rest);
                // Checks that a picker is pending before anything is registered.
                prompt(Intent.ACTION_OPEN_DOCUMENT);
                // Keyed by bare file name: picking a second file with the same name from another
                // folder replaces the first.
                Files.names.put(f.getName(), f);
                // Uri.encode keeps spaces and non-ASCII in a single path segment, and
                // getLastPathSegment in Files decodes it back to the key.
                reply(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + FILES + "/" + Uri.encode(f.getName()))));
                break;
            case "link":
                WebView w = (WebView) find(a[0]);
                // The page's WebViewClient gets the first say, as it would for a tapped link; the
                // URL is loaded only if the client does not take it.
                if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, a[1])) w.loadUrl(a[1]);
                break;
            case "location":
                locate(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
                break;
            case "geocode":
                // Expects four "|"-separated fields: country code, country name, admin area,
                // locality. The -1 keeps empty trailing fields, so "JP|日本|東京都|" sets an empty
                // locality.
                String[] g = rest.split("\\|", -1);
                Address ad = new Address(Locale.JAPAN);
                ad.setCountryCode(g[0]);
                ad.setCountryName(g[1]);
                ad.setAdminArea(g[2]);
                ad.setLocality(g[3]);
                // Replaces the answer for every later lookup until the next geocode command.
                Places.answer = List.of(ad);
                break;
            case "push":
                Map<String, String> data = new LinkedHashMap<>();
                // Each value runs lazily up to the next "word=" or the end, so values may hold
                // spaces: "type=msg body=hello there" gives {type=msg, body=hello there}.
                Matcher m = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(rest);
                while (m.find()) data.put(m.group(1), m.group(2));
                // The message goes straight to a freshly set-up service instance, with no delivery
                // through the system.
                Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
                break;
            case "notification":
                NotificationManager nm = app.getSystemService(NotificationManager.class);
                StatusBarNotification[] all = nm.getActiveNotifications();
                if (all.length == 0) throw new IllegalStateException("no notification");
                // Acts on the last entry of the active notifications array.
                Notification n = all[all.length - 1].getNotification();
                // Does what the system does when an auto-cancel notification is tapped.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(all[all.length - 1].getTag(), all[all.length - 1].getId());
                // launch needs an explicit component, so the content intent has to name a class of
                // this app.
                launch(shadowOf(n.contentIntent).getSavedIntent());
                break;
            case "back":
                // Order matters: a pending prompt is cancelled first, then the top dialog gets
                // back, and only then the activity.
                if (prompt != null) reply(Activity.RESULT_CANCELED, null);
                else if (dialog(false) != null) dialog(false).onBackPressed();
                else top().onBackPressed();
                break;
            case "shot":
                shot(rest);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + cmd);
        }
        settle();
        return screen();
    }

    /** Runs the main looper until the screen has stayed the same for a while (at most 10 s). */
    public void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quiet = start;
        String last = null;
        while (System.currentTimeMillis() - start < 10000) {
            // Advances the paused main looper's clock by 10 ms and runs what falls due, so delayed
            // posts move forward too.
            looper.idleFor(Duration.ofMillis(10));
            // Follows started intents at every step, so a new activity is on the stack before the
            // screen is read.
            follow();
            String now = screen();
            // A loading dialog still up means the app is busy (e.g. a lookup before its first call).
            if (!now.equals(last) || !looper.isIdle() || calling() || loading() || dialog(false) instanceof CustomProgressDialog) {
                last = now;
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 400) {
                // Returns after 400 ms of real time with an identical screen; after 10 s it
                // returns anyway, with no error.
                return;
            }
            // Real sleeping gives the network and image threads time to post their results back.
            Thread.sleep(10);
        }
    }

    /** Whether a server call of the app is still under way (its reply comes back on the main looper). */
    private boolean calling() throws Exception {
        // getApi returns a Retrofit proxy whose invocation handler is an inner class, and its
        // this$0 field points at the owning Retrofit.
        Object handler = Proxy.getInvocationHandler(((AppController) app).getApi());
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        // Counts the calls the OkHttp dispatcher is running; this works only while the call
        // factory is an OkHttpClient.
        return ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher().runningCallsCount() > 0;
    }

    /** Whether Picasso is still loading an image into a view (it delivers on the main looper). */
    private boolean loading() throws Exception {
        Field actions = Picasso.class.getDeclaredField("targetToAction");
        actions.setAccessible(true);
        // targetToAction holds the pending image requests of the shared Picasso instance.
        return !((Map<?, ?>) actions.get(Picasso.with(app))).isEmpty();
    }

    /** Opens the activities the app started and drops the top one once it finished. */
    private void follow() throws Exception {
        ShadowActivity.IntentForResult r;
        // Loops until every start recorded since the last step has been handled.
        while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) {
            // Each start is also kept in the plain started-activities queue; draining it keeps the
            // two queues in step.
            shadowOf(app).getNextStartedActivity();
            Intent i = r.intent;
            // Only explicit intents into this package become activities here.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(i);
            } else if (Intent.ACTION_OPEN_DOCUMENT.equals(i.getAction()) || PERMISSIONS.equals(i.getAction())) {
                // A second prompt before any reply replaces the first.
                prompt = r;
                promptActivity = top();
            } else {
                outside.add("opened outside the app: " + i.getAction() + " " + i.getData());
            }
        }
        // At most one activity is popped per call: the finished top goes through pause, stop and
        // destroy, and the one below restarts as it would after back.
        if (top() != null && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Starts an activity as the system would: the one below pauses, stops, and goes if finished or cleared. */
    private void launch(Intent i) throws Exception {
        // Needs an explicit component; an implicit intent fails here.
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        // Activities at index from and above are destroyed after the new one is set up; by default
        // from is the stack size, so none are.
        int from = stack.size(), flags = i.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) from = 0;
        // The loop runs upward, so the highest match wins: launching Main into [Main, A, Main, B]
        // with CLEAR_TOP gives from = 2, leaving [Main, A] plus the new Main.
        for (int k = 0; (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && k < stack.size(); k++) {
            if (stack.get(k).get().getClass() == c) from = k;
        }
        // A copy, because the loop below removes entries from stack while it walks them.
        List<ActivityController<? extends Activity>> old = new ArrayList<>(stack);
        // Keeps the platform's order: the old top pauses, the new one is created and resumed, and
        // only then does the old top stop.
        if (!old.isEmpty()) old.get(old.size() - 1).pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(c, i).setup();
        for (int k = old.size() - 1; k >= 0; k--) {
            // Only the previous top still needs stop; the ones below it were stopped when they
            // were covered.
            if (k == old.size() - 1) old.get(k).stop();
            // destroy returns its controller, which is then removed from the stack; finished
            // activities below the top go as well.
            if (k >= from || old.get(k).get().isFinishing()) stack.remove(old.get(k).destroy());
        }
        stack.add(next);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The open dialog on top of the current activity, if any. */
    private Dialog dialog(boolean needed) {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs whose context unwraps to the top activity count, so dialogs of
            // covered activities are ignored.
            if (d.isShowing() && owner(d.getContext()) == top()) open.add(d);
        }
        if (open.isEmpty() && needed) throw new IllegalStateException("no dialog");
        // Takes the last shown dialog as the one on top.
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The intent of the pending system prompt (permission request or document picker) of that action. */
    private Intent prompt(String action) {
        if (prompt == null || !prompt.intent.getAction().equals(action)) throw new IllegalStateException("no " + action);
        return prompt.intent;
    }

    /** Answers the pending system prompt the way the system hands its result to the activity. */
    private void reply(int result, Intent data) {
        Intent asked = prompt.intent;
        // Cleared before delivery, so a new request started from the result handler can be
        // captured by follow.
        prompt = null;
        shadowOf(promptActivity).receiveResult(asked, result, data);
    }

    private void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix goes to both providers, so a listener on either one receives it.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            // Stamped with the current clock values, so checks on the age of the fix see it as
            // fresh.
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    private void shot(String file) throws Exception {
        View v = top().getWindow().getDecorView();
        // Assumes the decor view has been laid out, since the bitmap takes its size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        Dialog d = dialog(false);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            // Dims the screen and centres the dialog: a 1080×1920 screen with an 800×600 dialog
            // draws it at (140, 660).
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The visible view named by id entry name (else by exact text), in the open dialog if there is one. */
    private View find(String name) {
        Dialog d = dialog(false);
        // With a dialog open, only the dialog is searched.
        View root = d != null ? d.getWindow().getDecorView() : top().findViewById(android.R.id.content);
        View v = find(root, name, false);
        // The whole tree is searched by id first, so an id match anywhere beats a text match.
        if (v == null) v = find(root, name, true);
        if (v == null) throw new IllegalArgumentException("no view " + name);
        return v;
    }

    private View find(View v, String name, boolean byText) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byText ? v instanceof TextView && name.equals(((TextView) v).getText().toString()) : name.equals(idName(v))) return v;
        // Starts at firstShown, so children covered by a later full-size child are not found.
        for (int i = firstShown(v); v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), name, byText);
            if (f != null) return f;
        }
        return null;
    }

    private static void item(AdapterView<?> list, int row, boolean longClick) {
        // Children are indexed from the first visible row: with row 5 first on screen, row 7 is
        // child 2.
        View v = list.getChildAt(row - list.getFirstVisiblePosition());
        // A row that is off screen gets a fresh, unattached view from the adapter.
        if (v == null) v = list.getAdapter().getView(row, null, list);
        long id = list.getAdapter().getItemId(row);
        if (!longClick) list.performItemClick(v, row, id);
        else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, v, row, id);
        else throw new IllegalStateException("no long click on " + idName(list));
    }

    /** The screen as text: activity and top fragment, visible views, dialog, prompts, notifications. */
    public String screen() {
        Activity a = top();
        StringBuilder sb = new StringBuilder();
        if (a == null) {
            sb.append("== (no activity)\n");
        } else {
            // The fragment shown is whichever one holds R.id.container.
            Fragment f = a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container) : null;
            sb.append("== ").append(a.getClass().getSimpleName()).append(f == null ? "" : " / " + f.getClass().getSimpleName()).append('\n');
            walk(a.findViewById(android.R.id.content), "", sb);
            // Lists every showing dialog of the top activity, not only the topmost one that
            // dialog() picks.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (!d.isShowing() || owner(d.getContext()) != a) continue;
                sb.append("dialog ").append(d.getClass().getSimpleName()).append('\n');
                walk(d.getWindow().getDecorView(), "  ", sb);
            }
        }
        if (prompt != null && prompt.intent.getAction().equals(PERMISSIONS)) {
            sb.append("permission request: ").append(String.join(" ", prompt.intent.getStringArrayExtra(NAMES))).append(" (allow/deny)\n");
        } else if (prompt != null) {
            String[] types = prompt.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
            // Lists the picker's MIME types when the intent carries EXTRA_MIME_TYPES, and its
            // single type otherwise.
            sb.append("document picker: ").append(types == null ? prompt.intent.getType() : String.join(" ", types)).append(" (pick <file>)\n");
        }
        for (String o : outside) sb.append(o).append('\n');
        for (StatusBarNotification s : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Bundle e = s.getNotification().extras;
            // An empty title or text falls back to "", and trim drops the gap that leaves.
            sb.append(("notification: " + e.getCharSequence(Notification.EXTRA_TITLE, "") + " " + e.getCharSequence(Notification.EXTRA_TEXT, "")).trim()).append('\n');
        }
        return sb.toString();
    }

    private void walk(View v, String indent, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        String line = describe(v);
        // A view without a line adds no indent, so its children appear at its own level.
        if (line != null) {
            sb.append(indent).append(line).append('\n');
            indent += "  ";
        }
        // WebView and DatePicker children are not walked, since describe already puts their state
        // on one line.
        if (!(v instanceof ViewGroup) || v instanceof WebView || v instanceof DatePicker) return;
        ViewGroup g = (ViewGroup) v;
        for (int i = firstShown(g); i < g.getChildCount(); i++) {
            // Adapter children are headed by their adapter position, which is first visible
            // position plus child index.
            if (g instanceof AdapterView) sb.append(indent).append("row ").append(((AdapterView<?>) g).getFirstVisiblePosition() + i).append('\n');
            walk(g.getChildAt(i), g instanceof AdapterView ? indent + "  " : indent, sb);
        }
    }

    /** Children before the last one that fills the group and is opaque or clickable are hidden under it. */
    private static int firstShown(View v) {
        // Scans down from the last child and stops at the first one that covers the group; if none
        // does, k reaches 0 and every child is shown.
        int k = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : 0;
        for (View c; k > 0; k--) {
            c = ((ViewGroup) v).getChildAt(k);
            // A group with zero width (not laid out) never counts as covered.
            if (v.getWidth() > 0 && c.getVisibility() == View.VISIBLE && c.getWidth() >= v.getWidth()
                    && c.getHeight() >= v.getHeight() && (c.isOpaque() || c.isClickable())) break;
        }
        return Math.max(k, 0);
    }

    private String describe(View v) {
        String id = idName(v), what;
        if (v instanceof WebView) {
            what = "url=" + shadowOf((WebView) v).getLastLoadedUrl();
        } else if (v instanceof DatePicker) {
            DatePicker d = (DatePicker) v;
            what = d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDayOfMonth();
        } else if (v instanceof AdapterView) {
            what = "rows=" + ((AdapterView<?>) v).getCount();
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A TextView with no id and no text is left out entirely.
            if (id == null && t.length() == 0) return null;
            // Newlines are escaped so each view stays on one line of the screen.
            what = t.length() == 0 && t.getHint() != null ? "hint \"" + t.getHint() + "\"" : "\"" + t.getText().toString().replace("\n", "\\n") + "\"";
        } else if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            // Resolves the drawable's source resource, so an image from a resource is named by its
            // entry name.
            int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            what = d == null ? "[no image]" : res > 0 ? "[image " + v.getResources().getResourceEntryName(res) + "]" : "[image]";
        } else if (id != null && v.getResources().getResourcePackageName(v.getId()).equals(app.getPackageName())) {
            what = "";
        } else {
            return null;
        }
        if (v instanceof Checkable) what = (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + what;
        if (!v.isEnabled()) what += " (disabled)";
        // A checked AppCompatCheckBox with id checkBox and text "同意" comes out as: checkBox
        // CheckBox [x] "同意".
        return ((id == null ? "" : id + " ") + v.getClass().getSimpleName().replace("AppCompat", "") + " " + what).trim();
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** What the platform Geocoder answers for any place: set by the geocode command (none at first). */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static so the geocode command can set it; a copy is returned, so changes the app makes
         * to the list leave it intact.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(answer);
        }
    }

    /** Serves the files handed to the document picker: name, size, type from the extension, content. */
    public static class Files extends ContentProvider {
        /**
         * Static, filled by pick and read by the provider instance the system creates.
         */
        static final Map<String, File> names = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Guessed from the name alone: "photo.png" gives "image/png", and an unknown extension
            // gives null.
            return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // Only names that pick has put in names can be queried.
            c.addRow(new Object[] {uri.getLastPathSegment(), names.get(uri.getLastPathSegment()).length()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always opened read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(names.get(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
