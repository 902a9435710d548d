/*
 * Shows the saved search filters as a list, lets the user change each one through a dialog, and
 * then saves them and opens a result screen. onCreateView loads every filter from shared
 * preferences into int fields, attaches SettingListAdapter, which draws each row from those
 * fields, and asks the API for the search point count. A row tap opens a dialog that edits one
 * field, and confirming it refreshes the adapter so the row text follows. Tapping search writes
 * the fields back under the same keys, clears the activity's result lists and replaces this
 * fragment with the map, list or thumbnail screen chosen by the from argument.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchSettingFragment extends Fragment {

    public static final String TAG = "SearchSettingFragment";

    /**
     * Row keys in display order. Both clickListItem and getView switch on these strings, so a key
     * needs a matching case in each to get a dialog and a label.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList(AppConstants.orderFields));

    private Context context;
    /**
     * Set from the from argument. Any value other than SearchMap or SearchList, including this
     * empty default, leads to the thumbnail screen.
     */
    private String fromScreen = "";
    /**
     * Point count from the API. It is shown in the badge when above zero and passed on to the
     * result screen, and it stays 0 if the request fails or does not report success.
     */
    private int searchPoint = 0;
    /**
     * Scratch choice shared by every single-choice dialog: seeded with the field's current value
     * when a dialog opens, moved by each tap, and copied into the field only on OK.
     */
    private int selectedIndex = 0;
    /**
     * Each filter is either an index into its label array or, for age and height, a bound where 0
     * means unset; all are loaded in onCreateView and written back in clickBtnSearch.
     */
    private int searchSex;
    private int searchAge1;
    private int searchAge2;
    private int searchArea;
    private int searchHeight1;
    private int searchHeight2;
    private int searchParam1;
    private int searchParam2;
    private int searchAttachment;
    private int searchOrder;

    private SettingListAdapter adapter;
    /**
     * Row labels, indexed in getView by the matching filter field; the three param2 arrays share
     * one index and searchSex picks which of them applies.
     */
    @BindArray(R.array.searchSex) String[] searchSexArray;
    @BindArray(R.array.searchProfileParams1) String[] searchParam1Array;
    @BindArray(R.array.searchProfileParams2) String[] searchParam2Array;
    @BindArray(R.array.searchProfileParamsMale2) String[] searchParam2MaleArray;
    @BindArray(R.array.searchProfileParamsFemale2) String[] searchParam2FemaleArray;
    @BindArray(R.array.searchArea) String[] searchAreaArray;
    @BindArray(R.array.searchAttachment) String[] searchAttachmentArray;
    @BindArray(R.array.searchOrder) String[] searchOrderArray;

    // ButterknifeBinding
    @BindView(R.id.searchBadge) TextView searchBadge;
    @BindView(R.id.listView) ListView listView;

    /**
     * Holds the bindings made in onCreateView until onDestroyView releases them.
     */
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, searchBadge and listView are null, which is why the point callback checks
        // searchBadge before touching it.
        unbinder.unbind();
    }

    @OnClick(R.id.btnSearch)
    public void clickBtnSearch() {

        // With getActivity() null nothing is saved and no navigation happens.
        if (getActivity() == null) return;

        // Stored under the same keys onCreateView reads, so reopening this screen shows the values
        // just saved.
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_SEX", searchSex);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_AGE1_INT", searchAge1);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_AGE2_INT", searchAge2);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_AREA", searchArea);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_HEIGHT1_INT", searchHeight1);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_HEIGHT2_INT", searchHeight2);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_PARAM1", searchParam1);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_PARAM2", searchParam2);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_ATTACHMENT", searchAttachment);
        ClientUtils.putSharedInt(context, "rakuen", "SEARCH_ORDER", searchOrder);

        ((MainActivity) getActivity()).thumbnailItems.clear();
        ((MainActivity) getActivity()).mapItems.clear();

        // The point count fetched in onCreateView goes to the result screen as an argument; if
        // that request has not answered yet, it is still 0.
        Bundle args = new Bundle();
        args.putInt("searchPoint", searchPoint);

        Fragment toSearchFragment;
        // Example: from set to SearchList opens SearchListFragment; with no from argument
        // fromScreen stays empty and the default branch opens SearchThumbnailFragment.
        switch (fromScreen) {
            case "SearchMap":
                toSearchFragment = new SearchMapFragment();
                break;
            case "SearchList":
                toSearchFragment = new SearchListFragment();
                break;
            default:
                toSearchFragment = new SearchThumbnailFragment();
        }

        toSearchFragment.setArguments(args);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.container, toSearchFragment);
        // The back stack entry lets Back return to this settings screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * pos indexes items directly, since the adapter shows exactly one row per key.
     */
    @OnItemClick(R.id.listView)
    public void clickListItem(int pos, View v) {

        switch (items.get(pos)) {
            case "sex":
                // The single-choice dialogs share one pattern: selectedIndex starts at the field's
                // value, the select method records each tap, the confirm method copies it into the
                // field on OK, and Cancel leaves the field alone. setCancelable(false) leaves OK
                // and Cancel as the only ways out. Example: searchSex 1, tap 2, then Cancel keeps
                // 1, and the next opening starts at 1 again.
                selectedIndex = searchSex;

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleSex)
                        .setSingleChoiceItems(searchSexArray, selectedIndex, (dialog, which) -> selectSex(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> confirmSex(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "age":
                View ageView = getLayoutInflater().inflate(R.layout.dialog_age, v.findViewById(R.id.dialogAge));
                final EditText age1 = ageView.findViewById(R.id.age1);
                final EditText age2 = ageView.findViewById(R.id.age2);
                final RadioGroup radioGroup = ageView.findViewById(R.id.radioGroup);

                // Both bounds at 0 means no age filter, so the dialog opens on the first radio
                // button with the fields disabled; otherwise it shows the saved bounds for
                // editing.
                if (searchAge1 == 0 && searchAge2 == 0) {
                    radioGroup.check(R.id.ageSelect0);
                    age1.setEnabled(false);
                    age2.setEnabled(false);
                } else {
                    radioGroup.check(R.id.ageSelect1);
                    age1.setEnabled(true);
                    age2.setEnabled(true);
                    age1.setText(String.valueOf(searchAge1));
                    age2.setText(String.valueOf(searchAge2));
                }

                // Switching the radio buttons only enables or disables the two fields; nothing is
                // stored until OK runs applyAge.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> toggleAgeFields(ageView, group, checkedId));

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleAge)
                        .setView(ageView)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> applyAge(age1, age2, radioGroup, dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "area":
                selectedIndex = searchArea;

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleSearchArea)
                        .setSingleChoiceItems(R.array.searchArea, selectedIndex, (dialog, which) -> selectArea(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> confirmArea(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "height":
                View heightView = getLayoutInflater().inflate(R.layout.dialog_height, v.findViewById(R.id.dialogHeight));
                final EditText height1 = heightView.findViewById(R.id.height1);
                final EditText height2 = heightView.findViewById(R.id.height2);
                final RadioGroup radioGroupHeight = heightView.findViewById(R.id.radioGroup);

                // Same scheme as age: both bounds at 0 selects heightSelect0 and disables the
                // fields.
                if (searchHeight1 == 0 && searchHeight2 == 0) {
                    radioGroupHeight.check(R.id.heightSelect0);
                    height1.setEnabled(false);
                    height2.setEnabled(false);
                } else {
                    radioGroupHeight.check(R.id.heightSelect1);
                    height1.setEnabled(true);
                    height2.setEnabled(true);
                    height1.setText(String.valueOf(searchHeight1));
                    height2.setText(String.valueOf(searchHeight2));
                }

                radioGroupHeight.setOnCheckedChangeListener((group, checkedId) -> toggleHeightFields(heightView, group, checkedId));

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleHeight)
                        .setView(heightView)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> applyHeight(height1, height2, radioGroupHeight, dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "param1":
                selectedIndex = searchParam1;

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleProf1)
                        .setSingleChoiceItems(R.array.searchProfileParams1, selectedIndex, (dialog, which) -> selectParam1(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> confirmParam1(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "param2":
                selectedIndex = searchParam2;

                // The second profile parameter uses a choice list that depends on searchSex: 0 the
                // general list, 1 the male list, 2 the female list. searchParam2 keeps its index
                // when sex changes, so it then points into the other list.
                int resParams2 = 0;

                switch (searchSex) {
                    case 0:
                        resParams2 = R.array.searchProfileParams2;
                        break;
                    case 1:
                        resParams2 = R.array.searchProfileParamsMale2;
                        break;
                    case 2:
                        resParams2 = R.array.searchProfileParamsFemale2;
                        break;
                }

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleProf2)
                        .setSingleChoiceItems(resParams2, selectedIndex, (dialog, which) -> selectParam2(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> confirmParam2(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "attachment":
                selectedIndex = searchAttachment;

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleSearchAttachment)
                        .setSingleChoiceItems(searchAttachmentArray, selectedIndex, (dialog, which) -> selectAttachment(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> confirmAttachment(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;

            case "order":
                selectedIndex = searchOrder;

                new AlertDialog.Builder(getActivity()).setCancelable(false)
                        .setTitle(R.string.titleSort)
                        .setSingleChoiceItems(searchOrderArray, selectedIndex, (dialog, which) -> selectOrder(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> confirmOrder(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
        }
    }

    /**
     * which is ignored here because, for the OK button, it is a button constant rather than a list
     * position; the chosen row comes from selectedIndex.
     */
    private void confirmAttachment(DialogInterface dialog, int which) {
        searchAttachment = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on every tap in the list, with which being the tapped position.
     */
    private void selectAttachment(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * Same confirm step as the other dialogs; the adapter refresh redraws the order row with the
     * new label.
     */
    private void confirmOrder(DialogInterface dialog, int which) {
        searchOrder = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void selectOrder(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * The index is stored without regard to which of the three param2 lists was shown.
     */
    private void confirmParam2(DialogInterface dialog, int which) {
        searchParam2 = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void selectParam2(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * A new sex changes which param2 list the param2 row and its dialog use from now on.
     */
    private void confirmSex(DialogInterface dialog, int which) {
        searchSex = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void selectSex(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * Copies the last tapped position into the filter and redraws the list.
     */
    private void confirmParam1(DialogInterface dialog, int which) {
        searchParam1 = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void selectParam1(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * Reads the fields only when heightSelect1 is checked. Text that is not all digits, including
     * an empty field, becomes 0, which means no bound on that side. Example: "150" and "" give
     * searchHeight1 150 and searchHeight2 0, shown with textSelectHeightLeft.
     */
    private void applyHeight(EditText height1, EditText height2, RadioGroup radioGroup, DialogInterface dialog, int which) {
        String height1str = height1.getText().toString();
        String height2str = height2.getText().toString();

        if (radioGroup.getCheckedRadioButtonId() == R.id.heightSelect1) {
            if (StringUtils.isNumeric(height1str)) {
                searchHeight1 = Integer.parseInt(height1str);
            } else {
                searchHeight1 = 0;
            }

            if (StringUtils.isNumeric(height2str)) {
                searchHeight2 = Integer.parseInt(height2str);
            } else {
                searchHeight2 = 0;
            }
        } else {
            // The other radio button clears both bounds, whatever the fields still contain.
            searchHeight1 = 0;
            searchHeight2 = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Static because it reaches the fields through heightView rather than through fragment state;
     * heightSelect0 disables both fields and any other checked id enables them.
     */
    private static void toggleHeightFields(View heightView, RadioGroup group, int checkedId) {
        boolean isEnabled;
        EditText height1;
        EditText height2;

        if (checkedId == R.id.heightSelect0) {
            isEnabled = false;
            height1 = heightView.findViewById(R.id.height1);
        } else {
            isEnabled = true;
            height1 = heightView.findViewById(R.id.height1);
        }

        height1.setEnabled(isEnabled);
        height2 = heightView.findViewById(R.id.height2);
        height2.setEnabled(isEnabled);
    }

    private void confirmArea(DialogInterface dialog, int which) {
        searchArea = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void selectArea(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * Same parsing as applyHeight. Example: " 30" contains a space, fails isNumeric and becomes 0,
     * as does a negative sign.
     */
    private void applyAge(EditText age1, EditText age2, RadioGroup radioGroup, DialogInterface dialog, int which) {
        String age1str = age1.getText().toString();
        String age2str = age2.getText().toString();

        if (radioGroup.getCheckedRadioButtonId() == R.id.ageSelect1) {
            if (StringUtils.isNumeric(age1str)) {
                searchAge1 = Integer.parseInt(age1str);
            } else {
                searchAge1 = 0;
            }

            if (StringUtils.isNumeric(age2str)) {
                searchAge2 = Integer.parseInt(age2str);
            } else {
                searchAge2 = 0;
            }
        } else {
            searchAge1 = 0;
            searchAge2 = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * heightView's counterpart for the age dialog: ageSelect0 disables both fields and the other
     * choice enables them.
     */
    private static void toggleAgeFields(View ageView, RadioGroup group, int checkedId) {
        boolean isEnabled;
        EditText age1;
        EditText age2;

        if (checkedId == R.id.ageSelect0) {
            isEnabled = false;
            age1 = ageView.findViewById(R.id.age1);
        } else {
            isEnabled = true;
            age1 = ageView.findViewById(R.id.age1);
        }

        age1.setEnabled(isEnabled);
        age2 = ageView.findViewById(R.id.age2);
        age2.setEnabled(isEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logDebugWithTag(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.search_setting_fragment, container, false);
        // Binding happens before the getActivity() check so unbinder is set even on the early return, which
        // keeps unbind from failing.
        unbinder = ButterKnife.bind(this, view);
        // Without an activity there is no context or API, so the view is returned with no adapter
        // and no point request.
        if (getActivity() == null) return view;

        // Kept for the shared-preference reads below and the writes in clickBtnSearch.
        context = getActivity().getApplicationContext();

        RakuenApi api = ((AppController) getActivity().getApplication()).getApi();

        // The from argument is optional; without it fromScreen stays empty.
        if (getArguments() != null) {
            fromScreen = getArguments().getString("from", "");
        }

        // These reads must come before the adapter is attached, because getView indexes the label
        // arrays with these fields.
        searchOrder = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_ORDER");
        searchSex = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_SEX");
        searchAge1 = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_AGE1_INT");
        searchAge2 = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_AGE2_INT");
        searchArea = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_AREA");
        searchHeight1 = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_HEIGHT1_INT");
        searchHeight2 = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_HEIGHT2_INT");
        searchParam1 = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_PARAM1");
        searchParam2 = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_PARAM2");
        searchAttachment = ClientUtils.getSharedInt(context, "rakuen", "SEARCH_ATTACHMENT");

        adapter = new SettingListAdapter();
        listView.setAdapter(adapter);

        // The saved one-time key is sent with the point request.
        String oneTimeKey = ClientUtils.getSharedString(context, "rakuen", "ONETIME_KEY");

        Call<String> searchPointAccess = api.getActionPoint(oneTimeKey, 1);
        // enqueue returns at once and the callback runs later, possibly after this view has been
        // destroyed.
        searchPointAccess.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Drops the reply if the fragment has lost its activity or been detached in the
                // meantime, since getString and the badge need an attached fragment.
                if (isDetached() || getActivity() == null) return;

                if (response.isSuccessful()) {
                    // The body is split into fields, a status first and then the point count.
                    // Example: fields SUCCESS and 5 set searchPoint to 5 and show the badge with
                    // 5; a count of 0 is stored but leaves the badge hidden.
                    ArrayList<String> resultList = ClientUtils.splitTabList(response.body());
                    if (resultList.size() > 0) {
                        if (resultList.get(0).equals("SUCCESS")) {

                            searchPoint = Integer.parseInt(resultList.get(1));
                            // searchBadge is null once onDestroyView has unbound the view, hence
                            // the check.
                            if (searchPoint > 0 && searchBadge != null) {
                                searchBadge.setText(getString(R.string.textPointBadgeValue, searchPoint));
                                searchBadge.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A failed request is only logged; searchPoint stays 0 and the badge stays hidden.
                AppLog.logDebugWithTag("onFailure", " Throwable " + throwable);
            }
        });
        return view;
    }

    /**
     * Draws one row per key in items from the fragment's current filter fields. It holds no data
     * of its own, so notifyDataSetChanged after a field changes is enough to redraw.
     */
    public class SettingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself; rows are looked up by key in items, not through an item
         * object.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // Recycled rows carry their ViewHolder in the tag, so each inflated row runs the view
            // lookup only once.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            String s = "";

            switch (items.get(i)) {
                case "sex":
                    holder.menuListHeadline.setText(R.string.titleSex);
                    // The field indexes the array directly, so a stored value has to be a valid
                    // index for it.
                    holder.menuListValue.setText(searchSexArray[searchSex]);
                    break;

                case "age":
                    holder.menuListHeadline.setText(R.string.titleAge);

                    // Label by which bounds are set: both above 0 use the range string, only one
                    // uses the matching one-sided string, and neither shows textNonSelect.
                    // Example: 0 and 40 give textSelectAgeRight with 40.
                    if (searchAge1 > 0 && searchAge2 > 0) {
                        s = getString(R.string.textSelectAgeBoth, searchAge1, searchAge2);
                    } else if (searchAge1 > 0) {
                        s = getString(R.string.textSelectAgeLeft, searchAge1);
                    } else if (searchAge2 > 0) {
                        s = getString(R.string.textSelectAgeRight, searchAge2);
                    } else {
                        holder.menuListValue.setText(R.string.textNonSelect);
                        // Leaves the switch before the still-empty s can overwrite the
                        // textNonSelect label.
                        break;
                    }
                    holder.menuListValue.setText(s);
                    break;

                case "area":
                    holder.menuListHeadline.setText(R.string.titleSearchArea);
                    holder.menuListValue.setText(searchAreaArray[searchArea]);
                    break;

                case "height":
                    holder.menuListHeadline.setText(R.string.titleHeight);

                    // Same four cases as age, using the height strings.
                    if (searchHeight1 > 0 && searchHeight2 > 0) {
                        s = getString(R.string.textSelectHeightBoth, searchHeight1, searchHeight2);
                    } else if (searchHeight1 > 0) {
                        s = getString(R.string.textSelectHeightLeft, searchHeight1);
                    } else if (searchHeight2 > 0) {
                        s = getString(R.string.textSelectHeightRight, searchHeight2);
                    } else {
                        holder.menuListValue.setText(R.string.textNonSelect);
                        break;
                    }
                    holder.menuListValue.setText(s);
                    break;

                case "param1":
                    holder.menuListHeadline.setText(R.string.titleProf1);
                    holder.menuListValue.setText(searchParam1Array[searchParam1]);
                    break;

                case "param2":
                    holder.menuListHeadline.setText(R.string.titleProf2);
                    holder.menuListValue.setText(searchParam2Array[searchParam2]);

                    // The label comes from the list that matches searchSex, the same choice the
                    // param2 dialog makes, so the row shows what was picked there.
                    switch (searchSex) {
                        case 0:
                            holder.menuListValue.setText(searchParam2Array[searchParam2]);
                            break;
                        case 1:
                            holder.menuListValue.setText(searchParam2MaleArray[searchParam2]);
                            break;
                        case 2:
                            holder.menuListValue.setText(searchParam2FemaleArray[searchParam2]);
                            break;
                    }
                    break;

                case "attachment":
                    holder.menuListHeadline.setText(R.string.titleSearchAttachment);
                    // searchAttachment indexes the label array directly, as the sex and area rows
                    // do.
                    holder.menuListValue.setText(searchAttachmentArray[searchAttachment]);
                    break;

                case "order":
                    holder.menuListHeadline.setText(R.string.titleSort);
                    // The order row reads its label the same way, straight from searchOrderArray.
                    holder.menuListValue.setText(searchOrderArray[searchOrder]);
                    break;
            }
            return view;
        }

        /**
         * Holds the headline and value views of one row, bound when the row is inflated and reused
         * while the row is recycled.
         */
        public class ViewHolder {
            //ButterknifeBinding
            @BindView(R.id.menuListHeadline) TextView menuListHeadline;
            @BindView(R.id.menuListValue) TextView menuListValue;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
