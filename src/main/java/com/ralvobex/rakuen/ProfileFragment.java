/*
 * Shows another user's profile, fetched from the server, and lets the viewer act on it: open the
 * full image (sometimes after spending points), toggle favorite, unlock the message limit, report
 * or block, and send a message with an optional image or video attachment. onCreateView reads the
 * fragment arguments and requests the profile; bindProfile then fills the views and sets the
 * shared flags and URLs (limitUnlocked, favorited, reported, thumbnailUrl, fullImageUrl) that the
 * click handlers read later. Every server reply is a tab-separated string split by
 * ClientUtils.splitTabList, whose first element is "SUCCESS" or "FAILED" and whose later elements
 * hold a point value or an error message. Nearly every request shows the activity's progress
 * dialog first and dismisses it in the callback, after checking that the fragment is still
 * attached to an activity.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.squareup.picasso.Picasso;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {
    /**
     * Tag passed to AppLog so this fragment's debug lines can be told apart.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView only after the activity and arguments checks pass, so every request
     * below relies on onCreateView having got that far.
     */
    private RakuenApi apiService;
    /**
     * Application context, used here only to read the ONETIME_KEY value that every request sends
     * as its first argument.
     */
    private Context appContext;

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView; some late network
     * callbacks check their view for null before using it.
     */
    @BindView(R.id.btnAttachment) ImageView btnAttachment;
    @BindView(R.id.btnBlock) ImageView btnBlock;
    @BindView(R.id.btnFavorite) ImageView btnFavorite;
    @BindView(R.id.btnLimit) ImageView btnLimit;
    @BindView(R.id.nickname) TextView nicknameText;
    @BindView(R.id.sex) TextView sexText;
    @BindView(R.id.age) TextView ageText;
    @BindView(R.id.address) TextView addressText;
    @BindView(R.id.height) TextView heightText;
    @BindView(R.id.prof1) TextView prof1Text;
    @BindView(R.id.prof2) TextView prof2Text;
    @BindView(R.id.selfIntroduction) TextView selfIntroduction;
    @BindView(R.id.inputForm) LinearLayout inputForm;
    @BindView(R.id.message) EditText message;
    @BindView(R.id.imageBadge) TextView imageBadge;
    @BindView(R.id.imageFilter) TextView imageFilter;

    @BindArray(R.array.profileParamTitles) String[] profileParamTitles;

    private Unbinder unbinder;
    /**
     * Value of the "from" argument, handed to MainActivity.showPage after a successful block to
     * leave this screen.
     */
    private String fromScreen;
    /**
     * Target user of every request; 0 (the argument default) is treated as missing, and then no
     * profile request is made.
     */
    private int userId;
    /**
     * Set by profile field 14, by messageSendCd 0, or by a successful unlockLimit; it is never
     * cleared within this fragment.
     */
    private boolean limitUnlocked = false;
    /**
     * Cost returned by the action-14 point lookup in clickBtnLimit, and passed unchanged to
     * sendFreeUser when the user confirms.
     */
    private int limitPoint = 0;
    /**
     * Chooses whether the favorite button adds or removes; it changes only after the server
     * answers SUCCESS, so a failed request leaves the icon and the flag as they were.
     */
    private boolean favorited = false;
    /**
     * When true, the block button skips the report menu and asks only for block confirmation.
     */
    private boolean reported = false;
    /**
     * Both URLs stay empty unless profile field 11 is non-empty; an empty fullImageUrl makes
     * thumbnail taps do nothing.
     */
    private String thumbnailUrl = "";
    private String fullImageUrl = "";
    /**
     * Point cost of the full image, read by loadThumbnail; a value above 0 makes clickThumbnail
     * charge through usePoint before opening the viewer.
     */
    private int imageBadgePoint = 0;
    /**
     * Point value sent with each message; only the action-9 lookup in clickBtnSendMessage writes
     * it.
     */
    private int messagePoint = 0;
    /**
     * Guards against a second send while one is in flight; it is set before the first request and
     * cleared in the callbacks that end the attempt.
     */
    private boolean sendingMessage = false;
    /**
     * Index picked in the report menu; reset to 0 before each showing, so the menu always opens on
     * its first item.
     */
    private int reportType = 0;
    /**
     * Set only by the picker callback, for image or video MIME types, and cleared when the
     * attachment button is pressed and after a successful send.
     */
    private Uri attachmentUri = null;
    /**
     * Index from the attachment dialog, 0 for image and anything else for video. It picks both the
     * picker's MIME list and the multipart field ("picture" or "movie") in sendMessage, whatever
     * type the chosen file turns out to have.
     */
    private int attachmentType = 0;
    /**
     * From the "messageSendCd" argument, default 1. It is sent with the profile request and with
     * each message, and a value of 0 skips the point lookup before sending.
     */
    private int messageSendCd;

    @BindView(R.id.thumbnail) ImageView thumbnailImage;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment is started. A cancelled picker delivers a null uri, and a file whose type is
     * unknown or neither image nor video is ignored, so in those cases the attachment stays
     * cleared from clickBtnAttachment.
     */
    private final ActivityResultLauncher<String[]> pickAttachmentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
        if (getContext() != null) {
            if (uri != null) {
                ContentResolver contentResolver = getContext().getContentResolver();
                // getType can return null for a URI whose provider reports no type; that case
                // falls through and attaches nothing.
                String mimeType = contentResolver.getType(uri);

                if (mimeType != null) {
                    // 画像
                    if (mimeType.startsWith("image/")) {
                        attachmentUri = uri;
                        btnAttachment.setImageResource(R.drawable.icon_attachment_on);

                    }
                    // 動画
                    else if (mimeType.startsWith("video/")) {
                        attachmentUri = uri;
                        btnAttachment.setImageResource(R.drawable.icon_attachment_on);

                    }
                }
            }
        }
    });

    @OnClick(R.id.btnBack)
    public void clickBtnClose() {
        // Returns to whichever fragment lies below this one on the parent back stack.
        getParentFragmentManager().popBackStack();
    }

    @OnClick(R.id.thumbnail)
    public void clickThumbnail() {
        if (getActivity() == null) {
            return;
        }

        // fullImageUrl is only filled when the profile has a thumbnail, so users without an image
        // produce no viewer.
        if (fullImageUrl.length() == 0) {
            return;
        }

        // A paid image is charged first: usePoint is called with action 6 (the same code
        // loadThumbnail uses to read the cost), the cost and the target user, and the viewer opens
        // only on SUCCESS. For example, with imageBadgePoint 30 the request spends 30 before the
        // image is shown; with 0 the else branch opens it at once.
        if (imageBadgePoint > 0) {
            ((MainActivity) getActivity()).showProgressDialog();

            apiService.usePoint(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), 6, imageBadgePoint, userId).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                    // The callback can arrive after the fragment has left its activity; touching
                    // the activity then would fail, so it stops.
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    ((MainActivity) getActivity()).dismissProgressDialog();

                    ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    ((MainActivity) getActivity()).dismissProgressDialog();

                    if (response.isSuccessful()) {
                        // Splits the body on tabs; the first element is the status and the next
                        // ones hold the message or an error code.
                        ArrayList<String> values = ClientUtils.splitTabList(response.body());
                        if (values.size() != 0) {
                            if (values.get(0).equals("SUCCESS")) {
                                // add rather than replace keeps this profile under the viewer, and
                                // addToBackStack lets back remove the viewer and show the profile
                                // again.
                                FragmentTransaction ft = getParentFragmentManager().beginTransaction();

                                ImageViewFragment imageViewFragment = new ImageViewFragment();
                                Bundle args = new Bundle();
                                args.putString("imageUrl", fullImageUrl);
                                imageViewFragment.setArguments(args);

                                ft.add(R.id.container, imageViewFragment);
                                ft.addToBackStack(null);
                                ft.commit();

                            } else if (values.get(0).equals("FAILED") && values.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);

                            } else {
                                // Any other FAILED shows the server's own text from element 1.
                                ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);
                            }

                            // Each handled reply returns here, so the generic error below appears
                            // only for a non-2xx response or an empty split.
                            return;
                        }
                    }

                    ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            });

        } else {
            // Free images open directly with the same transaction as the paid path, with no
            // progress dialog or request.
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();

            ImageViewFragment imageViewFragment = new ImageViewFragment();
            Bundle args = new Bundle();
            args.putString("imageUrl", fullImageUrl);
            imageViewFragment.setArguments(args);

            ft.add(R.id.container, imageViewFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @OnClick(R.id.btnFavorite)
    public void clickBtnFavorite() {
        // The request runs against the current state and the callback flips the flag, so two quick
        // taps both send the same request.
        if (favorited) {
            removeFavorite();

        } else {
            addFavorite();
        }
    }

    @OnClick(R.id.btnLimit)
    public void clickBtnLimit() {
        if (getActivity() == null) {
            return;
        }

        // Once the limit is unlocked, which includes the case messageSendCd == 0, the button
        // does nothing.
        if (limitUnlocked) {
            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        // Action 14 asks the server for the unlock cost; the result feeds a confirmation dialog,
        // and only the Yes button goes on to unlockLimit, which spends it.
        apiService.getActionPointByTarget(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), 14, userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        // Requires a second element before reading the cost, so a bare "SUCCESS"
                        // falls through to the generic error.
                        if (values.get(0).equals("SUCCESS") && values.size() > 1) {
                            limitPoint = Integer.parseInt(values.get(1));

                            // The cost is formatted into dialogMessage3; No just closes the
                            // dialog, and limitPoint keeps the looked-up value.
                            new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage3, limitPoint)).setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> unlockLimit()).setNegativeButton(getString(R.string.dialogNo), null).show();

                            return;

                        } else if (values.get(0).equals("FAILED") && values.size() > 1) {
                            // FAILED with a message shows the server text and skips the generic
                            // error.
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                // Reached for non-2xx replies, empty splits, or status values matching neither
                // branch.
                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @OnClick(R.id.btnAttachment)
    public void clickBtnAttachment() {
        // Clears the previous attachment before asking, so cancelling the dialog or the picker
        // leaves the message with no attachment.
        attachmentUri = null;
        btnAttachment.setImageResource(R.drawable.icon_attachment);

        // The list opens on the last choice, and tapping an item updates attachmentType at once,
        // so a choice made before Cancel is still remembered next time.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType, (dialog, which) -> attachmentType = which)
                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                    // OpenDocument is given the MIME array for the chosen kind from AppConstants.
                    if (attachmentType == 0) {
                        // 画像を選択
                        pickAttachmentLauncher.launch(AppConstants.imageMimeTypes);

                    } else {
                        // 動画を選択
                        pickAttachmentLauncher.launch(AppConstants.videoMimeTypes);
                    }
                })

                .setNegativeButton(getString(R.string.dialogCancel), null).show();
    }

    @OnClick(R.id.btnSendMessage)
    public void clickBtnSendMessage() {
        if (getActivity() == null) {
            return;
        }

        if (sendingMessage) {
            // 多重送信をさせない
            return;
        }

        // Only the length is tested, so a message of spaces passes and is sent.
        if (message.getText().length() == 0) {
            ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            return;
        }

        // Set before any asynchronous work, so a tap during the lookup or the send returns at the
        // guard above.
        sendingMessage = true;
        ((MainActivity) getActivity()).showProgressDialog();

        // With messageSendCd 0 the message goes out at once, carrying whatever messagePoint already
        // holds (initially 0).
        if (messageSendCd == 0) {
            sendMessage();

        } else {
            // ポイントを調べてメッセージを送信
            apiService.getActionPointByTarget(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), 9, userId).enqueue(new Callback<String>() {
                // Failure of the action-9 point lookup that runs before a message is sent: the
                // attempt ends and sending is allowed again.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    ((MainActivity) getActivity()).dismissProgressDialog();

                    ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);

                    // Cleared so the user can tap send again after the error.
                    sendingMessage = false;
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    ((MainActivity) getActivity()).dismissProgressDialog();

                    if (response.isSuccessful()) {
                        ArrayList<String> values = ClientUtils.splitTabList(response.body());
                        if (values.size() != 0) {
                            // On SUCCESS the returned point value is stored and sendMessage is
                            // called. The return skips the reset at the end, so sendingMessage
                            // stays true until sendMessage's callback clears it.
                            if (values.get(0).equals("SUCCESS") && values.size() > 1) {
                                messagePoint = Integer.parseInt(values.get(1));
                                sendMessage();
                                return;

                            } else if (values.get(0).equals("FAILED") && values.size() > 1) {
                                // Server text for a FAILED reply; like the other error paths here,
                                // it ends the attempt with the reset below.
                                ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            } else {
                                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                            }

                        } else {
                            ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }

                    } else {
                        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                    // Every path of this callback that does not hand over to sendMessage ends the
                    // attempt here.
                    sendingMessage = false;
                }
            });
        }
    }

    @OnClick(R.id.btnBlock)
    public void clickBtnBlock() {
        // Once the user was reported (from profile field 15 or after reportUser), only blocking is
        // offered.
        if (reported) {
            // ブロックを確認
            new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage39)).setCancelable(false).setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> blockUser()).setNegativeButton(getString(R.string.dialogNo), null).show();

        } else {
            // Reset so the report menu does not start on the previously tapped entry.
            reportType = 0;

            // 迷惑報告を選択
            new AlertDialog.Builder(getActivity()).setCancelable(false).setSingleChoiceItems(R.array.reportItems, reportType, (dialog, which) -> reportType = which).setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                // Each choice opens its own Yes/No confirmation: 0 leads to reportUser, 1 to
                // blockUser; any other index closes the menu with no action.
                switch (reportType) {
                    case 0 -> new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage7)).setCancelable(false).setPositiveButton(getString(R.string.dialogYes), (dialog1, which1) -> reportUser()).setNegativeButton(getString(R.string.dialogNo), null).show();

                    case 1 -> new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage39)).setCancelable(false).setPositiveButton(getString(R.string.dialogYes), (dialog1, which1) -> blockUser()).setNegativeButton(getString(R.string.dialogNo), null).show();
                }
            }).setNegativeButton(getString(R.string.dialogCancel), null).show();
        }
    }

    @Override
    public void onDestroyView() {
        // The superclass call runs first; unbinding then releases the views that ButterKnife bound
        // in onCreateView.
        super.onDestroyView();

        // ビューのバインドを解除
        unbinder.unbind();
    }

    @OnTouch
    public boolean touchBackground(MotionEvent e) {
        // Clearing focus on the first touch fires focusChange for the message field, which hides
        // the keyboard.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }

        // Returning false leaves the touch unconsumed, so normal event handling continues.
        return false;
    }

    @OnFocusChange({R.id.message})
    public void focusChange(View v, boolean hasFocus) {
        // Only the loss of focus is handled; gaining focus leaves the keyboard to the system.
        if (!hasFocus && getActivity() != null) {
            ClientUtils.hideKeyboard(getActivity(), v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logDebugWithTag(TAG, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.profile_fragment, container, false);

        // Bound before any early return, so unbinder is always set when onDestroyView calls
        // unbind.
        unbinder = ButterKnife.bind(this, v);

        // Without an activity or arguments the empty layout is returned and apiService stays
        // unset, so no data is loaded.
        if (getActivity() == null || getArguments() == null) {
            return v;
        }

        apiService = ((AppController) getActivity().getApplication()).getApi();

        appContext = getActivity().getApplicationContext();

        // A missing "userId" gives 0, which the check below turns into an error dialog with no
        // request.
        userId = getArguments().getInt("userId", 0);
        AppLog.logDebugWithTag(TAG + ".userId", String.valueOf(userId));

        if (userId == 0) {
            ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);

            return v;
        }

        // Read before the request, because it is sent with getUserData and is later read by
        // bindProfile and the send flow.
        messageSendCd = getArguments().getInt("messageSendCd", 1);

        // Hides the message form when the caller asks; the other buttons stay usable.
        if (getArguments().getBoolean("hideInputForm", false)) {
            inputForm.setVisibility(View.GONE);
        }

        // Defaults to an empty string when the caller passes no origin.
        fromScreen = getArguments().getString("from", "");

        ((MainActivity) getActivity()).showProgressDialog();

        // The messageSendCd value is sent along with the profile request.
        apiService.getUserData(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), userId, messageSendCd, null).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        // bindProfile reads up to element 15 and the indices in
                        // AppConstants.profileTypeIdsB, so a SUCCESS reply has to carry at least
                        // that many elements.
                        if (values.get(0).equals("SUCCESS") && values.size() > 1) {
                            bindProfile(values);

                        } else if (values.get(0).equals("FAILED") && values.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(true);

                        } else if (values.get(0).equals("FAILED") && values.get(2).equals("DUMMY")) {
                            // A DUMMY reply shows the server's message in place of the profile,
                            // and the views keep their layout defaults.
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                        } else {
                            // Any other status, including FAILED with other codes, gets the
                            // generic error.
                            ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        }

                    } else {
                        ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }

                } else {
                    ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });

        return v;
    }

    /**
     * Field layout: 1 nickname, 2 sex ("1" is female), 3 address, 4 birthday, 5 self-introduction,
     * 6 height, 10 full image URL, 11 thumbnail URL, 13 favorited, 14 limit unlocked, 15 reported.
     * The indices in AppConstants.profileTypeIdsB point to further choice fields.
     */
    private void bindProfile(ArrayList<String> values) {
        if (getActivity() == null) {
            return;
        }

        // With a thumbnail, both URLs are stored and loadThumbnail decides whether to show it.
        // Without one, a placeholder for the user's sex is drawn and fullImageUrl stays empty,
        // which disables the viewer.
        if (!TextUtils.isEmpty(values.get(11))) {
            thumbnailUrl = values.get(11);
            fullImageUrl = values.get(10);

            // サムネイルを読み込む
            loadThumbnail();

        } else {
            // Field 2 equal to "1" gives the female placeholder; any other value gives the male
            // one.
            if (values.get(2).equals("1")) {
                // 女性のノーイメージ画像
                Picasso.with(getActivity()).load(R.drawable.no_image_female).transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).into(thumbnailImage);

            } else {
                // 男性のノーイメージ画像
                Picasso.with(getActivity()).load(R.drawable.no_image_male).transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).into(thumbnailImage);
            }
        }

        // Trimmed before the test and the display, so a nickname of only spaces leaves the layout
        // text unchanged.
        if (!TextUtils.isEmpty(values.get(1).trim())) {
            nicknameText.setText(getString(R.string.textNicknameValue, values.get(1).trim()));
        }

        // 性別
        if (values.get(2).equals("1")) {
            sexText.setText(R.string.textFemale);

        } else {
            sexText.setText(R.string.textMale);
        }

        if (!TextUtils.isEmpty(values.get(4))) {
            String strAge = "";
            // Age is computed from the birthday string by ClientUtils; a ParseException only
            // prints a trace, strAge stays empty, and the age view keeps its layout text.
            try {
                strAge = ClientUtils.getAgeFromBirthday(values.get(4));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(strAge)) {
                // The age string is turned back into an Integer so textAgeValue can format it as a
                // number.
                ageText.setText(getString(R.string.textAgeValue, Integer.valueOf(strAge)));
            }
        }

        // The address is shown as received, with no trimming or formatting.
        if (!TextUtils.isEmpty(values.get(3))) {
            addressText.setText(values.get(3));
        }

        if (!TextUtils.isEmpty(values.get(6))) {
            // Height must be numeric text; it is converted to an Integer for textHeightValue.
            heightText.setText(getString(R.string.textHeightValue, Integer.valueOf(values.get(6))));
        }

        // The same sex field picks the option arrays. Their order must match
        // AppConstants.profileTypeIdsB.
        int[] profileParamArrays;
        if (Integer.parseInt(values.get(2)) == 1) {
            // 女性
            profileParamArrays = AppConstants.femaleProfileParamArrays;
        } else {
            // 男性
            profileParamArrays = AppConstants.maleProfileParamArrays;
        }

        // Each entry of profileTypeIdsB is a field index whose value is itself an index into the
        // string array at the same position in profileParamArrays. For example, a field value of
        // "2" shows the third string of that array. Position 0 writes prof1Text and every later
        // position writes prof2Text, so if there are more than two entries the last non-empty one
        // wins.
        for (int i = 0; i < AppConstants.profileTypeIdsB.length; i++) {
            if (!TextUtils.isEmpty(values.get(AppConstants.profileTypeIdsB[i]))) {
                String[] profileParams = getResources().getStringArray(profileParamArrays[i]);
                if (i == 0) {
                    prof1Text.setText(profileParams[Integer.parseInt(values.get(AppConstants.profileTypeIdsB[i]))]);

                } else {
                    prof2Text.setText(profileParams[Integer.parseInt(values.get(AppConstants.profileTypeIdsB[i]))]);
                }
            }
        }

        if (!TextUtils.isEmpty(values.get(5).trim())) {
            // Made visible only when text is present; otherwise the view keeps the visibility set
            // in the layout.
            selfIntroduction.setText(values.get(5).trim());
            selfIntroduction.setVisibility(View.VISIBLE);
        }

        // インデックス14の値が1の場合は制限解除済み
        if (values.get(14).equals("1") || messageSendCd == 0) {
            limitUnlocked = true;
            btnLimit.setImageResource(R.drawable.icon_limit_on);
        }

        // インデックス13の値が1の場合はお気に入り登録済み
        if (values.get(13).equals("1")) {
            favorited = true;
            btnFavorite.setImageResource(R.drawable.icon_favorite_on);
        }

        // インデックス15の値が1の場合は報告済み
        if (values.get(15).equals("1")) {
            // Only the flag changes here; the block button's icon is left as it is.
            reported = true;
        }
    }

    /**
     * Reads the image cost with action 6, and draws the real thumbnail only when that lookup
     * succeeds, so on failure the ImageView keeps its layout default. No progress dialog is shown,
     * and a failure is only logged.
     */
    private void loadThumbnail() {
        apiService.getActionPointByTarget(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), 6, userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // thumbnailImage becomes null once onDestroyView unbinds, so a late reply after
                // the view is gone is dropped.
                if (isDetached() || getActivity() == null || thumbnailImage == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());

                    // The size test comes first, so element 1 is only read when it exists.
                    if (values.size() > 1 && values.get(0).equals("SUCCESS")) {
                        // Picasso loads the image asynchronously with the same rounded-corner
                        // transformation used for the placeholders.
                        Picasso.with(getActivity()).load(thumbnailUrl).transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).into(thumbnailImage);

                        // The cost is stored whether or not it is 0, and clickThumbnail reads it
                        // later to decide whether to charge.
                        imageBadgePoint = Integer.parseInt(values.get(1));
                        if (imageBadgePoint > 0) {
                            // For a paid image, a filter overlay and a badge with the cost are
                            // shown over the thumbnail; for 0 both keep their layout visibility.
                            imageFilter.setVisibility(View.VISIBLE);

                            imageBadge.setText(getString(R.string.textPointBadgeValue, imageBadgePoint));
                            imageBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void addFavorite() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        // registFavorite is called with the token and the target user; the server reply alone
        // decides the new state.
        apiService.registFavorite(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // btnFavorite is checked as well, because a reply can arrive after the view was
                // unbound.
                if (isDetached() || getActivity() == null || btnFavorite == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        // SUCCESS records the new state and switches the icon; FAILED shows the
                        // server text; anything else reaches the generic error.
                        if (values.get(0).equals("SUCCESS")) {
                            favorited = true;
                            btnFavorite.setImageResource(R.drawable.icon_favorite_on);

                            return;

                        } else if (values.get(0).equals("FAILED")) {
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    private void removeFavorite() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        // Mirror of addFavorite, calling removeFavorite and setting the off icon on SUCCESS.
        apiService.removeFavorite(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached() || getActivity() == null || btnFavorite == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        if (values.get(0).equals("SUCCESS")) {
                            favorited = false;
                            btnFavorite.setImageResource(R.drawable.icon_favorite_off);

                            return;

                        } else if (values.get(0).equals("FAILED")) {
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Spends limitPoint, the cost read just before in clickBtnLimit's confirmation. On SUCCESS it
     * sets limitUnlocked, so later taps on the limit button return at once.
     */
    private void unlockLimit() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        // sendFreeUser receives the token, the cost and the target user in that order.
        apiService.sendFreeUser(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), limitPoint, userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached() || getActivity() == null || btnLimit == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        if (values.get(0).equals("SUCCESS")) {
                            limitUnlocked = true;
                            btnLimit.setImageResource(R.drawable.icon_limit_on);

                            // A title argument of 0 is passed with the dialogMessage44
                            // confirmation.
                            ClientUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage44, R.string.dialogOk);

                            return;

                        } else if (values.get(0).equals("FAILED") && values.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);

                            return;

                        } else if (values.get(0).equals("FAILED")) {
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Builds a multipart request in which every scalar field is sent as text/plain. The message
     * text is Uri.encode'd first, so for example "a b" arrives as "a%20b".
     */
    private void sendMessage() {
        RequestBody token = RequestBody.create(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), MediaType.parse("text/plain"));
        RequestBody targetId = RequestBody.create(String.valueOf(userId), MediaType.parse("text/plain"));
        RequestBody sendType = RequestBody.create(String.valueOf(messageSendCd), MediaType.parse("text/plain"));
        RequestBody point = RequestBody.create(String.valueOf(messagePoint), MediaType.parse("text/plain"));
        RequestBody messageRequestBody = RequestBody.create(Uri.encode(message.getText().toString()), MediaType.parse("text/plain"));
        MultipartBody.Part picturePart = null;
        MultipartBody.Part moviePart = null;
        String copiedPath = "";

        // The picked document is copied into the cache so it can be sent as a File; if copyToCache
        // returns false, the message goes out without an attachment and copiedPath stays empty.
        if (attachmentUri != null) {
            FileCopier fileCopier = new FileCopier();
            if (fileCopier.copyToCache(requireContext(), attachmentUri)) {
                AppLog.logDebugWithTag(TAG, "copyToCacheDir: " + fileCopier.cachedPath);

                copiedPath = fileCopier.cachedPath;

                File file = new File(copiedPath);

                // attachmentType picks the form field and media type; the file name is also
                // Uri.encode'd.
                if (attachmentType == 0) {
                    picturePart = MultipartBody.Part.createFormData("picture", Uri.encode(file.getName()), RequestBody.create(file, MediaType.parse("image/*")));

                } else {
                    moviePart = MultipartBody.Part.createFormData("movie", Uri.encode(file.getName()), RequestBody.create(file, MediaType.parse("video/*")));
                }
            }
        }

        // An effectively final copy, so the anonymous callback can read the cached path.
        String finalCopiedPath = copiedPath;
        apiService.sendMessage(token, targetId, sendType, point, null, messageRequestBody, picturePart, moviePart).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                // The cached copy and attachmentUri are kept on failure, so a retry sends the same
                // attachment; the file is only deleted in the SUCCESS branch below.
                sendingMessage = false;

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // message is checked because this callback touches the form views, which are gone
                // after unbinding.
                if (isDetached() || getActivity() == null || message == null) {
                    return;
                }

                sendingMessage = false;

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        if (values.get(0).equals("SUCCESS")) {
                            // An empty path means nothing was copied; a failed delete is simply
                            // not logged.
                            if (!TextUtils.isEmpty(finalCopiedPath)) {
                                if (new File(finalCopiedPath).delete()) {
                                    AppLog.logDebugWithTag(TAG, "deleteFile: " + finalCopiedPath);
                                }
                            }

                            // The attachment and text are reset so the next message starts empty.
                            attachmentUri = null;
                            btnAttachment.setImageResource(R.drawable.icon_attachment);

                            message.getEditableText().clear();

                            // With messageSendCd 0 the form closes after one message.
                            if (messageSendCd == 0) {
                                // messageSendCdが0の時は入力フォームを閉じる
                                inputForm.setVisibility(View.GONE);
                            }

                            // A title argument of 0 is passed with the sent confirmation.
                            ClientUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);

                            return;

                        } else if (values.get(0).equals("FAILED") && values.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);

                            return;

                        } else if (values.get(0).equals("FAILED")) {
                            // Other FAILED replies show the server text; sendingMessage was
                            // already cleared above, so the user can retry.
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Sends a report for the target user; on SUCCESS it sets reported, so the next press of the
     * block button goes straight to block confirmation.
     */
    private void reportUser() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        // sendWarning takes only the token and the target user; the menu choice is not sent.
        apiService.sendWarning(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);

                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        if (values.get(0).equals("SUCCESS")) {
                            // Only the flag changes; no icon reflects the reported state.
                            reported = true;

                            ClientUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage8, R.string.dialogOk);

                            return;

                        } else if (values.get(0).equals("FAILED")) {
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Blocks the target user; on SUCCESS a non-cancelable dialog forces OK, which navigates away
     * with showPage(fromScreen).
     */
    private void blockUser() {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity()).showProgressDialog();

        apiService.blockUser(ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"), userId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> values = ClientUtils.splitTabList(response.body());
                    if (values.size() != 0) {
                        if (values.get(0).equals("SUCCESS")) {
                            // setCancelable(false) means only OK closes this dialog, so leaving
                            // the blocked profile always goes through showPage.
                            new AlertDialog.Builder(getActivity()).setMessage(R.string.dialogMessage40).setCancelable(false).setPositiveButton(R.string.dialogOk, (dialog, which) -> ((MainActivity) getActivity()).showPage(fromScreen)).show();

                            return;

                        } else if (values.get(0).equals("FAILED")) {
                            // FAILED shows the server text and the user stays on the profile.
                            ClientUtils.showAlertDialogWithMessage(getActivity(), R.string.dialogError, values.get(1), R.string.dialogOk);

                            return;
                        }
                    }
                }

                ClientUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }
}
