/*
 * Robolectric tests cover another member's profile, opened from search, the visit log or
 * favorites: the full image, favorites, the paid limit, messages with attachments, report and
 * block. signUp creates a host with the news popup off, signs up, denies the permission and runs
 * one command from the home menu. open finds the list row whose nickName matches and taps it, so
 * the tests do not depend on row order. Balances and sent messages are read back from the server
 * through get, which adds the app's ONETIME_KEY, and through points.
 */
package com.ralvobex.rakuen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Signs up on a new device and runs line from the home menu. */
    private String signUp(String line) throws Exception {
        host = new AppHost(server -> server.newsFlag = false);
        host.run(AppHost.SIGN_UP);
        // Answers the post-sign-up dialog, denies the permission and moves to the home menu.
        host.run("dialog positive", "deny", "tap btnFooterHome");
        return host.run(line);
    }

    /** Taps the row of list on screen that shows nick. */
    private String open(String screen, String list, String nick) throws Exception {
        return host.run("item " + list + " " + row(screen, nick));
    }

    private static int row(String screen, String nick) {
        // A row line is followed by one line and then the indented nickName view; group 1 is the
        // row number, so "row 2", any line, then nickName "さくら" gives 2.
        Matcher m = Pattern.compile("row (\\d+)\n.*\n\\s+nickName TextView \"" + nick + "\"").matcher(screen);
        // Fails with the screen as the message when nick is not listed.
        assertTrue(screen, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static void has(String screen, String... parts) {
        // A missing part fails with both the part and the whole screen in the message.
        for (String part : parts) assertTrue(part + " not in\n" + screen, screen.contains(part));
    }

    /** A server reply (asked with the app's login key) or a file. */
    private byte[] get(String path) throws Exception {
        String key = ClientUtils.getSharedString(RuntimeEnvironment.getApplication(), "rakuen", "ONETIME_KEY");
        // Full URLs, such as file links from the server, are fetched as they are; other paths get
        // the base prepended and "&id=" plus the key appended, so they must already hold a query
        // string.
        String url = path.startsWith("http") ? path : "http://127.0.0.1:" + host.server.port() + "/" + path + "&id=" + key;
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private int points() throws Exception {
        // Field 15 of the tab-separated login user data is the point balance.
        return Integer.parseInt(new String(get("users/getLoginUserData?open_flag=1"), UTF_8).split("\t")[15]);
    }

    @Test
    public void profileShowsUserData() throws Exception {
        String s = open(signUp("tap btnSearchList"), "searchList", "さくら");
        // The expected age is computed from the 1995-04-12 birthday and today's date, so the test
        // holds on any day.
        has(s, "ProfileFragment", "nickname TextView \"さくらさん\"", "sex TextView \"女性\"",
                "age TextView \"" + Period.between(LocalDate.of(1995, 4, 12), LocalDate.now()).getYears() + "歳\"",
                "address TextView \"日本, 東京都, 渋谷区\"", "height TextView \"158cm\"", "prof1 TextView \"会社員\"",
                "prof2 TextView \"普通\"", "selfIntroduction TextView \"はじめまして。\\nカフェ巡りが好きです。\"",
                "thumbnail ImageView [image]\n", "imageBadge TextView \"5pt\"", "icon_favorite_off", "icon_limit_off");
    }

    @Test
    public void fullImageIsPaidElseThePointDialog() throws Exception {
        open(signUp("tap btnSearchList"), "searchList", "さくら");
        // Opening the full image takes the 5 points on the badge: 100 − 5 = 95.
        has(host.run("tap thumbnail"), "ImageViewFragment", "image ImageView [image]");
        assertEquals(95, points());
        has(host.run("tap btnClose"), "ProfileFragment");
        // Price entry 6 at 500 is more than the 95 left, and ゆい's badge shows 500pt.
        host.server.prices.put(6, 500);
        has(open(host.run("tap btnBack"), "searchList", "ゆい"), "imageBadge TextView \"500pt\"");
        String s = host.run("tap thumbnail");
        has(s, "ポイントが足りません。ポイントを購入しますか？");
        // The image screen does not open, and no points are taken.
        assertFalse(s.contains("ImageViewFragment"));
        assertEquals(95, points());
    }

    @Test
    public void favoriteToggles() throws Exception {
        open(signUp("tap btnSearchList"), "searchList", "さくら");
        has(host.run("tap btnFavorite"), "icon_favorite_on");
        has(open(host.run("tap btnBack"), "searchList", "さくら"), "icon_favorite_on");
        has(host.run("tap btnFavorite"), "icon_favorite_off");
    }

    @Test
    public void limitUnlocksAfterConfirmElseThePointDialog() throws Exception {
        open(signUp("tap btnSearchList"), "searchList", "さくら");
        // The limit asks before spending 20 points; declining leaves it locked.
        has(host.run("tap btnLimit"), "20ポイントを使って制限を解除しますか？");
        has(host.run("dialog negative"), "icon_limit_off");
        host.run("tap btnLimit");
        has(host.run("dialog positive"), "制限を解除しました。", "icon_limit_on");
        // Confirming unlocks it and takes 20: 100 − 20 = 80.
        assertEquals(80, points());
        host.run("dialog positive");
        // The unlock is still shown when the profile is reopened.
        has(open(host.run("tap btnBack"), "searchList", "さくら"), "icon_limit_on");
        // At 500, ゆい's limit costs more than the 80 left, so confirming gives the point dialog and
        // the balance stays at 80.
        host.server.prices.put(14, 500);
        open(host.run("tap btnBack"), "searchList", "ゆい");
        host.run("tap btnLimit");
        has(host.run("dialog positive"), "ポイントが足りません。ポイントを購入しますか？", "icon_limit_off");
        assertEquals(80, points());
    }

    /** Picks file as attachment type (dialog item), types text and sends. */
    private String send(int type, File file, String text) throws Exception {
        // type is the dialog item index; these tests use 0 for a picture and 1 for a movie.
        host.run("tap btnAttachment");
        host.run("dialog item " + type);
        host.run("dialog positive");
        // Makes sure the file was taken as an attachment before typing.
        has(host.run("pick " + file), "icon_attachment_on");
        host.run("type message " + text);
        return host.run("tap btnSendMessage");
    }

    @Test
    public void messageGoesWithPictureOrMovieButNotEmpty() throws Exception {
        open(signUp("tap btnSearchList"), "searchList", "さくら");
        File photo = tmp.newFile("photo.png"), clip = tmp.newFile("clip.mp4");
        // A few bytes are enough, since the test later checks only byte equality.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2});
        Files.write(clip.toPath(), "ftypmp42 clip".getBytes(UTF_8));
        // Text is required even with an attachment, and the picture stays attached after the
        // refusal.
        has(send(0, photo, ""), "メッセージを入力してください。", "icon_attachment_on");
        host.run("dialog positive");
        host.run("type message 写真です");
        // After the send the attachment icon is off and the input is empty again, showing its
        // hint.
        has(host.run("tap btnSendMessage"), "メッセージを送信しました。", "icon_attachment]", "hint \"メッセージを入力\"");
        host.run("dialog positive");
        has(send(1, clip, "動画です"), "メッセージを送信しました。");
        // After both sends the balance is 80.
        assertEquals(80, points());
        // Finds さくら's thread in the inbox; group 1 is its id and group 2 its type, and both are
        // needed to fetch the messages.
        Matcher t = Pattern.compile("(?m)^(\\d+)\t(\\d+)\t\\d+\tさくら\t").matcher(new String(get("messages/getAllMessages?reload=0"), UTF_8));
        assertTrue(t.find());
        String[] rows = new String(get("messages/getMessage?offset=0&message_id=" + t.group(1) + "&type=" + t.group(2)), UTF_8).split("\n");
        // The movie, sent last, is row 0 and the picture row 1.
        String[] movie = rows[0].split("\t"), picture = rows[1].split("\t");
        // Field 3 is the message text; the movie URL is in field 6 and the picture URL in field 5.
        assertEquals("動画です 写真です", movie[3] + " " + picture[3]);
        // Both files must come back byte for byte from their URLs.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), get(movie[6]));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(picture[5]));
    }

    @Test
    public void reportThenBlockGoesBackToTheVisitLog() throws Exception {
        open(signUp("tap btnVisitLog"), "listView", "みさき");
        // btnBlock offers a choice between reporting and blocking.
        has(host.run("tap btnBlock"), "\"通報する\"", "\"ブロックする\"");
        has(host.run("dialog positive"), "このユーザーを通報しますか？");
        has(host.run("dialog positive"), "通報しました。");
        host.run("dialog positive");
        // After the report, みさき is still listed and can be opened again.
        open(host.run("tap btnBack"), "listView", "みさき");
        has(host.run("tap btnBlock"), "このユーザーをブロックしますか？");
        has(host.run("dialog positive"), "ブロックしました。");
        String s = host.run("dialog positive");
        // Blocking returns to the visit log, now with one row and without みさき.
        has(s, "VisitLogFragment", "rows=1");
        assertFalse(s.contains("みさき"));
    }

    @Test
    public void favoritesOpenRemoveAndTab() throws Exception {
        open(signUp("tap btnSearchList"), "searchList", "さくら");
        host.run("tap btnFavorite");
        open(host.run("tap btnBack"), "searchList", "ゆい");
        host.run("tap btnFavorite");
        host.run("tap btnBack");
        host.run("tap btnFooterHome");
        String s = host.run("tap btnFavoriteList");
        has(s, "FavoriteFragment", "rows=2");
        // ゆい, added last, is row 0.
        assertEquals(0, row(s, "ゆい"));
        has(open(s, "listView", "さくら"), "nickname TextView \"さくらさん\"");
        host.run("tap btnBack");
        // Long-pressing row 1 (さくら) asks to remove it, and declining keeps both rows.
        has(host.run("longitem listView 1"), "お気に入りから削除しますか？");
        has(host.run("dialog negative"), "rows=2");
        host.run("longitem listView 1");
        s = host.run("dialog positive");
        has(s, "rows=1", "ゆい");
        assertFalse(s.contains("さくら"));
        // tabRight switches to the visit log.
        has(host.run("tap tabRight"), "VisitLogFragment");
    }

    @Test
    public void visitLogOpensProfileAndTab() throws Exception {
        String s = signUp("tap btnVisitLog");
        has(s, "VisitLogFragment", "rows=2");
        // ゆい is row 1 of the two visits.
        assertEquals(1, row(s, "ゆい"));
        has(open(s, "listView", "ゆい"), "nickname TextView \"ゆいさん\"");
        has(host.run("tap btnBack"), "VisitLogFragment");
        // tabLeft switches to favorites, which are empty for a new member.
        has(host.run("tap tabLeft"), "FavoriteFragment", "rows=0");
    }
}
