/*
 * Shows a document chosen by the "articleCd" argument. It sets the title for codes 0, 1 or 2, then
 * fetches the article for language "ja" through getUnAuthArticle and renders the text as HTML with
 * tappable links. Unlike the other screens, it runs its own progress dialog through the
 * loadingDialog field rather than calling the host activity. The close button pops the parent
 * fragment manager's back stack.
 */
package com.ralvobex.rakuen;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content)
    TextView content;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.terms_fragment, container, false );
        unbinder = ButterKnife.bind(this, view);

        if( getActivity() == null ) return view;
        if( getArguments() == null ) return view;

        RakuenApi apiService = ((AppController)getActivity().getApplication()).getApi();

        int articleCd = getArguments().getInt( "articleCd" ,0 );
        // Any other code leaves the title as the layout set it, but that article is still
        // requested.
        switch( articleCd ) {
            case 0:
                title.setText( R.string.titleTerms );
                break;
            case 1:
                title.setText( R.string.titlePrivacyPolicy );
                break;
            case 2:
                title.setText( R.string.titleLaw );
                break;
        }
        // LinkMovementMethod makes links in the rendered HTML respond to taps; without it they
        // would display but not open.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog is shown before the request so that it covers the whole wait; each callback
        // dismisses it first.
        showLoadingDialog();

        apiService.getUnAuthArticle("ja", articleCd).enqueue( new Callback<String>() {
            @Override
            public void onResponse( Call<String> call, Response<String> response ) {
                // The dialog is dismissed before the null check, so it closes even when the view
                // is already gone.
                dismissLoadingDialog();
                // The view may be gone by the time the reply arrives.
                if( content == null ) return;

                boolean handled = false;
                if( response.isSuccessful() ) {
                    ArrayList<String> resultArray = ClientUtils.splitTabList( response.body() );

                    if( resultArray.size() != 0 ) {
                        if( resultArray.get(0).equals( "SUCCESS" ) ) {
                            // Exactly two fields are required, the status and the article body; a
                            // longer reply falls through to the error dialog.
                            if( resultArray.size() == 2 ) {
                                handled = true;
                                // Newlines become <br> because HTML rendering ignores raw line
                                // breaks. From API 24 the flag form is used, in legacy mode.
                                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                                    content.setText( Html.fromHtml( resultArray.get(1).replace( "\n", "<br>" ) ) );
                                } else {
                                    content.setText( Html.fromHtml( resultArray.get(1).replace( "\n", "<br>" ), Html.FROM_HTML_MODE_LEGACY ) );
                                }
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

                AppLog.logDebugWithTag( "onFailure", " Throwable " + t );

                dismissLoadingDialog();
                if( content == null ) return;

                ClientUtils.showAlertDialog( getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk );
            }
        } );

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnClose() {
        // Pops the most recent entry of the parent manager's back stack; this is how the screen
        // closes.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Holds the dialog from showLoadingDialog. Null means none is held, which is what lets
     * showLoadingDialog create one.
     */
    private CustomProgressDialog loadingDialog = null;

    private void dismissLoadingDialog() {

        if( loadingDialog != null
            && loadingDialog.isShowing() ) {

            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showLoadingDialog() {
        if( loadingDialog != null ) {
            return;
        }
        // The dialog uses the activity as its context. It cannot be cancelled by the user, so only
        // dismissLoadingDialog removes it.
        loadingDialog = new CustomProgressDialog( getActivity() );
        loadingDialog.setCanceledOnTouchOutside( false );
        loadingDialog.setCancelable( false );
        loadingDialog.show();
    }
}
