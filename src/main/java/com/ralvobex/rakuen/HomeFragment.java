/*
 * Home menu for MainActivity. Each menu button replaces R.id.container with a new fragment through
 * openFragment, while point purchase and the footer buttons are handed to MainActivity. The
 * information button opens the same MessageListFragment class as the message list, with a "system"
 * argument set to true. The thumbnail search clears MainActivity.thumbnailItems, and the list and
 * map searches both clear MainActivity.mapItems before opening. Views are bound in onCreateView
 * and unbound in onDestroyView.
 */
package com.ralvobex.rakuen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * MainActivity's home screen: a menu button for each part of the app, and the footer.
 */
public class HomeFragment extends Fragment {

  private Unbinder unbinder;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * R.id.container を置き換えてバックスタックに積む
   */
  private void openFragment(Fragment fragment) {
    // replace removes whatever fragment is in R.id.container. addToBackStack(null) lets a back
    // press undo this transaction and bring it back.
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    transaction.replace(R.id.container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @OnClick(R.id.btnMessageList)
  public void clickBtnMessageList() {
    // メッセージ一覧
    openFragment(new MessageListFragment());
  }

  @OnClick(R.id.btnInformation)
  public void clickBtnInformation() {
    // お知らせ一覧
    Fragment fragment = new MessageListFragment();
    Bundle args = new Bundle();
    // This argument is the only difference from the plain message list opened by
    // clickBtnMessageList.
    args.putBoolean("system", true);
    fragment.setArguments(args);
    openFragment(fragment);
  }

  @OnClick({R.id.btnSearchThumbnail, R.id.btnSearchList, R.id.btnSearchMap, R.id.btnFavoriteList,
      R.id.btnVisitLog})
  public void clickPageButtons(View v) {
    // Without an activity nothing opens, since the cases need MainActivity's shared lists.
    if (getActivity() == null) {
      return;
    }
    MainActivity mainActivity = (MainActivity) getActivity();
    // On the back stack like the other entries, so 戻る returns here. Search pages start empty.
    switch (v.getId()) {
      case R.id.btnSearchThumbnail:
        mainActivity.thumbnailItems.clear();
        openFragment(new SearchThumbnailFragment());
        break;
      case R.id.btnSearchList:
        // The list and map pages share mapItems, so opening either one clears it.
        mainActivity.mapItems.clear();
        openFragment(new SearchListFragment());
        break;
      case R.id.btnSearchMap:
        mainActivity.mapItems.clear();
        openFragment(new SearchMapFragment());
        break;
      case R.id.btnFavoriteList:
        openFragment(new FavoriteFragment());
        break;
      // An id not listed in the switch opens nothing.
      case R.id.btnVisitLog:
        openFragment(new VisitLogFragment());
        break;
    }
  }

  @OnClick(R.id.btnMyProfile)
  public void clickBtnMyProfile() {
    // 自分のプロフィール
    openFragment(new RegistProfileFragment());
  }

  @OnClick(R.id.btnPointPurchase)
  public void clickBtnPointPurchase() {
    // Point purchase goes through MainActivity.openBillingPage, not through openFragment.
    if (getActivity() == null) {
      return;
    }
    ((MainActivity) getActivity()).openBillingPage();
  }

  @OnClick(R.id.btnDescriptionSucceed)
  public void clickBtnDescriptionSucceed() {
    // 引き継ぎ
    openFragment(new DescriptionSucceedFragment());
  }

  @OnClick(R.id.btnDescriptionLimit)
  public void clickBtnDescriptionLimit() {
    openFragment(new DescriptionLimitFragment());
  }

  @OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
  public void clickFooterButtons(View v) {
    if (getActivity() == null) {
      return;
    }
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.onFooterButtonClick(v.getId());
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.home_fragment, container, false);
    // Kept so onDestroyView can release the bindings.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }
}
