/*
 * Robolectric tests drive the app through an AppHost, which sets up a local AppServer, replays
 * text commands such as taps, dialog answers and typed text, and returns a text dump of the
 * current screen. Each test first calls startReinstalled, so the server already knows the device,
 * and then checks the dumps by prefix or substring. Results the screens do not show are checked
 * separately: own and registCd read the app's shared preferences, and call fetches API replies
 * from the same server as tab-separated fields.
 */
package com.ralvobex.rakuen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.AppServer;

/** MainActivity's first screens, home menu, footer, own profile, account take-over and start prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The host's device id (ANDROID_ID). */
    private static final String DEVICE = "5a1e0b7c9d2f4e63";
    /**
     * Gives the profile test a fresh directory for the picture it writes; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by startReinstalled at the start of each test and closed by close() after it.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** What the server answers to an API call made as another install of the app would make it. */
    private static String call(AppServer server, String path) {
        // Builds the URL from the server's port on the loopback address, so it reaches the server
        // the host set up; the reply is read whole and decoded as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (IOException e) {
            // Wraps the checked exception so call can be used inside expressions and inside the
            // lambda given to AppHost; a failed request fails the test.
            throw new UncheckedIOException(e);
        }
    }

    /** This device was activated before (the app was reinstalled): the start restores it, provisional. */
    private void startReinstalled() throws Exception {
        // The lambda gets the server and activates DEVICE through the API, as another install
        // would, so the app's own start finds the device already known and restores it as a
        // provisional user.
        host = new AppHost(server -> call(server, "users/activate?identification_id=" + DEVICE));
    }

    private String own(String field) {
        // Reads a string the app saved in its "rakuen" shared preferences, such as the coordinates
        // or ONETIME_KEY, the key sent to the server as the id parameter.
        return ClientUtils.getSharedString(RuntimeEnvironment.getApplication(), "rakuen", field);
    }

    private int registCd() {
        // The profile test expects 1 here after a refused save and 2 after a successful one.
        return ClientUtils.getSharedInt(RuntimeEnvironment.getApplication(), "rakuen", "REGIST_CD");
    }

    private String run(String... lines) throws Exception {
        // Returns the dump of the screen after the last of the lines has run.
        return host.run(lines);
    }

    @Test
    public void homeMenuStartsEachPartAndFooterWorks() throws Exception {
        startReinstalled();
        // After the first dialog is answered and the popup closed, the footer's back button leads
        // to the message list.
        assertTrue(run("dialog positive", "tap btnClose", "tap btnFooterBack").startsWith("== MainActivity / MessageListFragment"));
        String[] menu = {"btnMessageList", "MessageList", "btnInformation", "MessageList", "btnSearchThumbnail", "SearchThumbnail",
                "btnSearchList", "SearchList", "btnSearchMap", "SearchMap", "btnFavoriteList", "Favorite", "btnVisitLog", "VisitLog",
                "btnMyProfile", "RegistProfile", "btnPointPurchase", "Billing", "btnDescriptionSucceed", "DescriptionSucceed",
                "btnDescriptionLimit", "DescriptionLimit"};
        // The points page first, so a page that leaves no back-stack entry would go back to it.
        assertTrue(run("tap btnFooterPoint").startsWith("== MainActivity / BillingFragment"));
        // menu holds pairs of a home-menu button and the fragment-name prefix it should open, so i
        // steps by two; for example btnInformation maps to MessageList as well.
        for (int i = 0; i < menu.length; i += 2) {
            // Each pair starts from the home screen, and the button name is the assertion message,
            // so a failure shows which entry broke.
            assertTrue(menu[i], run("tap btnFooterHome").startsWith("== MainActivity / HomeFragment"));
            assertTrue(menu[i], run("tap " + menu[i]).startsWith("== MainActivity / " + menu[i + 1] + "Fragment"));
            // Back must return to home each time; a page that left no back-stack entry would
            // instead reach the points page opened before the loop.
            assertTrue(menu[i], run("tap btnFooterBack").startsWith("== MainActivity / HomeFragment"));
        }
        // Checks that the points footer still works from the DescriptionLimit page.
        assertTrue(run("tap btnDescriptionLimit", "tap btnFooterPoint").startsWith("== MainActivity / BillingFragment"));
    }

    @Test
    public void startPromptsThenOwnProfileRegistersProvisionalUser() throws Exception {
        startReinstalled();
        String s = host.screen();
        // The first screen carries both the location permission request and the notification
        // prompt.
        assertTrue(s, s.startsWith("== MainActivity / HomeFragment") && s.contains("permission request: android.permission.ACCESS_FINE_LOCATION"));
        assertTrue(s, s.contains("通知を許可してください"));
        // Allowing and then a simulated fix of 35.1, 136.9 must be stored as "35.1" and "136.9" in
        // the preferences.
        run("allow", "location 35.1 136.9");
        assertEquals("35.1/136.9", own("LATITUDE") + "/" + own("LONGITUDE"));
        // The notification permission request appears only after the notification prompt is
        // accepted.
        assertTrue(run("dialog positive").contains("permission request: android.permission.POST_NOTIFICATIONS"));
        s = run("allow", "tap btnClose", "tap btnMyProfile");
        assertTrue(s, s.contains("birthdayText TextView hint \"生年月日を選択\""));
        s = run("tap btnRegist");
        // A save with every field empty still sets REGIST_CD to 1, and the dialog lists the three
        // missing fields, with escaped newlines in the dump.
        assertEquals(1, registCd());
        assertTrue(s, s.contains("ニックネームを入力してください。\\n生年月日を選択してください。\\n住所を選択してください。"));
        File png = tmp.newFile("me.png");
        // An all-black 8 by 8 PNG is written so its exact bytes can be compared later with what
        // the server serves back.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Outside Japan: the picker, with no progress dialog left behind it.
        s = run("dialog positive", "geocode FR|フランス|イル＝ド＝フランス|パリ", "tap addressText", "tap btnOk");
        // A geocoded address in France must bring up the prefecture picker, and no progress dialog
        // may remain behind it.
        assertTrue(s, s.contains("\"都道府県を選択\"") && !s.contains("CustomProgressDialog"));
        // The negative answer closes the picker; the Japanese geocode then fills the address,
        // prof1 takes the third dialog item, and the thumbnail is picked from the PNG.
        run("dialog negative", "type nicknameText はなこ", "tap birthdayText", "date 1990 4 15", "geocode JP|日本|東京都|千代田区",
                "tap addressText", "tap btnOk", "type heightText 158", "tap prof1Text", "dialog item 2", "dialog positive",
                "type selfIntroductionText よろしく", "tap thumbnail", "pick " + png);
        assertTrue(run("tap btnRegist").contains("プロフィールを保存しました。"));
        assertEquals(2, registCd());
        // Reads the user back with the app's ONETIME_KEY; fields 1, 3, 6, 9, 10 and 11 hold the
        // nickname, address, birthday, self-introduction, height and prof1 item index.
        String[] f = call(host.server, "users/getLoginUserData?open_flag=1&id=" + own("ONETIME_KEY")).split("\t");
        assertEquals("はなこ 日本, 東京都, 千代田区 1990-04-15 よろしく 158 2", String.join(" ", f[1], f[3], f[6], f[9], f[10], f[11]));
        // Field 13 is the URL of the uploaded picture, which must match the picked file byte for
        // byte.
        try (InputStream in = new URL(f[13]).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void takeOverRegistersMailThenRestartsOnTheOtherAccount() throws Exception {
        startReinstalled();
        // Submitting the mail form empty gives the missing-input message.
        String s = run("dialog positive", "tap btnClose", "tap btnDescriptionSucceed", "tap btnMailAddress", "tap btnSubmit");
        assertTrue(s, s.contains("メールアドレスとパスワードを入力してください。"));
        s = run("dialog positive", "type mailAddress a@example.com", "type password secret", "tap btnSubmit");
        assertTrue(s, s.contains("メールアドレスとパスワードを登録しました。"));
        // The server now holds the address and password for this account; the surrounding tabs
        // make sure each is a whole field.
        assertTrue(call(host.server, "users/getLoginUserData?open_flag=1&id=" + own("ONETIME_KEY")).contains("\ta@example.com\tsecret\t"));
        // On the take-over page an empty submit is refused in the same way.
        s = run("dialog positive", "tap btnFooterBack", "tap btnSucceed", "tap btnSubmit");
        assertTrue(s, s.startsWith("== MainActivity / SucceedFragment") && s.contains("メールアドレスとパスワードを入力してください。"));
        // These credentials belong to another account already on the server, so the take-over
        // moves the app onto it.
        s = run("dialog positive", "type mailAddress sakura@example.com", "type password sakura123", "tap btnSubmit");
        assertTrue(s, s.contains("引き継ぎが完了しました。アプリを再起動します。"));
        s = run("dialog positive", "tap btnClose", "tap btnMyProfile");
        // After the restart, the own profile shows the other account's nickname.
        assertTrue(s, s.startsWith("== MainActivity / RegistProfileFragment") && s.contains("nicknameText EditText \"さくら\""));
    }
}
