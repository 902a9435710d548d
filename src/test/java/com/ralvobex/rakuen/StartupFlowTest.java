/*
 * Drives the app's start through AppHost and checks the screen text and the "rakuen" shared
 * preferences after each step. AppHost takes command lines such as "tap", "type", "dialog
 * positive", "allow", "location" and "geocode", and it runs the test server in host.server. Each
 * test builds its own host and can pass a lambda that sets up the server, or stored data, first.
 * The screen is read through screen() or the text that run returns, whose first line names the
 * activity and fragment shown. call() reads the server's tab-separated answers directly so that
 * results can be checked outside the UI.
 */
package com.ralvobex.rakuen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import server.AppServer;

/** The device check, sign-up and login jobs of the start, driven through the host. */
@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {
    /**
     * One application context serves the preference reads and writes, the system LocationManager,
     * and the cast to AppController in accountTakeOverFromSignUp.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @After
    public void close() {
        // The host stays null when a test fails inside the AppHost constructor, and skipping close
        // then keeps that failure from being hidden by a NullPointerException.
        if (host != null) host.close();
    }

    private String run(String... lines) throws Exception {
        return host.run(lines);
    }

    private String pref(String key) {
        return ClientUtils.getSharedString(app, "rakuen", key);
    }

    /** A stored user, as a device keeps it between starts. */
    private void stored(String uid) {
        // The tests call this from the lambda they give to AppHost, before any screen is checked.
        ClientUtils.putSharedString(app, "rakuen", "UID", uid);
        ClientUtils.putSharedInt(app, "rakuen", "REGIST_CD", 2);
    }

    private static String call(AppServer server, String path) {
        // This is a plain GET on the loopback address at the server's port, and the whole body is
        // read as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException is wrapped so that callers, including the lambda in
            // returningDeviceLogsIn, need no throws clause, and any I/O error still fails the
            // test.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void newDeviceChainEndsOnSignUp() throws Exception {
        host = new AppHost();
        assertTrue(host.screen().startsWith("== StartupActivity / RegistFragment\n"));
        assertFalse(host.screen().contains("dialog"));
        // A UID exists before anyone taps sign-up, so the start chain has already stored one for
        // the new device.
        assertFalse(pref("UID").isEmpty());
    }

    @Test
    public void requiredUpdateBlocksTheStart() throws Exception {
        host = new AppHost(server -> server.updateMessage = "更新してください");
        assertTrue(host.screen().startsWith("== StartupActivity / StartupCheckFragment\n"));
        assertTrue(host.screen().contains("message TextView \"更新してください\""));
        // The store page opens outside the app, while the check screen stays and no UID is stored.
        assertTrue(run("dialog positive").contains("opened outside the app: android.intent.action.VIEW market://details?id=com.ralvobex.rakuen"));
        assertTrue(host.screen().startsWith("== StartupActivity / StartupCheckFragment\n"));
        assertEquals("", pref("UID"));
    }

    @Test
    public void divertedDeviceGetsTheUserList() throws Exception {
        host = new AppHost(server -> server.inspectCode = 3);
        assertTrue(host.screen().startsWith("== StartupActivity / RegistUserListFragment\n"));
        assertTrue(host.screen().contains("text1 TextView \"さくら\""));
    }

    @Test
    public void signUpByHand() throws Exception {
        host = new AppHost();
        // With an empty form, all four messages come in one dialog, joined by newlines.
        assertTrue(run("tap btnSignUp").contains("message TextView \"ニックネームを入力してください。\\n年齢を入力してください。\\n"
                + "住所を選択してください。\\n利用規約に同意してください。\""));
        // Permission is denied at the address field, so the address comes from the picker dialogs;
        // the next line checks the result.
        String screen = run("dialog positive", "tap btnFemale", "type nicknameText はなこ", "type ageText 30",
                "tap addressText", "deny", "dialog positive", "dialog item 2", "dialog positive", "tap btnSignUp");
        assertTrue(screen.contains("addressText TextView \"日本, 東京都, 港区\""));
        // Only the terms message remains, because every other field is now filled.
        assertTrue(screen.contains("message TextView \"利用規約に同意してください。\"\n"));
        assertTrue(run("dialog positive", "tap checkBox", "tap btnSignUp").startsWith("== MainActivity / RegistProfileFragment\n"));
        screen = run("dialog positive", "tap btnClose");
        assertTrue(screen, screen.contains("nicknameText EditText \"はなこ\"") && screen.contains("addressText TextView \"日本, 東京都, 港区\""));
        // The server finds the new user by ONETIME_KEY, and the fields after SUCCESS are the
        // nickname, 1 and the address typed above.
        assertTrue(call(host.server, "users/getLoginUserData?id=" + pref("ONETIME_KEY")).startsWith("SUCCESS\tはなこ\t1\t日本, 東京都, 港区\t"));
    }

    @Test
    public void addressFromDeviceLocation() throws Exception {
        host = new AppHost();
        // The fix and the geocode answer are fed in before the tap, so the map opens on them once
        // permission is allowed.
        String screen = run("location 48.8566 2.3522", "geocode FR|フランス|イル＝ド＝フランス|パリ", "tap addressText", "allow");
        assertTrue(screen.startsWith("== StartupActivity / RegistMapFragment\n"));
        // Outside Japan: the picker, with no loading dialog left behind it.
        screen = run("tap btnOk");
        assertTrue(screen.contains("\"都道府県を選択\"") && !screen.contains("CustomProgressDialog"));
        // Cancel keeps no unchecked address: sign-up still asks for one.
        assertTrue(run("dialog negative", "tap btnSignUp").contains("住所を選択してください。"));
        // With a Japanese geocode, OK fills the address straight away, without the picker.
        screen = run("dialog positive", "location 35.6895 139.6917", "geocode JP|日本|東京都|新宿区", "tap addressText", "tap btnOk");
        assertTrue(screen.contains("addressText TextView \"日本, 東京都, 新宿区\""));
        run("type nicknameText たろう", "type ageText 25", "tap checkBox", "tap btnSignUp");
        // Sign-up stores the fix's coordinates as text.
        assertEquals("35.6895", pref("PROFILE_LATITUDE"));
        assertEquals("139.6917", pref("PROFILE_LONGITUDE"));
    }

    @Test
    public void lostLocationOpensThePickerAndNoLaterMap() throws Exception {
        host = new AppHost();
        LocationManager lm = app.getSystemService(LocationManager.class);
        // GPS is on when permission is allowed and is turned off after, together with the network
        // provider, so location is lost while updates are running.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        run("tap addressText", "allow");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Lets the callbacks queued by the provider changes run before the screen is read.
        host.settle();
        assertTrue(host.screen().contains("\"都道府県を選択\""));
        String screen = run("location 35.6895 139.6917");
        // A fix arriving after the picker opened must not bring the map back.
        assertTrue(screen, screen.startsWith("== StartupActivity / RegistFragment\n") && screen.contains("\"都道府県を選択\""));
    }

    @Test
    public void termsPagesFromSignUp() throws Exception {
        host = new AppHost();
        // Each row holds the tapped view id and the title that page must show, and its content
        // starts with that same title.
        String[][] pages = {{"terms", "利用規約"}, {"privacy", "プライバシーポリシー"}, {"law", "特定商取引法に基づく表記"}};
        for (String[] page : pages) {
            String screen = run("tap " + page[0]);
            assertTrue(screen.startsWith("== StartupActivity / TermsFragment\n"));
            assertTrue(screen.contains("title TextView \"" + page[1] + "\"") && screen.contains("content TextView \"" + page[1] + "\\n"));
            assertTrue(run("tap btnClose").startsWith("== StartupActivity / RegistFragment\n"));
        }
    }

    @Test
    public void accountTakeOverFromSignUp() throws Exception {
        host = new AppHost();
        assertTrue(run("tap textSucceed", "tap btnSubmit").contains("\"メールアドレスとパスワードを入力してください。\""));
        String screen = run("dialog positive", "type mailAddress sakura@example.com", "type password nope", "tap btnSubmit");
        assertTrue(screen.contains("\"メールアドレスまたはパスワードが違います\""));
        // After the failed try only the password changes, and the last dialog is confirmed on the
        // way to Home.
        screen = run("dialog positive", "type password sakura123", "tap btnSubmit", "dialog positive");
        assertTrue(screen.startsWith("== MainActivity / HomeFragment\n"));
        assertEquals("101", pref("UID"));
        assertTrue(call(host.server, "users/getLoginUserData?id=" + pref("ONETIME_KEY")).startsWith("SUCCESS\tさくら\t"));
        // Passwords go in the request body, never in the URL.
        RakuenApi api = ((AppController) app).getApi();
        // request() gives the Request each call would send, so no network round trip is needed to
        // check the method and URL.
        for (Request r : new Request[] {api.succeed("1", "m@example.com", "pw1").request(),
                api.registMailAddress("1", "m@example.com", "pw1").request(), api.preLoginSucceed("m@example.com", "pw1").request()}) {
            assertTrue(r.method().equals("POST") && !r.url().toString().contains("pw1"));
        }
    }

    @Test
    public void returningDeviceLogsIn() throws Exception {
        // The device signed up before (AppHost's device id) and kept its UID.
        host = new AppHost(server -> stored(call(server, "users/activate?identification_id=5a1e0b7c9d2f4e63").split("\t")[1]));
        assertTrue(host.screen().startsWith("== MainActivity / HomeFragment\n"));
        assertFalse(pref("ONETIME_KEY").isEmpty());
    }

    @Test
    public void missingUserStartsOver() throws Exception {
        // The server has no user 777, so the start must register afresh and replace that UID.
        host = new AppHost(server -> stored("777"));
        assertTrue(host.screen().startsWith("== StartupActivity / RegistFragment\n"));
        assertFalse(pref("UID").isEmpty() || pref("UID").equals("777"));
    }
}
