/*
 * Fetches the user's point balance and the list of products for sale when its view is created, and
 * shows both. onCreateView binds the views, takes the shared API client, wires an ArrayAdapter to
 * itemTexts, starts both requests, then asks MainActivity to handle pending purchases. The product
 * request fills MainActivity.productItems and itemTexts in the same loop, and clickList relies on
 * that shared order to map a tapped row back to a product ID. Each callback stops if the fragment
 * is detached or has no activity. Any reply it does not recognise ends in the generic error
 * dialog.
 */
package com.ralvobex.rakuen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import model.ProductItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's points and the products on sale. A tap starts the purchase of that product.
 */
public class BillingFragment extends Fragment {

  @BindView(R.id.pointText)
  TextView pointText;

  @BindView(R.id.listView)
  ListView listView;

  // 商品一覧の表示文字列（MainActivity.productItems と同じ順）
  private final List<String> itemTexts = new ArrayList<>();

  /**
   * Backed directly by itemTexts, so clearing and refilling that list and then calling
   * notifyDataSetChanged is enough to redraw the rows.
   */
  private ArrayAdapter<String> adapter;
  private RakuenApi apiService;
  private Unbinder unbinder;

  /**
   * 保有ポイントを取得して表示する（getLoginUserData の15番目）
   */
  void loadPoints() {
    if (getActivity() == null) {
      return;
    }
    ((MainActivity) getActivity()).showProgressDialog();

    String sessionId = ClientUtils.getSharedString(getActivity(), "rakuen", "ONETIME_KEY");
    apiService.getLoginUserData(sessionId, 1).enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        // The reply can arrive after the user has left this screen. Without an activity there is
        // nothing to dismiss or show.
        if (isDetached() || getActivity() == null) return;

        ((MainActivity) getActivity()).dismissProgressDialog();

        if (response.isSuccessful()) {
          ArrayList<String> fields = ClientUtils.splitTabList(response.body());
          // Reading index 15 needs at least 16 fields. For example, a SUCCESS reply with 10 fields
          // skips this branch and shows the error dialog. Integer.valueOf parses the field, so the
          // raw text must be a plain integer.
          if (fields.size() > 15 && fields.get(0).equals("SUCCESS")) {
            pointText.setText(getString(R.string.textMyPointValue, Integer.valueOf(fields.get(15))));
            return;
          }
        }
        // Reached on a non-2xx HTTP status, or when the body is not a long enough SUCCESS list.
        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
            R.string.dialogErrorMessage, R.string.dialogOk);
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
        if (isDetached() || getActivity() == null) return;

        ((MainActivity) getActivity()).dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
            R.string.dialogErrorMessage, R.string.dialogOk);
      }
    });
  }

  /**
   * 商品一覧を取得して MainActivity.productItems に入れ、商品情報を問い合わせる
   */
  void loadItems() {
    if (getActivity() == null) {
      return;
    }
    ((MainActivity) getActivity()).showProgressDialog();

    String sessionId = ClientUtils.getSharedString(getActivity(), "rakuen", "ONETIME_KEY");
    apiService.getProductIds(sessionId).enqueue(new Callback<String>() {
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        if (isDetached() || getActivity() == null) return;

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.dismissProgressDialog();

        if (!response.isSuccessful()) {
          ClientUtils.showAlertDialog(mainActivity, R.string.dialogError,
              R.string.dialogErrorMessage, R.string.dialogOk);
          return;
        }

        // 行: 0 商品ID, 1 表示名, 2 価格表示。先頭行が "FAILED" ならメッセージ
        ArrayList<ArrayList<String>> rows = ClientUtils.parseTable(response.body());
        // A FAILED first row shows the server's own message from column 1 in place of the generic
        // error text.
        if (rows.size() > 0 && rows.get(0).get(0).equals("FAILED")) {
          ClientUtils.showAlertDialogWithMessage(mainActivity, R.string.dialogError,
              rows.get(0).get(1), R.string.dialogOk);
          return;
        }
        // Both lists are cleared and refilled in the same loop, which keeps a list position valid
        // for both. Each row is read at columns 0 to 2.
        mainActivity.productItems.clear();
        itemTexts.clear();
        for (ArrayList<String> row : rows) {
          ProductItem item = new ProductItem();
          item.productId = row.get(0);
          item.label = row.get(1);
          item.price = row.get(2);
          mainActivity.productItems.add(item);
          itemTexts.add(getString(R.string.textProductItem, item.label, item.price));
        }
        // Called only after productItems holds the new rows, so it sees the fresh list.
        mainActivity.queryProductDetails();
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure(Call<String> call, Throwable t) {
        AppLog.logDebugWithTag("onFailure", " Throwable " + t);
        if (isDetached() || getActivity() == null) return;

        ((MainActivity) getActivity()).dismissProgressDialog();

        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError,
            R.string.dialogErrorMessage, R.string.dialogOk);
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The fragment can outlive its view, so the bound view fields are released here.
    unbinder.unbind();
  }

  @OnItemClick(R.id.listView)
  public void clickList(int position) {
    if (getActivity() == null) {
      return;
    }
    MainActivity mainActivity = (MainActivity) getActivity();
    // The tapped position indexes productItems directly. This works because the shown rows come
    // from itemTexts, which is filled in the same order.
    mainActivity.startPurchase(mainActivity.productItems.get(position).productId);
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
    View view = inflater.inflate(R.layout.billing_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Without an activity, no API client or adapter is set up and neither request starts.
    if (getActivity() == null) {
      return view;
    }

    apiService = ((AppController) getActivity().getApplication()).getApi();

    adapter = new ArrayAdapter<>(getActivity(), R.layout.billing_list_item, itemTexts);
    listView.setAdapter(adapter);

    // Both requests start at once. Each one shows and dismisses the progress dialog on its own.
    loadPoints();
    loadItems();
    // 未処理の購入があれば処理する
    ((MainActivity) getActivity()).refreshBilling();

    return view;
  }
}
