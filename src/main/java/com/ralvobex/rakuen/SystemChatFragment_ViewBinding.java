/*
 * Connects a SystemChatFragment to its layout. The constructor assigns systemMessage and
 * receiverDatetime, routes clicks on the message text to clickMessage, and routes clicks on the
 * back and home footer buttons to clickFooterButtons. Views with listeners are kept in fields so
 * that unbind can detach them. unbind then nulls the fragment's fields, and a second call throws
 * IllegalStateException.
 */
package com.ralvobex.rakuen;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemChatFragment_ViewBinding implements Unbinder {
    private SystemChatFragment target;
    private View systemMessageView;
    private View footerBackButton;
    private View footerHomeButton;

    public SystemChatFragment_ViewBinding( final SystemChatFragment target, View source ) {
        this.target = target;

        // The message TextView is both a bound field and a click target, so one lookup serves
        // both.
        View view = Utils.findRequiredView( source, R.id.systemMessage, "field 'systemMessage' and method 'clickMessage'" );
        this.systemMessageView = view;
        target.systemMessage = Utils.castView( view, R.id.systemMessage, "field 'systemMessage'", TextView.class );
        view.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickMessage();
            }
        } );

        // receiverDatetime only displays text and gets no listener, so no reference to it is kept
        // here.
        target.receiverDatetime = Utils.findRequiredViewAsType( source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class );

        View view2 = Utils.findRequiredView( source, R.id.btnFooterBack, "method 'clickFooterButtons'" );
        this.footerBackButton = view2;
        view2.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickFooterButtons( v );
            }
        } );

        View view3 = Utils.findRequiredView( source, R.id.btnFooterHome, "method 'clickFooterButtons'" );
        this.footerHomeButton = view3;
        view3.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickFooterButtons( v );
            }
        } );
    }

    @Override
    public void unbind() {
        SystemChatFragment target = this.target;
        if( target == null ) throw new IllegalStateException( "Bindings already cleared." );

        // Nulling target before the cleanup makes any later unbind fail at the check above.
        this.target = null;

        target.systemMessage = null;
        target.receiverDatetime = null;
        this.systemMessageView.setOnClickListener( null );
        this.systemMessageView = null;
        this.footerBackButton.setOnClickListener( null );
        this.footerBackButton = null;
        this.footerHomeButton.setOnClickListener( null );
        this.footerHomeButton = null;
    }
}
