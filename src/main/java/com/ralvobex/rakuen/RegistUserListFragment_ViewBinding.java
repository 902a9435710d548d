/*
 * Stores the ListView with id listView into the fragment's field, throwing at bind time if the
 * layout lacks it.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the list's ListView. There are no listeners, so unbind only nulls the field.
 */
public class RegistUserListFragment_ViewBinding implements Unbinder {
  private RegistUserListFragment target;

  public RegistUserListFragment_ViewBinding(RegistUserListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    RegistUserListFragment target = this.target;
    // Nulling target before the field means a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
