/*
 * Shows one system message fetched by id. onCreateView reads "messageId" from the arguments,
 * requests the message through getMessage with the stored one-time key, and fills the date and
 * text views from the first row of the parsed reply. The first URL found in the text is kept in
 * messageUrl, and a tap on the message opens it with an ACTION_VIEW intent. The host must be a
 * MainActivity for the progress dialog and footer buttons. A zero id, an unusable reply or a
 * network error ends in an error dialog.
 */
package com.ralvobex.rakuen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SystemChatFragment extends Fragment {

    public static final String TAG = SystemChatFragment.class.getSimpleName();

    private Unbinder unbinder;

    @BindView(R.id.systemMessage)
    TextView systemMessage;
    @BindView(R.id.receiverDatetime)
    TextView receiverDatetime;

//  URL Patterns
    private final Pattern urlPattern = Pattern.compile(
        "(http://|https://)[\\w.\\-/:#?=&;%~+]+", Pattern.CASE_INSENSITIVE );

//  URL found in the message
    private String messageUrl;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.system_chat_fragment, container, false );

        unbinder = ButterKnife.bind( this, view );

        // Both early returns leave the screen blank, with no request sent and no dialog shown.
        if( getActivity() == null ) return view;
        if( getArguments() == null ) return view;

        RakuenApi apiService = ((AppController)getActivity().getApplication()).getApi();

        // 0 is the default for a missing key, so an absent id and an explicit 0 are both rejected
        // here.
        long messageId = getArguments().getLong( "messageId", 0 );
        if( messageId == 0 ) {
            ClientUtils.showAlertDialog( getActivity(),
                R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk );
            return view;
        }

        AppLog.logDebugWithTag( TAG + ".messageId",  String.valueOf( messageId ) );

//      Submit request to obtain data.
        ((MainActivity) getActivity()).showProgressDialog();

        String oneTimeKey = ClientUtils.getSharedString( getActivity().getApplication(), "rakuen", "ONETIME_KEY" );
        apiService.getMessage( oneTimeKey, messageId, 3, 0 ).enqueue( new Callback<String>() {

            @Override
            public void onResponse( Call<String> call, Response<String> response ) {

                // These checks keep a late reply from touching a fragment that is no longer
                // attached to an activity.
                if( isDetached() ) return;

                if( getActivity() == null ) return;

                ((MainActivity) getActivity()).dismissProgressDialog();

                boolean handled = false;
                if( response.isSuccessful() ) {
                    ArrayList<ArrayList<String>> resultArray = ClientUtils.parseTable( response.body() );

                    if( resultArray.size() != 0 ) {
                        // A "FAILED" row with a message shows the server text. Any other row with
                        // at least five fields is shown as a message.
                        if( resultArray.get(0).get(0).equals( "FAILED" ) && resultArray.get(0).size() > 1 ) {
                            ClientUtils.showAlertDialogWithMessage( getActivity(),
                                R.string.dialogError, resultArray.get(0).get(1), R.string.dialogOk );

                            handled = true;
                        }
                        else if( resultArray.get(0).size() > 4 ) {
                            handled = true;

                            // The fifth field is split on a space into date and time parts, then
                            // on "/" and ":". When both have three pieces, month, day and hour are
                            // printed as integers, so leading zeros disappear, while minutes stay
                            // as text and keep their two digits.
                            String[] datetime = resultArray.get( 0 ).get( 4 ).split( " " );
                            String[] date = datetime[0].split( "/" );
                            String[] time = datetime[1].split( ":" );

                            if( date.length == 3 && time.length == 3 ) {
//                              Formats month, day, hour and minute.
                                receiverDatetime.setText(
                                    getString( R.string.textMessageDate, Integer.valueOf( date[1] ), Integer.valueOf( date[2] ), Integer.valueOf( time[0] ), time[1] ));
                            } else {
//                              Drops the year and seconds.
                                receiverDatetime.setText( resultArray.get( 0 ).get( 4 ).substring( 5, 16 ) );
                            }

                            // The fourth field of the row is the message text shown to the user.
                            systemMessage.setText(resultArray.get(0).get(3));

                            // Only the first match is kept, so a tap cannot open any later URL in
                            // the same message.
                            final Matcher m = urlPattern.matcher( resultArray.get(0).get(3) );     //  Set target string
                            if( m.find() ) messageUrl = m.group();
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
                // Logging comes before the lifecycle checks, so the failure is recorded even when
                // the fragment is gone.
                AppLog.logDebugWithTag( "onFailure", " Throwable " + t );

                if( isDetached() ) return;

                if( getActivity() == null ) return;

                ((MainActivity) getActivity()).dismissProgressDialog();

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

//*****************************************************************************************
//  BUTTON CLICK
//*****************************************************************************************
    @OnClick
    public void clickFooterButtons( View view ) {
        if( getActivity() == null ) return;
        ((MainActivity) getActivity()).onFooterButtonClick( view.getId() );
    }

    /**
     * The URL opens in whichever app handles ACTION_VIEW for it, outside this app.
     */
    @OnClick public void clickMessage() {
        if( messageUrl != null && messageUrl.length() > 0 ) {
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( messageUrl ) ) );
        }
    }

}
