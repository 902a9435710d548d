/*
 * Connects a SucceedFragment to its inflated layout. The constructor looks up each required view,
 * assigns the fragment's mailAddress, password and footerLayout fields, and routes focus, click
 * and touch events to the fragment's handler methods. Every view that gets a listener is also kept
 * in a field here, so that unbind can detach it. After unbind the fragment's view fields are null,
 * and a second unbind throws IllegalStateException.
 */
package com.ralvobex.rakuen;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SucceedFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the bindings as already released.
     */
    private SucceedFragment target;

    private View mailAddressView;
    private View passwordView;
    private View submitButton;
    private View footerBackButton;
    private View footerHomeButton;
    private View footerPointButton;
    private View backgroundLayout;

    public SucceedFragment_ViewBinding( final SucceedFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, and the description string
        // names, in that error, the member that needed it.
        View viewMailAddress = Utils.findRequiredView( source, R.id.mailAddress, "field 'mailAddress' and method 'focusChange'" );
        mailAddressView = viewMailAddress;
        target.mailAddress = Utils.castView( viewMailAddress, R.id.mailAddress, "field 'mailAddress'", EditText.class );
        // Both EditText fields share focusChange. It receives the view, so it can hide the
        // keyboard for whichever field lost focus.
        mailAddressView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                target.focusChange( v, hasFocus );
            }
        } );

        View viewPassword = Utils.findRequiredView( source, R.id.password, "field 'password' and method 'focusChange'" );
        passwordView = viewPassword;
        target.password = Utils.castView( viewPassword, R.id.password, "field 'password'", EditText.class );
        passwordView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View v, boolean hasFocus ) {
                target.focusChange( v, hasFocus );
            }
        } );

        // footerLayout has no listener, so no view reference is kept here for it.
        target.footerLayout = Utils.findRequiredViewAsType( source, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class );

        View viewSubmit = Utils.findRequiredView( source, R.id.btnSubmit, "method 'clickBtnSubmit'" );
        submitButton = viewSubmit;
        // DebouncingOnClickListener suppresses rapid repeat clicks, which keeps a quick double tap
        // from starting two submits.
        submitButton.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickBtnSubmit();
            }
        } );

        // The three footer buttons share clickFooterButtons, which tells them apart by the clicked
        // view's id.
        View viewFooterBack = Utils.findRequiredView( source, R.id.btnFooterBack, "method 'clickFooterButtons'" );
        footerBackButton = viewFooterBack;
        footerBackButton.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickFooterButtons( v );
            }
        } );

        View viewFooterHome = Utils.findRequiredView( source, R.id.btnFooterHome, "method 'clickFooterButtons'" );
        footerHomeButton = viewFooterHome;
        footerHomeButton.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickFooterButtons( v );
            }
        } );

        View viewFooterPoint = Utils.findRequiredView( source, R.id.btnFooterPoint, "method 'clickFooterButtons'" );
        footerPointButton = viewFooterPoint;
        footerPointButton.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickFooterButtons( v );
            }
        } );

        View viewLayout = Utils.findRequiredView( source, R.id.layout, "method 'touchBackground'" );
        backgroundLayout = viewLayout;
        // The fragment's return value is passed back, so touchBackground decides whether the touch
        // is consumed.
        backgroundLayout.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                return target.touchBackground( event );
            }
        } );
    }

    @Override
    public void unbind() {
        SucceedFragment target = this.target;
        if( target == null ) throw new IllegalStateException( "Bindings already cleared." );

        // target is cleared first, so any later unbind stops at the exception above.
        this.target = null;

        // Nulling these fields lets the fragment's null checks, such as the one on footerLayout,
        // detect a released view.
        target.mailAddress = null;
        target.password = null;
        target.footerLayout = null;

        mailAddressView.setOnFocusChangeListener( null );
        mailAddressView = null;

        passwordView.setOnFocusChangeListener( null );
        passwordView = null;

        submitButton.setOnClickListener( null );
        submitButton = null;

        footerBackButton.setOnClickListener( null );
        footerBackButton = null;

        footerHomeButton.setOnClickListener( null );
        footerHomeButton = null;

        footerPointButton.setOnClickListener( null );
        footerPointButton = null;

        backgroundLayout.setOnTouchListener( null );
        backgroundLayout = null;
    }
}
