/*
 * Robolectric tests cover the points page: the product list, purchases through the billing client,
 * purchase checks by the server, web payment and the news popup link. signUp creates the host with
 * the test's server settings, signs up and denies the permission request. purchase then posts a
 * made-up Purchase straight into the billing lifecycle's LiveData, so no store is involved. The
 * server decides the outcome: a token in paidTokens is credited and the others are refused.
 */
package com.ralvobex.rakuen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Consumer;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Signs up by hand on a new device and returns the first screen of MainActivity. */
    private String signUp(Consumer<AppServer> before) throws Exception {
        host = new AppHost(before);
        host.run(AppHost.SIGN_UP);
        // Answers the post-sign-up dialog and denies the permission, returning MainActivity's
        // first screen.
        return host.run("dialog positive", "deny");
    }

    /** The billing client reports a purchase of product with token; returns the settled screen. */
    private String purchase(String product, String token) throws Exception {
        // A minimal purchase in the Play Billing JSON form; only productId and purchaseToken
        // change between tests.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.ralvobex.rakuen\",\"productId\":\"" + product
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
        ((AppController) RuntimeEnvironment.getApplication()).getBillingLifecycle().purchaseUpdates
                .postValue(List.of(new Purchase(json, "signature")));
        // postValue delivers on the main thread later, so settle is called before the screen is
        // read.
        host.settle();
        return host.screen();
    }

    @Test
    public void pointsPageListsProductsAndBuyingIsUnavailable() throws Exception {
        signUp(server -> { });
        // With newsFlag left as is, the news popup shows, and btnClose removes it.
        assertFalse(host.run("tap btnClose").contains("webContent"));
        String page = host.run("tap btnFooterPoint");
        // A new member starts with 100 points, and 13 products are listed.
        assertTrue(page, page.contains("MainActivity / BillingFragment") && page.contains("所持ポイント 100pt")
                && page.contains("rows=13") && page.contains("\"120ポイント　¥120\""));
        String error = host.run("item listView 0");
        // Tapping a product shows the start-failure message, and dismissing it leaves the balance
        // at 100.
        assertTrue(error, error.contains("Google Playでの購入を開始できませんでした。"));
        assertTrue(host.run("dialog positive").contains("所持ポイント 100pt"));
    }

    @Test
    public void paidPurchaseIsCreditedAndPageReloaded() throws Exception {
        signUp(server -> server.newsFlag = false);
        host.run("tap btnFooterPoint");
        // Marking token-1 paid makes the server accept it: 100 + 240 = 340 points.
        host.server.paidTokens.add("token-1");
        String screen = purchase("rken_240", "token-1");
        assertTrue(screen, screen.contains("240ポイントを追加しました。") && screen.contains("所持ポイント 340pt"));
    }

    @Test
    public void unpaidPurchaseIsRefused() throws Exception {
        signUp(server -> server.newsFlag = false);
        host.run("tap btnFooterPoint");
        String screen = purchase("rken_120", "token-2");
        // token-2 is not in paidTokens, so it is refused and the balance stays at 100.
        assertTrue(screen, screen.contains("お支払いを確認できませんでした"));
        assertTrue(host.run("dialog positive").contains("所持ポイント 100pt"));
    }

    @Test
    public void webPaymentOpensPaymentPage() throws Exception {
        signUp(server -> {
            server.newsFlag = false;
            // With checkFunction 1, the points footer opens the web payment page instead of the
            // product list.
            server.checkFunction = 1;
        });
        String screen = host.run("tap btnFooterPoint");
        assertTrue(screen, screen.startsWith("== WebViewActivity") && screen.contains("/pages/payment?id="));
    }

    @Test
    public void newsLinkClosesPopupAndOpensPointsPage() throws Exception {
        String screen = signUp(server -> { });
        assertTrue(screen, screen.contains("webContent WebView url=http://127.0.0.1:" + host.server.port()
                + "/articles/getAndroidInformations/?id="));
        screen = host.run("link webContent app://viewType=1");
        assertTrue(screen, screen.contains("MainActivity / BillingFragment") && !screen.contains("webContent"));
    }
}
