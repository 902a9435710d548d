/*
 * Shows a full-screen image. onCreateView binds the views and, when an activity and arguments are
 * present, loads the "imageUrl" argument into the image view with Picasso. The close button pops
 * the back stack.
 */
package com.ralvobex.rakuen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "imageUrl" argument full screen. It is added on top of the screen that
 * opened it.
 */
public class ImageViewFragment extends Fragment {

  @BindView(R.id.image)
  ImageView image;

  private Unbinder unbinder;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.btnClose)
  public void clickBtnClose() {
    // Reverses the most recent back-stack transaction in the parent manager.
    getParentFragmentManager().popBackStack();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.image_view_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Without arguments there is no URL, so the view is returned empty.
    if (getActivity() == null || getArguments() == null) {
      return view;
    }

    String imageUrl = getArguments().getString("imageUrl");
    // A missing or empty URL skips loading, and the image view keeps whatever the layout gives it.
    if (!TextUtils.isEmpty(imageUrl)) {
      Picasso.with(getActivity()).load(imageUrl).into(image);
    }

    return view;
  }
}
