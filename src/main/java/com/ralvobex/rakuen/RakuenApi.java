/*
 * Declares the server's HTTP endpoints as a Retrofit interface. Retrofit builds the implementation
 * at runtime, and every method returns a Call<String> carrying the raw response text, so the
 * Retrofit instance needs a converter that yields strings. @FormUrlEncoded methods send @Field
 * values as a url-encoded POST body; @Multipart methods send RequestBody parts plus
 * MultipartBody.Part files such as profile pictures or message media. The rest are GET requests
 * with @Query parameters, where a null value is left out of the URL. Paths are relative and
 * resolve against the base URL given to the Retrofit builder.
 */
package com.ralvobex.rakuen;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * サーバーAPIクライアントのインターフェース
 * retrofit2のアノテーションを用いて定義しています
 */
interface RakuenApi {
    // ユーザー関連API
    // ユーザー情報登録
    @FormUrlEncoded
    @POST("users/registAll")
    Call<String> registAll(
            @Field("id") String id
            , @Field("sex") int sex
            , @Field("identification_id") String identificationId
            , @Field("nick_name") String nickName
            , @Field("age") String age
            , @Field("address") String address
            , @Field("country") String country
            , @Field("latitude") String latitude
            , @Field("longitude") String longitude
            , @Field("invitation_code") String invitationCode
            , @Field("os_version") String osVersion);

    // ユーザー情報全登録
    @Multipart
    @POST("users/registAllProfile")
    Call<String> registAllProfile(
            @Part("id") RequestBody id
            , @Part("nick_name") RequestBody nickName
            , @Part("address") RequestBody address
            , @Part("country") RequestBody country
            , @Part("birth_day") RequestBody birthDay
            , @Part("latitude") RequestBody latitude
            , @Part("longitude") RequestBody longitude
            , @Part("self_introduction") RequestBody selfIntroduction
            , @Part("height") RequestBody height
            , @Part("prof1") RequestBody prof1
            , @Part("prof2") RequestBody prof2
            , @Part("prof3") RequestBody prof3
            , @Part("prof4") RequestBody prof4
            , @Part("prof5") RequestBody prof5
            , @Part("avatar") RequestBody avatar
            , @Part MultipartBody.Part profilePicture1
            , @Part MultipartBody.Part profilePicture2);

    // 初期化
    @FormUrlEncoded
    @POST("users/init")
    Call<String> initUser(
            @Field("onetime_password") String onetimePassword
            , @Field("latitude") String latitude
            , @Field("longitude") String longitude
            , @Field("language") String language
            , @Field("identification_id") String identificationId
            , @Field("version") String version
            , @Field("user_agent") String userAgent
            , @Field("app_cd") String appCd
            , @Field("android_advertising_id") String androidAdvertisingId
            , @Field("os_version") String osVersion);

    // 無料ゴールドを送る
    @GET("users/sendFreeUser")
    Call<String> sendFreeUser(
            @Query("id") String userId
            , @Query("gold") int gold
            , @Query("target_user_id") int targetUserId);

    // メールアドレス登録
    @FormUrlEncoded
    @POST("users/registMailAddress")
    Call<String> registMailAddress(
            @Field("id") String userId
            , @Field("mail_address") String mailAddress
            , @Field("password") String password);

    // メールアドレスとパスワードを送信する
    @FormUrlEncoded
    @POST("users/succeed")
    Call<String> succeed(
            @Field("id") String userId
            , @Field("mail_address") String mailAddress
            , @Field("password") String password);

    // ユーザー情報取得
    @GET("users/getUserData")
    Call<String> getUserData(
            @Query("id") String userId
            , @Query("target_user_id") int targetUserId
            , @Query("type") int type
            , @Query("board_id") String boardId);

    // ログインユーザー情報取得
    @GET("users/getLoginUserData")
    Call<String> getLoginUserData(
            @Query("id") String userId
            , @Query("open_flag") int openFlag);

    // ユーザー検索
    @GET("users/search")
    Call<String> searchUsers(
            @Query("id") String userId
            , @Query("gold") int gold
            , @Query("order") int order
            , @Query("sex") String sex
            , @Query("min_age") String minAge
            , @Query("max_age") String maxAge
            , @Query("round") String round
            , @Query("min_height") String minHeight
            , @Query("max_height") String maxHeight
            , @Query("prof1") String prof1
            , @Query("prof2") String prof2
            , @Query("prof3") String prof3
            , @Query("prof4") String prof4
            , @Query("prof5") String prof5
            , @Query("attachment") String attachment
            , @Query("word") String word
            , @Query("latitude") String latitude
            , @Query("longitude") String longitude
            , @Query("search_latitude") String searchLatitude
            , @Query("search_longitude") String searchLongitude);

