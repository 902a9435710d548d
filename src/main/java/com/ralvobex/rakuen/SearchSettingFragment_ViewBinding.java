/*
 * Connects SearchSettingFragment to its layout and resources. The list view gets an item-click
 * listener that forwards the position and row view to clickListItem, the search button gets a
 * debouncing listener that calls clickBtnSearch, and searchBadge is looked up by id. The
 * constructor also copies eight option arrays from resources into the target's fields. unbind
 * clears the target, nulls the two view fields and removes both listeners; the arrays stay set,
 * and a second call throws.
 */
package com.ralvobex.rakuen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchSettingFragment_ViewBinding implements Unbinder {
  private SearchSettingFragment target;

  private View listItemView;

  private View searchButtonView;

  public SearchSettingFragment_ViewBinding(final SearchSettingFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener; castView then checks that the view is a
    // ListView.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listItemView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The handler takes the position first and the row view second, the reverse of the
        // listener's own order.
        target.clickListItem(position, itemView);
      }
    });
    target.searchBadge = Utils.findRequiredViewAsType(source, R.id.searchBadge, "field 'searchBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'clickBtnSearch'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnSearch();
      }
    });
    // The arrays are loaded through the layout's own context, so they follow that view's resource
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.searchOrderArray = res.getStringArray(R.array.searchOrder);
    target.searchSexArray = res.getStringArray(R.array.searchSex);
    target.searchAreaArray = res.getStringArray(R.array.searchArea);
    target.searchParam1Array = res.getStringArray(R.array.searchProfileParams1);
    target.searchParam2Array = res.getStringArray(R.array.searchProfileParams2);
    // The male and female variants of the second option list are loaded alongside the general one.
    target.searchParam2MaleArray = res.getStringArray(R.array.searchProfileParamsMale2);
    target.searchParam2FemaleArray = res.getStringArray(R.array.searchProfileParamsFemale2);
    target.searchAttachmentArray = res.getStringArray(R.array.searchAttachment);
  }

  @Override
  public void unbind() {
    SearchSettingFragment target = this.target;
    // Throws once unbind has already run, since the target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.searchBadge = null;

    ((AdapterView<?>) listItemView).setOnItemClickListener(null);
    listItemView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
