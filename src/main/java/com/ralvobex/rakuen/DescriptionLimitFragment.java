package com.ralvobex.rakuen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

/**
 * This screen's only behaviour is the shared footer. Views are bound in onCreateView and unbound
 * in onDestroyView.
 */
public class DescriptionLimitFragment extends Fragment {

  private Unbinder unbinder;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // unbinder is set only in onCreateView, and a second unbind throws.
    unbinder.unbind();
  }

  @OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
  public void clickFooterButtons(View v) {
    if (getActivity() == null) {
      return;
    }
    // The cast requires a MainActivity host. Any other host throws ClassCastException.
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.onFooterButtonClick(v.getId());
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.description_limit_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }


}
