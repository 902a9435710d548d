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
 * Offers two onward screens plus the footer. Each onward screen is a new fragment placed in
 * R.id.container.
 */
public class DescriptionSucceedFragment extends Fragment {

  private Unbinder unbinder;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.btnMailAddress)
  public void clickBtnMailAddress() {
    // Each click creates a fresh MailAddressFragment. clickBtnSucceed uses the same replace,
    // addToBackStack, commit sequence, so keep the two in step.
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    transaction.replace(R.id.container, new MailAddressFragment());
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @OnClick(R.id.btnSucceed)
  public void clickBtnSucceed() {
    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    transaction.replace(R.id.container, new SucceedFragment());
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @OnClick({R.id.btnFooterBack, R.id.btnFooterHome, R.id.btnFooterPoint})
  public void clickFooterButtons(View v) {
    // Without getActivity() there is no host to pass the clicked id to, so the click is dropped.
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
    View view = inflater.inflate(R.layout.description_succeed_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }


}