    // サムネイル検索
    @GET("users/thumbnailSearch")
    Call<String> thumbnailSearch(
            @Query("id") String userId
            , @Query("gold") int gold
            , @Query("order") int order
            , @Query("sex") String sex
            , @Query("min_age") String minAge
            , @Query("max_age") String maxAge
            , @Query("round") String round
            , @Query("min_height") String minHeight
            , @Query("max_height") String maxHeight
            , @Query("prof1") String prof1
            , @Query("prof2") String prof2
            , @Query("prof3") String prof3
            , @Query("prof4") String prof4
            , @Query("prof5") String prof5
            , @Query("attachment") String attachment
            , @Query("word") String word
            , @Query("latitude") String latitude
            , @Query("longitude") String longitude
            , @Query("offset") int offset);

    // 仮検索
    @GET("users/provisionalSearch")
    Call<String> provisionalSearch(
            @Query("id") String id
            , @Query("user") int user
            , @Query("latitude") String latitude
            , @Query("longitude") String longitude
            , @Query("offset") int offset);

    // ユーザーブロック登録
    @GET("users/userBlock")
    Call<String> blockUser(
            @Query("id") String userId
            , @Query("target_user_id") int targetUserId);

    // 位置情報を使用するかのオプションを更新
    @GET("users/registSettings")
    Call<String> registSettingsLocation(
            @Query("id") String userId
            , @Query("location") int location);

    // プロフィールの公開設定を登録
    @GET("users/registProfileOpenCds")
    Call<String> registProfileOpenCds(
            @Query("id") String userId
            , @Query("profile_open_cd") int profileOpenCd
            , @Query("nick_name") String nickName
            , @Query("area") String area
            , @Query("age") String age
            , @Query("height") String height
            , @Query("prof1") String prof1
            , @Query("prof2") String prof2
            , @Query("prof3") String prof3
            , @Query("prof4") String prof4
            , @Query("prof5") String prof5
            , @Query("picture") String picture
            , @Query("movie") String movie);

    // 住所チェック
    @GET("users/checkCity")
    Call<String> checkCity(@Query("address") String address);

    // アクティベート
    @GET("users/activate")
    Call<String> activateUser(
            @Query("language") String language
            , @Query("country") String country
            , @Query("os_type") int osType
            , @Query("os_version") String osVersion
            , @Query("app_cd") String appCd
            , @Query("identification_id") String identificationId
            , @Query("user_agent") String userAgent
            , @Query("android_advertising_id") String androidAdvertisingId);

    // 事前ログイン
    @FormUrlEncoded
    @POST("users/preLoginSucceed")
    Call<String> preLoginSucceed(
            @Field("mail_address") String mailAddress
            , @Field("password") String password);

    // バージョンチェック
    @GET("users/checkVersion")
    Call<String> checkVersion();

    // 設定の登録
    @GET("users/registSettings")
    Call<String> registSettings(
            @Query("id") String userId
            , @Query("coord") int coord
            , @Query("random") int random
            , @Query("navi") int navi
            , @Query("alert") int alert);

    // チャットユーザーデータ取得
    @GET("users/getChatUserData")
    Call<String> getChatUserData(
            @Query("id") String userId
            , @Query("target_user_id") int targetUserId
            , @Query("type") int type);

    // 通知ID登録
    @GET("users/registNotification")
    Call<String> registNotification(
            @Query("id") String userId
            , @Query("notification_id") String registrationId);

    // 警告を送る
    @GET("users/sendWarning")
    Call<String> sendWarning(
            @Query("id") String userId
            , @Query("target_user_id") int targetUserId);

    // メッセージ関連
    // メッセージを送る
    @Multipart
    @POST("messages/sendMessage")
    Call<String> sendMessage(
            @Part("id") RequestBody id
            , @Part("user_id") RequestBody userId
            , @Part("type") RequestBody type
            , @Part("gold") RequestBody gold
            , @Part("board_id") RequestBody boardId
            , @Part("message") RequestBody message
            , @Part MultipartBody.Part picture
            , @Part MultipartBody.Part movie);

    // 全メッセージを取得
    @GET("messages/getAllMessages")
    Call<String> getAllMessages(
            @Query("id") String id
            , @Query("reload") int reload);

    // 個別の未読数を取得
    @GET("messages/getSeparateUnreadCount")
    Call<String> getSeparateUnreadCount(@Query("id") String id);

    // メッセージ詳細を取得
    @GET("messages/getMessage")
    Call<String> getMessage(
            @Query("id") String id
            , @Query("message_id") long messageId
            , @Query("type") int type
            , @Query("offset") int offset);

    // メッセージ・スレッドを削除
    @GET("messages/deleteMessages")
    Call<String> deleteMessages(
            @Query("id") String id
            , @Query("message_id") long messageId
            , @Query("type") int type);

    // スレッド数を取得
    @GET("messages/getThreadCounts")
    Call<String> getThreadCounts(
            @Query("id") String id
            , @Query("message_id") long messageId
            , @Query("type") int type);

    // メッセージ送信者IDを取得
    @GET("messages/getMessageUserId")
    Call<String> getMessageUserId(
            @Query("id") String id
            , @Query("message_id") long messageId
            , @Query("type") int type);

