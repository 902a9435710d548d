/*
 * Binds the headline and value text views of a settings-row holder from a row view and releases
 * them again: the constructor looks each view up by id and fails if it is missing or of the wrong
 * type, and unbind nulls both fields.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchSettingFragment$SettingListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SearchSettingFragment.SettingListAdapter.ViewHolder target;

    public SearchSettingFragment$SettingListAdapter$ViewHolder_ViewBinding(SearchSettingFragment.SettingListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
        target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchSettingFragment.SettingListAdapter.ViewHolder target = this.target;
        // A second unbind call finds target already null and throws, so each binding can be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.menuListHeadline = null;
        target.menuListValue = null;
    }
}
