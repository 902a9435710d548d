/*
 * Robolectric tests cover the inbox, chat threads, the system message, the campaign banner and
 * push notifications, each against a fresh AppHost whose server the test configures through inbox.
 * inbox signs up, goes to the home screen and opens the message list, which starts with four
 * seeded rows. The tests drive screens with command lines and assert on the returned text dumps.
 * row cuts a single list row out of a dump, while threadId and get check the server's data
 * directly. host is replaced by each inbox call and closed after each test.
 */
package com.ralvobex.rakuen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The Robolectric application: the helpers read its shared preferences, and the push test
     * reads its notifications and AppController state.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Signs up on a new device and opens the inbox (newest first: たくや, さくら, information, りょう). */
    private String inbox(Consumer<AppServer> before) throws Exception {
        // The callback gets the server before sign-up; it turns newsFlag off and then applies the
        // test's own settings, such as prices or a provisional account.
        host = new AppHost(server -> {
            server.newsFlag = false;
            before.accept(server);
        });
        host.run(AppHost.SIGN_UP);
        // Answers the post-sign-up dialog, grants the permission request and goes to the home
        // screen.
        host.run("dialog positive", "allow", "tap btnFooterHome");
        return host.run("tap btnMessageList");
    }

    private String base() {
        // The server's port is read from the server, so every URL is built from it.
        return "http://127.0.0.1:" + host.server.port();
    }

    private byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The thread id of the inbox row whose preview contains text. */
    private String threadId(String text) throws Exception {
        // Asks the server for all threads with the app's ONETIME_KEY and searches the
        // tab-separated reply.
        String rows = new String(get(base() + "/messages/getAllMessages?id=" + ClientUtils.getSharedString(app, "rakuen", "ONETIME_KEY")), StandardCharsets.UTF_8);
        // Multiline mode lets ^ match each row start; group 1 is the leading id of the first row
        // whose text contains the quoted text, so a row starting "12\t" that holds it gives "12".
        Matcher m = Pattern.compile("(?m)^(\\d+)\\t[^\\n]*" + Pattern.quote(text)).matcher(rows);
        // Fails with the whole reply as the message when no row matches.
        assertTrue(rows, m.find());
        return m.group(1);
    }

    /** The lines of list row n on the screen ("" when it is not shown). */
    private static String row(String screen, int n) {
        // A dump shows a row as an indented "row n" line followed by its views, each indented by
        // six or more spaces; group 1 gathers those lines up to the first less-indented one.
        Matcher m = Pattern.compile("\n\\s+row " + n + "\n((?: {6,}.*\n)*)").matcher(screen);
        return m.find() ? m.group(1) : "";
    }

    @Test
    public void inboxRowsTabsOpenAndDelete() throws Exception {
        String list = inbox(server -> { });
        // Four rows, with たくや first: minutes old and unread.
        assertTrue(list, list.contains("messageList ListView rows=4") && row(list, 0).contains("たくや")
                && row(list, 0).contains("分前\"") && row(list, 0).contains("\"未読\""));
        // Scrolling to row 3 brings the last rows into the dump.
        list = host.run("scroll messageList 3");
        // Row 2 is the information message, with its own icon and unread; row 3 is a day old,
        // read, and shows the default male image.
        assertTrue(list, row(list, 2).contains("\"1時間前\"") && row(list, 2).contains("[image icon_information]") && row(list, 2).contains("\"未読\"")
                && row(list, 3).contains("\"1日前\"") && row(list, 3).contains("\"メッセージ55\"")
                && row(list, 3).contains("[image no_image_male]") && !row(list, 3).contains("未読"));
        // Tapping tabLeft changes the filter: from all four rows to three, then one, then all four
        // again.
        assertTrue(host.run("tap tabLeft").contains("rows=3"));
        // The labels follow the mode when the view is rebuilt on the way back from a thread.
        host.run("item messageList 0");
        list = host.run("back");
        assertTrue(list, list.contains("rows=3") && list.contains("tabLeft TextView \"お知らせ\"") && list.contains("tabCenter TextView \"個別\""));
        assertTrue(host.run("tap tabLeft").contains("rows=1"));
        list = host.run("tap tabLeft");
        // Row 0's thumbnail is a loaded image: the dump shows "[image]" with no resource name.
        assertTrue(list, list.contains("rows=4") && row(list, 0).contains("thumbnail ImageView [image]\n"));
        assertTrue(host.run("item messageList 1").contains("MainActivity / ChatFragment"));
        list = host.run("tap btnFooterBack");
        // Opening さくら's thread and returning clears its unread mark.
        assertTrue(list, row(list, 1).contains("さくら") && !row(list, 1).contains("未読"));
        // The information message cannot be deleted.
        assertFalse(host.run("longitem messageList 2").contains("このメッセージを削除しますか？"));
        assertTrue(host.run("longitem messageList 3").contains("このメッセージを削除しますか？"));
        // Cancelling keeps all four rows; confirming the same long press on row 3 deletes it.
        assertTrue(host.run("dialog negative").contains("rows=4"));
        host.run("longitem messageList 3");
        assertTrue(host.run("dialog positive").contains("rows=3"));
    }

    @Test
    public void chatPagesSendingAndPartner() throws Exception {
        inbox(server -> {
            // Price entry 9 at 40 is what the test counts as the cost of each send in りょう's
            // thread.
            server.prices.put(9, 40);
            server.addProvisional("kari@example.com", "kari1234");
        });
        String chat = host.run("item messageList 3");
        // りょう's thread opens with 51 rows, the newest being メッセージ55.
        assertTrue(chat, chat.contains("nicknameText TextView \"りょうさん\"") && chat.contains("rows=51") && chat.contains("\"メッセージ55\""));
        // Scrolling to the top brings btnNext into the dump.
        host.run("scroll chatList 0");
        chat = host.run("tap btnNext");
        // The older page brings all 55 messages, and btnNext goes away because nothing older
        // remains.
        assertTrue(chat, chat.contains("rows=55") && chat.contains("\"メッセージ1\"") && !chat.contains("btnNext"));
        // An empty message is refused with a prompt to enter one.
        assertTrue(host.run("tap btnSendMessage").contains("メッセージを入力してください。"));
        host.run("dialog positive");
        host.run("type message こんにちは");
        chat = host.run("tap btnSendMessage");
        // After sending, the list reloads to 51 rows with the new message in it.
        assertTrue(chat, chat.contains("メッセージを送信しました。") && chat.contains("rows=51") && chat.contains("\"こんにちは\""));
        host.run("dialog positive");
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), "ftypmp42 clip".getBytes(StandardCharsets.UTF_8));
        host.run("tap btnAttachment");
        host.run("dialog item 1");
        host.run("dialog positive");
        // A content stream that tells only part of its length as available is still copied whole.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://host.files/" + clip.getName()),
                new SequenceInputStream(new ByteArrayInputStream("ftypmp42".getBytes(StandardCharsets.UTF_8)),
                        new ByteArrayInputStream(" clip".getBytes(StandardCharsets.UTF_8))));
        // Once picked, the attachment icon turns on.
        assertTrue(host.run("pick " + clip).contains("icon_attachment_on"));
        host.run("type message 動画です");
        host.run("tap btnSendMessage");
        host.run("dialog positive");
        // Tapping the sent movie starts a VIEW intent; its http URL is captured here.
        Matcher movie = Pattern.compile("VIEW (http://\\S+)").matcher(host.run("tap btnSenderMovie"));
        assertTrue(movie.find());
        // The server must return exactly the file's bytes, which shows the split stream was read
        // to its end.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), get(movie.group(1)));
        // 100 points at the start, two sends at 40: the third is refused with the point dialog.
        host.run("type message もう一通");
        // The refusal comes instead of a send; the negative answer returns to the chat.
        assertTrue(host.run("tap btnSendMessage").contains("ポイントが足りません。ポイントを購入しますか？"));
        host.run("dialog negative");
        host.run("tap btnFooterBack");
        // The free thread (type 1) asks no price.
        assertTrue(host.run("item messageList 1").contains("たくやさん"));
        host.run("type message ただで送れます");
        // Unlike りょう's thread, this send succeeds even though the points no longer cover a paid
        // send.
        assertTrue(host.run("tap btnSendMessage").contains("メッセージを送信しました。"));
        host.run("dialog positive");
        host.run("tap btnFooterBack");
        assertTrue(host.run("item messageList 2").contains("さくらさん"));
        // The partner's image opens the full-image screen, and back returns to the chat.
        assertTrue(host.run("tap btnReceiverImage").contains("MainActivity / ImageViewFragment"));
        host.run("back");
        // For the signed-up user, the partner's nickname opens their profile.
        assertTrue(host.run("tap nicknameText").contains("MainActivity / ProfileFragment"));
        host.run("back");
        // Taken over, the provisional account is asked to make a profile before the partner's opens.
        host.run("tap btnFooterHome", "tap btnDescriptionSucceed", "tap btnSucceed", "type mailAddress kari@example.com",
                "type password kari1234", "tap btnSubmit", "dialog positive", "tap btnFooterHome", "tap btnMessageList");
        // After the take-over the inbox is reloaded, and row 1 is again さくら's thread.
        assertTrue(host.run("item messageList 1").contains("さくらさん"));
        chat = host.run("tap nicknameText");
        // The nickname now shows the profile request and the chat stays open.
        assertTrue(chat, chat.contains("メッセージを送るにはプロフィールの作成が必要です。") && chat.contains("MainActivity / ChatFragment"));
    }

    @Test
    public void systemMessageOpensItsLink() throws Exception {
        inbox(server -> { });
        // Row 2, the information thread, opens the system chat rather than the normal one.
        String system = host.run("item messageList 2");
        // The message keeps its line break, and the time is shown as month/day hour:minute.
        assertTrue(system, system.contains("MainActivity / SystemChatFragment") && system.contains("ようこそ！\\nキャンペーン情報はこちら")
                && Pattern.compile("receiverDatetime TextView \"\\d+/\\d+ \\d+:\\d\\d\"").matcher(system).find());
        // Tapping the message hands its link to another app with a VIEW intent.
        assertTrue(host.run("tap systemMessage").contains("opened outside the app: android.intent.action.VIEW " + base() + "/pages/banner"));
    }

    @Test
    public void campaignBannerLinkOpensWebView() throws Exception {
        // The banner under the list loads the server's banner page.
        assertTrue(inbox(server -> { }).contains("webBanner WebView url=" + base() + "/pages/banner"));
        // A link followed inside the banner opens WebViewActivity on that URL, and back returns to
        // the message list.
        String page = host.run("link webBanner " + base() + "/pages/payment");
        assertTrue(page, page.contains("== WebViewActivity") && page.contains("url=" + base() + "/pages/payment"));
        assertTrue(host.run("back").contains("MainActivity / MessageListFragment"));
    }

    @Test
    public void pushTokenRegisteredAndNotificationOpensThread() throws Exception {
        inbox(server -> { });
        // AppController's flag shows the push token was registered during sign-up.
        assertTrue(((AppController) app).deviceTokenRegistered);
        // A type 2 push carrying さくら's thread id is shown as a notification with its message text.
        assertTrue(host.run("push message=さくらさんから新着 message_id=" + threadId("写真も") + " type=2").contains("notification: さくらさんから新着"));
        // The notification is posted on channel1.
        assertEquals("channel1", app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification().getChannelId());
        // Tapping the notification opens that thread's chat.
        String screen = host.run("notification");
        assertTrue(screen, screen.contains("MainActivity / ChatFragment") && screen.contains("さくらさん") && screen.contains("写真も送りますね。"));
        // A type 3 push with the welcome thread's id opens the system chat instead.
        host.run("push message=お知らせ message_id=" + threadId("ようこそ") + " type=3");
        screen = host.run("notification");
        assertTrue(screen, screen.contains("MainActivity / SystemChatFragment") && screen.contains("ようこそ！"));
        // A push with only a user_id, with no message_id or type, posts no notification.
        assertFalse(host.run("push message=足あと user_id=101").contains("notification:"));
    }
}