    // 足跡関連API
    // 足跡取得
    @GET("visitLogs/getVisitLogs")
    Call<String> getVisitLogs(@Query("id") String userId);

    // 課金関連API
    // ポイント消費
    @GET("points/usePoint")
    Call<String> usePoint(
            @Query("id") String userId
            , @Query("type") int type
            , @Query("gold") int gold
            , @Query("target_user_id") int targetUserId);

    // アクションポイント取得
    @GET("points/getActionPoint")
    Call<String> getActionPoint(
            @Query("id") String userId
            , @Query("type") int type);

    /**
     * Targets the same path as getActionPoint with an extra target_user_id query; Retrofit lets
     * several methods share one path, each building its own query string, just as
     * registSettingsLocation and registSettings both use users/registSettings.
     */
    @GET("points/getActionPoint")
    Call<String> getActionPointByTarget(
            @Query("id") String userId
            , @Query("type") int type
            , @Query("target_user_id") int targetUserId);

    // Android内課金結果をサーバーに送る
    @FormUrlEncoded
    @POST("settlements/androidConsumable")
    Call<String> settleConsumable(
            @Field("id") String userId
            , @Field("original_json") String originalJson
            , @Field("signature") String signature);

    // 商品ID一覧を取得
    @GET("settlements/getProductIds")
    Call<String> getProductIds(@Query("id") String userId);

    // 決済URLを取得
    @GET("settlements/getInformalPaymentUrl")
    Call<String> getInformalPaymentUrl(@Query("id") String userId);

    // お気に入り
    // お気に入り登録
    @GET("favorites/regist")
    Call<String> registFavorite(
            @Query("id") String userId
            , @Query("target_user_id") int targetUserId);

    // お気に入り取得
    @GET("favorites/getFavorites")
    Call<String> getFavorites(@Query("id") String userId);

    // お気に入り削除
    @GET("favorites/remove")
    Call<String> removeFavorite(
            @Query("id") String userId
            , @Query("target_user_id") int targetUserId);

    // その他のAPI
    // ホーム情報取得
    @GET("homes/android")
    Call<String> getAndroidHome(
            @Query("version") String version
            , @Query("app_cd") String appCd);

    // 拒否されたかチェック
    @GET("homes/isReject")
    Call<String> checkReject();

    // 機能チェック
    @GET("homes/checkFunction")
    Call<String> checkFunction();

    // 未認証で記事を取得
    @GET("articles/unAuthGetArticle")
    Call<String> getUnAuthArticle(
            @Query("language") String language
            , @Query("type") int type);

    // お知らせを確認
    @GET("articles/checkInformations")
    Call<String> checkInformations(@Query("id") String userId);

    // キャンペーンバナー取得
    @GET("campaigns/getCampaignBanner")
    Call<String> getCampaignBanner(@Query("id") String id);

    // 問い合わせ送信
    @GET("inquiries/sendInquiry")
    Call<String> sendInquiry(
            @Query("id") String userId
            , @Query("content") String content);

    // ヘルプコンテンツ取得
    @GET("articles/getHelpContents")
    Call<String> getHelpContents(@Query("id") String userId);

    // 都市取得
    @GET("cities/getCities")
    Call<String> getCities(@Query("prefecture_cd") int prefectureCd);

    // 退会オプション取得
    @GET("secessions/getOptions")
    Call<String> getSecessionOptions(@Query("id") String userId);

    // 退会実行
    @GET("secessions/execute")
    Call<String> executeSecession(
            @Query("id") String userId
            , @Query("reason") int reason);

    // 画像一覧取得
    @GET("inspects/inspectImageList")
    Call<String> getImageList();

    // 検査関連API
    @GET("inspects/inspectNothing")
    Call<String> inspectNothing(@Query("type") int type);

    // 他画面への遷移の検査
    @GET("inspects/inspectOtherTransition")
    Call<String> inspectOtherTransition(@Query("os_type") int osType);

    // 自画面への遷移の検査
    @GET("inspects/inspectSelfTransition")
    Call<String> inspectSelfTransition(
            @Query("os_type") int osType
            , @Query("identification_id") String identificationId
            , @Query("app_cd") String appCd);

    // 起動時の検査
    @GET("inspects/inspectStartUp")
    Call<String> inspectStartUp(
            @Query("identification_id") String identificationId
            , @Query("os_type") int osType
            , @Query("app_cd") String appCd
            , @Query("user_agent") String userAgent
            , @Query("android_advertising_id") String androidAdvertisingId);

    // 検査の初期化
    @GET("inspects/inspectInit")
    Call<String> inspectInit(
            @Query("uid") String uid
            , @Query("identification_id") String identificationId
            , @Query("os_type") int osType
            , @Query("app_cd") String appCd
            , @Query("user_agent") String userAgent
            , @Query("android_advertising_id") String androidAdvertisingId);
}
