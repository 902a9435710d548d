/*
 * Assigns a TermsFragment's title and content fields from its layout and routes close-button
 * clicks to clickBtnClose through a debouncing listener. unbind releases those fields and the
 * listener; a second call throws IllegalStateException.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TermsFragment_ViewBinding implements Unbinder {
    private TermsFragment target;

    private View closeButton;

    public TermsFragment_ViewBinding( final TermsFragment target, View source) {
        this.target = target;

        // Both TextViews only display text, so the close button is the only view kept here for
        // later cleanup.
        target.title = Utils.findRequiredViewAsType( source, R.id.title, "field 'title'", TextView.class );
        target.content = Utils.findRequiredViewAsType( source, R.id.content, "field 'content'", TextView.class );

        closeButton = Utils.findRequiredView( source, R.id.btnClose, "method 'clickBtnClose'" );
        closeButton.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickBtnClose();
            }
        } );
    }

    @Override
    public void unbind() {
        TermsFragment target = this.target;
        if( target == null ) throw new IllegalStateException( "Bindings already cleared." );

        // target is cleared first, so a repeated unbind stops at the exception above.
        this.target = null;

        target.title = null;
        target.content = null;

        closeButton.setOnClickListener( null );
        closeButton = null;
    }
}
