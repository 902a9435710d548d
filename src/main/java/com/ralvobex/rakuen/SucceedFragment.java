/*
 * Submits a mail address and password, together with the stored one-time key, through the API's
 * succeed call. A "SUCCESS" reply overwrites UID, ONETIME_KEY and REGIST_CD in the "rakuen" shared
 * preferences, and a dialog then restarts the app at StartupActivity. onCreateView sets apiService
 * and appContext, which the submit flow and the success handler rely on. The host must be a
 * MainActivity, because the progress dialog and footer navigation are reached by casting to it.
 * Focus and touch handlers hide the keyboard, and a keyboard observer hides the footer while the
 * keyboard is open.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SucceedFragment extends Fragment {

    private Unbinder unbinder;
    @BindView(R.id.footerLayout)
    LinearLayout footerLayout;

    @BindView(R.id.mailAddress)
    EditText mailAddress;

    @BindView(R.id.password)
    EditText password;

    /**
     * Set once in onCreateView from the application object and used for every submit.
     */
    private RakuenApi apiService;
    private Context appContext;

    /**
     * A true value hides the footer with GONE, so its space goes to the form. A false value brings
     * the footer back.
     */
    private void onKeyboardVisibilityChanged( boolean isKeyboardVisible ){
        if( footerLayout == null ) return;
        footerLayout.setVisibility( isKeyboardVisible ? View.GONE : View.VISIBLE );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.succeed_fragment, container, false);
        // Binding must happen before anything reads mailAddress, password or footerLayout. The
        // returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this,view );

        // When getActivity() is null, the keyboard observer, apiService and appContext are all left unset.
        if( getActivity() == null ) return view;

        // The observer is registered against the activity rather than this fragment's view.
        KeyboardVisibilityObserver.observeKeyboardVisibility( getActivity(), isKeyboardVisible -> onKeyboardVisibilityChanged( isKeyboardVisible ) );

        apiService = ((AppController)getActivity().getApplication()).getApi();

        appContext = getActivity().getApplicationContext();

        return view;
    }

    /**
     * Releases the bound views. They are null afterwards, which onKeyboardVisibilityChanged checks
     * for.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The signature matches DialogInterface.OnClickListener, and dialog and which are not used.
     * NEW_TASK with CLEAR_TOP brings StartupActivity to the top, clearing activities above it if
     * it is already in the task. The current activity is then finished as well.
     */
    private void restartApp( DialogInterface dialog, int which ) {
        startActivity( new Intent( getActivity(), StartupActivity.class )
            .setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) );

        getActivity().finish();
    }

    /**
     * Expects at least four fields: "SUCCESS", the uid, the onetime key and a flag. A flag of "1"
     * stores REGIST_CD 2; any other value stores 1. Values are saved before the getActivity() check, so they
     * persist even when no dialog can be shown.
     */
    private void handleRegistSuccess( ArrayList<String> result ) {
        {
//          Saves the uid and onetime key.
            ClientUtils.putSharedString( appContext, "rakuen", "UID", result.get( 1 ) );
            ClientUtils.putSharedString( appContext, "rakuen", "ONETIME_KEY", result.get( 2 ) );

            if( result.get( 3 ).equals( "1" ) ) {
                ClientUtils.putSharedInt( appContext, "rakuen", "REGIST_CD", 2 );
            } else {
                ClientUtils.putSharedInt( appContext, "rakuen", "REGIST_CD", 1 );
            }
        }

        if( getActivity() == null ) return;

        // setCancelable(false) blocks Back and outside taps, so the OK button, and with it the
        // restart, is the only way out of this dialog.
        new AlertDialog.Builder( getActivity() )
            .setMessage( R.string.dialogMessage33 )
            .setCancelable( false )
            .setPositiveButton( R.string.dialogOk,( dialog, which ) -> restartApp( dialog, which ) ).show();
    }

    @OnClick
    public void clickBtnSubmit() {

        if( getActivity() == null ) return;

        // Clearing focus fires focusChange, which hides the keyboard before any dialog appears.
        mailAddress.clearFocus();
        password.clearFocus();

        // Only emptiness is checked here; the address format is not tested.
        if( mailAddress.getText().length() == 0 || password.getText().length() == 0 ) {
            ClientUtils.showAlertDialog(
                getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk );

            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        // This reads the key from an earlier registration. handleRegistSuccess replaces it with
        // the key from the reply.
        String oneTimeKey = ClientUtils.getSharedString( appContext, "rakuen", "ONETIME_KEY" );
        apiService.succeed( oneTimeKey, mailAddress.getText().toString(), password.getText().toString() ).enqueue( new Callback<String>() {
            @Override
            public void onResponse( Call<String> call, Response<String> response ) {

                // Either check ends the callback before the MainActivity cast, so a reply that
                // arrives after the fragment has left its activity is dropped.
                if (isDetached() ) return;
                if( getActivity() == null ) return;

                ((MainActivity) getActivity()).dismissProgressDialog();

                // handled stays false for a non-success HTTP status, an empty field list, a
                // "FAILED" with no message, or any other first field. Each of these falls through
                // to the generic error dialog.
                boolean handled = false;
                if( response.isSuccessful() ) {
                    // For example, fields "SUCCESS", "u1", "k1", "1" store UID u1, key k1 and
                    // REGIST_CD 2, then show the restart dialog.
                    ArrayList<String> result = ClientUtils.splitTabList( response.body() );

                    if( result.size() != 0 ) {
                        if( result.get( 0 ).equals( "SUCCESS" ) ) {
                            handleRegistSuccess( result );

                            handled = true;
                        } else if( result.get( 0 ).equals( "FAILED" ) ) {
                            if( result.size() > 1 ) {
                                ClientUtils.showAlertDialogWithMessage( getActivity(),
                                    R.string.dialogError, result.get( 1 ), R.string.dialogOk );

                                handled = true;
                            }
                        }
                    }
                }

                if( !handled ) {
                    ClientUtils.showAlertDialog( getActivity(),
                        R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk );
                }
            }

            @Override
            public void onFailure( Call<String> call, Throwable t ) {

                // Logging comes before the lifecycle checks, so a network failure is recorded even
                // when the fragment is gone.
                AppLog.logDebugWithTag( "onFailure", " Throwable " + t );

                if (isDetached() ) return;
                if( getActivity() == null ) return;

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog( getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk );
            }
        } );
    }

    @OnClick
    public void clickFooterButtons( View view ) {
        // Footer navigation is handed to the host by button id; this fragment does not choose
        // destinations.
        if( getActivity() == null ) return;
        ((MainActivity) getActivity()).onFooterButtonClick( view.getId() );
    }

    @OnFocusChange
    public void focusChange( View v, boolean hasFocus ) {
        // Only losing focus hides the keyboard; gaining focus leaves the keyboard to the system.
        if( !hasFocus && getActivity() != null ) ClientUtils.hideKeyboard( getActivity(), v );
    }

    @OnTouch
    public boolean touchBackground( MotionEvent motionEvent ) {
        // Only ACTION_DOWN clears focus, once per gesture. Returning false leaves the touch
        // unconsumed, so other handling of the background still receives it.
        if( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
            mailAddress.clearFocus();
            password.clearFocus();
        }
        return false;
    }

}
