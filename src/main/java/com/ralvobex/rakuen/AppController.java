/*
 * Keeps process-wide flags and lazily builds the single Retrofit API client and the single billing
 * lifecycle object, each cached in a field so every later call returns the same instance.
 * Fragments reach it by casting getActivity().getApplication() to this class.
 */
package com.ralvobex.rakuen;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ralvobex.rakuen.billing.BillingClientLifecycle;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

// アプリ全体で共有する状態とAPIクライアントを保持するクラス
public class AppController extends Application {
    // 広告ID (android_advertising_id として送信)
    String advertisingId = "";
    // キャンペーンバナーのURL
    String bannerUrl = "";
    // アカウント復元直後 (位置情報の確認を一度行う)
    boolean accountRestored;
    // このプロセスでデバイストークン登録済み
    boolean deviceTokenRegistered;
    // 新規登録直後 (プロフィール画面を最初に表示)
    boolean justRegistered;
    // Web決済を使用する
    boolean webPayment;
    boolean billingReady;
    private RakuenApi api;
    private BillingClientLifecycle billingLifecycle;

    // 通信API (初回のみ生成)
    RakuenApi getApi() {
        // The client is built on the first call and reused afterwards. With the scalars converter,
        // endpoints hand back the raw response body as a String, and callers split it themselves.
        if (api == null) {
            // Callbacks touch views, so they are always delivered on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(AppConstants.getBaseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(handler::post)
                    .build()
                    .create(RakuenApi.class);
        }
        return api;
    }

    // Billing (プロセスで1つ)
    BillingClientLifecycle getBillingLifecycle() {
        // Built once with the Application as its context, so it is not tied to any single
        // Activity.
        if (billingLifecycle == null) {
            billingLifecycle = new BillingClientLifecycle(this);
        }
        return billingLifecycle;
    }
}
