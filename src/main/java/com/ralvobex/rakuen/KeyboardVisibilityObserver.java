/*
 * Detects the soft keyboard appearing or hiding by comparing the root view's height with the
 * window's visible display frame on every global layout pass. The listener keeps the last state it
 * reported and notifies the KeyboardListener only on transitions.
 */
package com.ralvobex.rakuen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class KeyboardVisibilityObserver {
    private static View getContentView(Activity activity) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        // Takes the first child of the activity's content frame, so the activity's layout must
        // already be set.
        return contentParent.getChildAt(0);
    }

    static void observeKeyboardVisibility(final Activity activity, KeyboardListener listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null) {
            throw new NullPointerException("Parameter:listener must not be null");
        }
        final View contentView = getContentView(activity);

        // ① キーボード表示とみなす高さの差のしきい値(100)
        final int keyboardThresholdPx = Math.round(ClientUtils.dpToPx(activity, 100.0F));

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrameRect = new Rect();
            // Starts false, so a first layout with the keyboard hidden sends no callback.
            private boolean keyboardVisible = false;

            @Override
            public void onGlobalLayout() {
                // ② キーボードを除外した画面領域のサイズを取得
                contentView.getWindowVisibleDisplayFrame(visibleFrameRect);

                // ③ RootViewの高さから算出した、画面領域のサイズを取りのぞく
                int heightDiff = contentView.getRootView().getHeight() - visibleFrameRect.height();

                // ④ 食い違いが100を越える場合はキーボードの表示状態とみなす
                boolean visible = heightDiff > keyboardThresholdPx;

                // 前回のコールバック呼び出し時のキーボード表示状態から変更がない場合、処理を終了
                if (visible == keyboardVisible) {
                    return;
                }

                // キーボードの表示状態を更新
                keyboardVisible = visible;

                // 実装側へ通知
                listener.onKeyboardVisibilityChanged(visible);
            }
        };
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        // Each call adds a new listener with its own state, so observing twice gives two
        // independent trackers.
        observer.addOnGlobalLayoutListener(layoutListener);
    }
}
