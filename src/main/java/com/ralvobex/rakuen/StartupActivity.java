/*
 * Hosts the startup screen. On a fresh launch it puts a StartupCheckFragment into the container
 * view and registers the app's notification channel. A recreated activity keeps the fragments the
 * system restored. Other screens call showRegistUserList to swap in a RegistUserListFragment, and
 * showLoadingDialog and dismissLoadingDialog share the loadingDialog field so that only one
 * progress dialog is created at a time. The window is marked secure before any fragment is shown.
 */
package com.ralvobex.rakuen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class StartupActivity extends AppCompatActivity {

    /**
     * Non-null while a dialog made by showLoadingDialog is held; this is the guard that stops a
     * second dialog from being created.
     */
    private CustomProgressDialog loadingDialog = null;

    public static final String TAG = StartupActivity.class.getSimpleName();

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id "channel1" is the key that notifications must name to be posted on this
            // channel.
            NotificationChannel notificationChannel = new NotificationChannel(
                "channel1", getString(R.string.notificationChannelName),
                NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.GREEN); //通知マークの色設定
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); //ロック画面での表示方法設定

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    void dismissLoadingDialog() {
        // If the dialog exists but is no longer showing, the field stays set, and
        // showLoadingDialog keeps returning early while it does.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    void showRegistUserList(int typeCd) {
        Fragment fragment = new RegistUserListFragment();
        Bundle args = new Bundle();
        // The value is passed to the new fragment under the key "typeCd" in its arguments bundle.
        args.putInt("typeCd", typeCd );
        fragment.setArguments( args );

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in R.id.container, and no back-stack entry is
        // added, so Back does not return to it.
        transaction.replace( R.id.container, fragment );
        transaction.commit();
    }

    void showLoadingDialog() {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = new CustomProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );
        setContentView(R.layout.startup);


        // FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
        // preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // savedInstanceState is null only on a first creation. After a rotation or restore, the
        // fragment manager brings back the existing fragment, and replacing it here would discard
        // that restored state.
        if( savedInstanceState == null ) {
            AppLog.logDebugWithTag( TAG, "Start" );
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace( R.id.container, new StartupCheckFragment());
            transaction.commit();

        	createNotificationChannel();
        }
    }
}
