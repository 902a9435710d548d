package com.ralvobex.rakuen;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search from the home screen: photo grid, list, map and search settings. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Runs the commands and returns the last screen. */
    private String run(String... commands) throws Exception {
        return host.run(commands);
    }

    /** Runs the commands with the login key expired, so the server refuses them, then restores it. */
    private String expired(String... commands) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String key = ClientUtils.getSharedString(app, "rakuen", "ONETIME_KEY");
        ClientUtils.putSharedString(app, "rakuen", "ONETIME_KEY", "expired");
        String s = run(commands);
        ClientUtils.putSharedString(app, "rakuen", "ONETIME_KEY", key);
        return s;
    }

    /** A man in Shibuya signs up and is on the home screen. */
    private void member(int searchPrice) throws Exception {
        host = new AppHost(s -> {
            s.newsFlag = false;
            s.prices.put(1, searchPrice);
        });
        run("location 35.6595 139.7005", "geocode JP|日本|東京都|渋谷区", "tap btnMale", "type nicknameText たろう",
                "type ageText 25", "tap addressText", "allow", "tap btnOk", "tap checkBox", "tap btnSignUp",
                "dialog positive", "deny", "tap btnFooterHome");
    }

    @Test
    public void gridPagesOpensProfileAndStartsAfreshFromBackStack() throws Exception {
        member(0);
        // Sign-up filters: women with a photo within 30 km.
        String s = run("tap btnSearchThumbnail");
        assertTrue(s, s.contains("thumbnailGrid GridView rows=3") && s.contains("btnNextSearch"));
        assertTrue(run("item thumbnailGrid 0").contains("nickname TextView \"さくらさん\""));
        // A failed page shows the error, and the button comes back for it.
        assertTrue(expired("back", "tap btnNextSearch").contains("ログインしてください"));
        s = run("dialog positive", "scroll thumbnailGrid 2", "tap btnNextSearch");
        assertTrue(s, s.contains("rows=3") && !s.contains("btnNextSearch"));
        // A search from the list clears the grid's rows; the grid back from the back stack loads afresh.
        s = run("tap tabLeft", "tap btnSearchSetting", "tap btnSearch", "back", "back", "back");
        assertTrue(s, s.contains("SearchThumbnailFragment") && s.contains("rows=3") && s.contains("btnNextSearch"));
    }

    @Test
    public void listShowsDistanceAndOpensProfile() throws Exception {
        member(0);
        String s = run("tap btnSearchList");
        assertTrue(s, s.contains("searchList ListView rows=3") && s.contains("nickName TextView \"さくら\"")
                && s.contains("distance TextView \"420m\"") && s.contains("distance TextView \"24km\"")
                && s.contains("selfIntroduction TextView \"海の近くに住んでいます。\""));
        assertTrue(run("item searchList 1").contains("nickname TextView \"ゆいさん\""));
    }

    @Test
    public void mapMarksAllowedUsersAndSharesRowsWithList() throws Exception {
        member(0);
        String s = run("tap btnSearchMap");
        // みさき does not allow the map.
        assertTrue(s, s.contains("TextView \"さくら\"") && s.contains("TextView \"ゆい\"") && !s.contains("みさき"));
        assertTrue(run("tap ゆい").contains("nickName TextView \"ゆい\""));
        assertTrue(run("tap infoWindow").contains("nickname TextView \"ゆいさん\""));
        s = run("back", "tap tabRight");
        assertTrue(s, s.contains("rows=3") && s.contains("nickName TextView \"みさき\"") && s.contains("distance TextView \"3km\""));
    }

    @Test
    public void settingsStoreFiltersChargeSearchAndAskForPoints() throws Exception {
        member(30);
        String s = run("tap btnSearchList", "tap btnSearchSetting");
        assertTrue(s, s.contains("searchBadge TextView \"30pt\""));
        s = run("item listView 2", "tap ageSelect1", "type age1 20", "type age2 99", "dialog positive",
                "item listView 3", "tap heightSelect1", "type height1 abc", "type height2 156", "dialog positive");
        assertTrue(s, s.contains("\"20〜99歳\"") && s.contains("\"156cm以下\""));
        s = run("tap btnSearch");
        assertTrue(s, s.contains("SearchListFragment") && s.contains("rows=1") && s.contains("\"みさき\""));
        // The filters stay stored for the next visit.
        assertTrue(run("tap btnSearchSetting").contains("\"20〜99歳\""));
        host.server.prices.put(1, 500);
        run("back", "tap btnSearchSetting");
        s = run("tap btnSearch");
        assertTrue(s, s.contains("ポイントが足りません"));
        s = run("dialog positive");
        assertTrue(s, s.contains("BillingFragment") && s.contains("所持ポイント 70pt"));
    }

    @Test
    public void provisionalUserGetsReportDialogAndProfileRequest() throws Exception {
        host = new AppHost(s -> {
            s.newsFlag = false;
            s.addProvisional("kari@example.com", "kari1234");
        });
        run("tap textSucceed", "type mailAddress kari@example.com", "type password kari1234", "tap btnSubmit",
                "dialog positive", "dialog positive", "deny");
        assertTrue(run("tap btnSearchThumbnail").contains("thumbnailGrid GridView rows=6"));
        // A failed page is asked for again by the next tap.
        assertTrue(expired("tap btnNextSearch").contains("ログインしてください"));
        run("dialog positive", "scroll thumbnailGrid 5");
        // Paged to the empty page that ends the list: 10 members.
        String s = run("tap btnNextSearch", "scroll thumbnailGrid 9", "tap btnNextSearch");
        assertTrue(s, s.contains("rows=10") && !s.contains("btnNextSearch"));
        s = run("item thumbnailGrid 0");
        assertTrue(s, s.contains("\"プロフィールを作成する\"") && s.contains("\"ブロックする\""));
        assertTrue(run("dialog item 1", "dialog positive", "dialog positive").contains("ブロックしました。"));
        // The reload pages afresh and leaves the blocked one out: 9 of the 10 members.
        s = run("dialog positive");
        assertTrue(s, s.contains("rows=6") && s.contains("btnNextSearch"));
        assertTrue(run("tap btnNextSearch").contains("rows=9"));
        s = run("tap tabLeft");
        assertTrue(s, s.contains("プロフィールの登録が必要です") && !s.contains("SearchListFragment"));
        assertTrue(run("dialog positive").contains("RegistProfileFragment"));
        // With the profile saved, a new grid loads its first page once.
        run("type nicknameText かり", "tap birthdayText", "date 1995 1 1", "tap addressText", "deny", "dialog item 12",
                "dialog positive", "dialog item 0", "dialog positive", "tap btnRegist", "dialog positive");
        assertTrue(run("tap btnFooterHome", "tap btnSearchThumbnail").contains("thumbnailGrid GridView rows=6"));
    }
}
