/*
 * Binds fourteen buttons of the home layout to HomeFragment's click methods. The constructor finds
 * each button, stores it in its own field, and sets a debouncing listener that calls the matching
 * method. The view is passed only to clickPageButtons and clickFooterButtons, the two handlers
 * that read its id. unbind removes every listener and clears the stored views, and after that the
 * binding cannot be used again.
 */
package com.ralvobex.rakuen;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the menu and footer buttons to listener methods only. The fragment receives no view
 * fields.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. It also serves as the marker that bindings are
   * still active.
   */
  private HomeFragment target;

  /**
   * Each button is kept in its own field so unbind can remove exactly the listener set here.
   */
  private View viewBtnMessageList;

  private View viewBtnInformation;

  private View viewBtnSearchThumbnail;

  private View viewBtnSearchList;

  private View viewBtnSearchMap;

  private View viewBtnFavoriteList;

  private View viewBtnVisitLog;

  private View viewBtnMyProfile;

  private View viewBtnPointPurchase;

  private View viewBtnDescriptionSucceed;

  private View viewBtnDescriptionLimit;

  private View viewBtnFooterBack;

  private View viewBtnFooterHome;

  private View viewBtnFooterPoint;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout. The description string names
    // the binding in that failure's message.
    view = Utils.findRequiredView(source, R.id.btnMessageList, "method 'clickBtnMessageList'");
    viewBtnMessageList = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks, so a double tap does not
    // open two fragments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnMessageList();
      }
    });
    // Separate method from the message list button, though both open the same fragment class.
    view = Utils.findRequiredView(source, R.id.btnInformation, "method 'clickBtnInformation'");
    viewBtnInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnInformation();
      }
    });
    // 検索・お気に入り・足あとは clickPageButtons が id で振り分ける
    view = Utils.findRequiredView(source, R.id.btnSearchThumbnail, "method 'clickPageButtons'");
    viewBtnSearchThumbnail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPageButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchList, "method 'clickPageButtons'");
    viewBtnSearchList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPageButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchMap, "method 'clickPageButtons'");
    viewBtnSearchMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPageButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavoriteList, "method 'clickPageButtons'");
    viewBtnFavoriteList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPageButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVisitLog, "method 'clickPageButtons'");
    viewBtnVisitLog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPageButtons(v);
      }
    });
    // The remaining menu buttons call handlers that take no arguments, so the clicked view is
    // dropped.
    view = Utils.findRequiredView(source, R.id.btnMyProfile, "method 'clickBtnMyProfile'");
    viewBtnMyProfile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnMyProfile();
      }
    });
    // This handler needs the activity, and it returns without action when there is none.
    view = Utils.findRequiredView(source, R.id.btnPointPurchase, "method 'clickBtnPointPurchase'");
    viewBtnPointPurchase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnPointPurchase();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDescriptionSucceed, "method 'clickBtnDescriptionSucceed'");
    viewBtnDescriptionSucceed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnDescriptionSucceed();
      }
    });
    // Last menu button. The footer buttons that follow all share one handler.
    view = Utils.findRequiredView(source, R.id.btnDescriptionLimit, "method 'clickBtnDescriptionLimit'");
    viewBtnDescriptionLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnDescriptionLimit();
      }
    });
    // フッターは MainActivity に id を渡す
    view = Utils.findRequiredView(source, R.id.btnFooterBack, "method 'clickFooterButtons'");
    viewBtnFooterBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFooterHome, "method 'clickFooterButtons'");
    viewBtnFooterHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
    // All three footer buttons call the same method, which passes the id on to MainActivity.
    view = Utils.findRequiredView(source, R.id.btnFooterPoint, "method 'clickFooterButtons'");
    viewBtnFooterPoint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFooterButtons(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target を先に消すので、2回目の unbind は例外になる
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its field is cleared. A button still on screen after unbind
    // no longer calls the fragment.
    viewBtnMessageList.setOnClickListener(null);
    viewBtnMessageList = null;
    viewBtnInformation.setOnClickListener(null);
    viewBtnInformation = null;
    viewBtnSearchThumbnail.setOnClickListener(null);
    viewBtnSearchThumbnail = null;
    viewBtnSearchList.setOnClickListener(null);
    viewBtnSearchList = null;
    viewBtnSearchMap.setOnClickListener(null);
    viewBtnSearchMap = null;
    viewBtnFavoriteList.setOnClickListener(null);
    viewBtnFavoriteList = null;
    viewBtnVisitLog.setOnClickListener(null);
    viewBtnVisitLog = null;
    viewBtnMyProfile.setOnClickListener(null);
    viewBtnMyProfile = null;
    viewBtnPointPurchase.setOnClickListener(null);
    viewBtnPointPurchase = null;
    viewBtnDescriptionSucceed.setOnClickListener(null);
    viewBtnDescriptionSucceed = null;
    viewBtnDescriptionLimit.setOnClickListener(null);
    viewBtnDescriptionLimit = null;
    viewBtnFooterBack.setOnClickListener(null);
    viewBtnFooterBack = null;
    viewBtnFooterHome.setOnClickListener(null);
    viewBtnFooterHome = null;
    // Same order as in the constructor, so every stored view is released.
    viewBtnFooterPoint.setOnClickListener(null);
    viewBtnFooterPoint = null;
  }
}
