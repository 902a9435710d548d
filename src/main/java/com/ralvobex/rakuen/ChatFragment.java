/*
 * Shows one chat thread, chosen by a message id, and lets the user send text with an optional
 * image or video. Opening the view starts a chain of requests: the thread count, then the
 * partner's user id if none was passed in, then the partner's profile, then one page of messages.
 * appendMessages parses that page into the shared messages list, and ListAdapter draws it. The
 * progress dialog shown at the start stays up through the chain until the last step or the first
 * error. A send for messageType other than 1 first asks for a point cost and then uploads a
 * multipart form. A successful send reloads page 0. Every callback drops its result once the
 * fragment is detached or has no activity.
 */
package com.ralvobex.rakuen;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Callback;

import retrofit2.Call;
import com.squareup.picasso.Picasso;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class ChatFragment extends Fragment{
    public static final String TAG = "ChatFragment";

    /**
     * Set in onCreateView from the application object, and only when an activity and arguments are
     * present. Every request method here calls through it.
     */
    private RakuenApi chatApi;
    private Context appContext;

    /**
     * Hidden by appendMessages when any loaded row has "1" in its hide-input column. Nothing in
     * this class makes it visible again.
     */
    @BindView(R.id.inputForm) LinearLayout inputForm;
    @BindView(R.id.nicknameText) TextView nicknameText;
    @BindView(R.id.btnAttachment) ImageView btnAttachment;
    @BindView(R.id.message) EditText message;
    @BindView(R.id.chatList) ListView chatList;

    /**
     * appendMessages inserts each parsed row at index 0, so the list holds the table's rows in
     * reverse order. The load-more marker, when added, sits at index 0. onCreateView replaces this
     * list with a new one and gives that same object to the adapter.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private ListAdapter adapter;

    /**
     * Read from the messageTypeCd argument. A value of 1 sends without the point check. The
     * profile lookup and the profile screen get 0 for it and 1 for any other value.
     */
    private int messageType;
    /**
     * Stays empty until requestPartnerInfo fills it. While it is empty, getView shows a
     * placeholder chosen by partnerGender: 1 gets the female image and any other value gets the
     * male one.
     */
    private String partnerThumbnailUrl = "";
    private int partnerGender;
    /**
     * Cost returned by the action point check, sent as the point part of sendMessage. The
     * messageType 1 path never updates it.
     */
    private int messagePoint = 0;
    /**
     * Index picked in the attachment dialog: 0 is image and any other value is video. The dialog
     * also uses it to preselect its choice the next time it opens.
     */
    private int attachmentType = 0;
    /**
     * Holds a URI only after the picker returns a document whose MIME type starts with image/ or
     * video/. It is cleared when the attachment button is pressed again and after a successful
     * send.
     */
    private Uri attachmentUri = null;
    /**
     * Blocks a second send while one is in flight. Every end path of the send callbacks resets it,
     * except the early return once isDetached() is true or the activity is gone.
     */
    private boolean sending = false;

    private Unbinder unbinder;
    /**
     * 0 means the partner is not known yet, which makes requestChatStatus look the id up from the
     * message id before loading the profile.
     */
    private int partnerUserId = 0;
    private long messageId = 0;
    /**
     * Thread size from requestChatStatus. appendMessages compares it with 50 rows per page to
     * decide whether a load-more row is needed.
     */
    private int totalMessageCount = 0;
    /**
     * Zero-based page number. The load-more row increments it, and onCreateView and a successful
     * send reset it to 0.
     */
    private int pageIndex = 0;

    /**
     * The picker is registered while the fragment is being constructed, because registration is
     * not allowed once the fragment is created. OpenDocument delivers a null URI when the user
     * cancels, and onAttachmentPicked ignores that.
     */
    public ChatFragment() {
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> onAttachmentPicked(uri)
        );
    }

    private final ActivityResultLauncher<String[]> pickerLauncher;

    /**
     * Fetches page pageIndex of the thread and passes the parsed table to appendMessages. Callers
     * show the progress dialog first, since every outcome that reaches the UI dismisses it.
     */
    private void loadMessages() {
        // メッセージを取得
        String token = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
        Call<String> call = chatApi.getMessage(token, messageId, messageType, pageIndex);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> request, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                // Errors are shown only while isDetached() is false and an activity is attached; otherwise
                // the result is dropped.
                if (!isDetached() && getActivity() != null) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onResponse(Call<String> request, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String body = response.body();
                ArrayList<ArrayList<String>> table = ClientUtils.parseTable(body);
                // An empty table counts as an error, not as an empty thread. requestChatStatus has
                // already stopped the chain when the count is 0.
                if (table.size() == 0) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                ArrayList<String> item = table.get(0);
                String signature = item.get(0);
                // Only a first row of FAILED with a second cell is shown as server text. Any other
                // first row is treated as message data.
                if (signature.equals("FAILED") && item.size() > 1) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialogWithMessage(ChatFragment.this.getActivity(), R.string.dialogError, item.get(1), R.string.dialogOk);
                    return;
                }

                // appendMessages runs before the dialog is dismissed, so the list is already
                // filled when the dialog closes.
                appendMessages(table);
                ((MainActivity) getActivity()).dismissProgressDialog();
            }
        });
    }

    /**
     * First step of the load chain. It shows the progress dialog and asks for the thread's message
     * count. On SUCCESS it continues with requestUserId or requestPartnerInfo. Any other reply
     * ends the chain with an alert.
     */
    private void requestChatStatus() {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).showProgressDialog();

        // チャットページへ遷移した際のステータス取得リクエスト
        String token = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
        Call<String> call = chatApi.getThreadCounts(token, messageId, messageType);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> request, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (!isDetached() && getActivity() != null) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onResponse(Call<String> request, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String body = response.body();
                ArrayList<String> item = ClientUtils.splitTabList(body);
                if (item.size() == 0) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String signature = item.get(0);
                if (signature.equals("SUCCESS") && item.size() > 1) {
                    // A non-numeric second cell makes parseInt throw inside this callback.
                    totalMessageCount = Integer.parseInt(item.get(1));
                    // A thread with no messages stops here with an error, so loadMessages never
                    // runs for it.
                    if (totalMessageCount == 0) {
                        ((MainActivity) getActivity()).dismissProgressDialog();
                        ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }

                    // A userId argument from the caller skips the lookup. It stays 0 when no
                    // argument was given.
                    if (partnerUserId == 0) {
                        requestUserId();
                    } else {
                        requestPartnerInfo();
                    }
                } else if (signature.equals("FAILED") && item.size() > 1) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialogWithMessage(ChatFragment.this.getActivity(), R.string.dialogError, item.get(1), R.string.dialogOk);
                } else {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });
    }

    /**
     * Loads the partner's nickname, gender and thumbnail URL, then calls loadMessages, which ends
     * the chain and closes the dialog. The third argument is 0 when messageType is 1 and 1
     * otherwise, the same mapping openProfile passes on.
     */
    private void requestPartnerInfo() {
        // 相手のユーザー情報を取得
        String token = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
        Call<String> call = chatApi.getChatUserData(token, partnerUserId, messageType == 1 ? 0 : 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> request, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (!isDetached() && getActivity() != null) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onResponse(Call<String> request, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String body = response.body();
                ArrayList<String> item = ClientUtils.splitTabList(body);
                if (item.size() == 0) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String signature = item.get(0);
                // A SUCCESS reply is read as nickname, gender code and thumbnail URL in cells 1 to
                // 3.
                if (signature.equals("SUCCESS") && item.size() > 1) {
                    String nickname = item.get(1);
                    partnerGender = Integer.parseInt(item.get(2));
                    // The trimmed nickname goes into a formatted label, and tapping that label
                    // opens the partner's profile.
                    nicknameText.setText(getString(R.string.textNicknameValue, nickname.trim()));
                    partnerThumbnailUrl = item.get(3);

                    // ユーザー情報を取得してからメッセージを取得
                    loadMessages();
                } else if (signature.equals("FAILED") && item.size() > 1) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialogWithMessage(ChatFragment.this.getActivity(), R.string.dialogError, item.get(1), R.string.dialogOk);
                } else {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });
    }

    /**
     * Resolves the partner's user id from the message id, then continues with requestPartnerInfo.
     * The stored id is later used for sends, the point check and profile links.
     */
    private void requestUserId() {
        // メッセージIDから相手のユーザーIDを取得
        String token = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
        Call<String> call = chatApi.getMessageUserId(token, messageId, messageType);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> request, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (!isDetached() && getActivity() != null) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onResponse(Call<String> request, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String body = response.body();
                ArrayList<String> item = ClientUtils.splitTabList(body);
                if (item.size() == 0) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String signature = item.get(0);
                if (signature.equals("SUCCESS") && item.size() > 1) {
                    // Stored before the next request so that requestPartnerInfo, sends and
                    // openProfile all see the resolved id.
                    partnerUserId = Integer.parseInt(item.get(1));
                    requestPartnerInfo();
                } else if (signature.equals("FAILED") && item.size() > 1) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialogWithMessage(ChatFragment.this.getActivity(), R.string.dialogError, item.get(1), R.string.dialogOk);
                } else {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });
    }

    /**
     * Records the single-choice index as soon as it is tapped. pickAttachment reads it when OK is
     * pressed, because the which value passed to the OK handler is the button id, not the choice.
     */
    private void setAttachmentType(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    /**
     * Opens the system document picker filtered to the image MIME list when attachmentType is 0,
     * and to the video list otherwise.
     */
    private void pickAttachment(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            pickerLauncher.launch(AppConstants.imageMimeTypes);
        } else {
            pickerLauncher.launch(AppConstants.videoMimeTypes);
        }
    }

    /**
     * Keeps the picked URI only when the content resolver reports an image or video type. A null
     * URI, a missing type or any other type leaves attachmentUri null and the icon off, as
     * clickBtnAttachment set them.
     */
    private void onAttachmentPicked(Uri uri) {
        if (getContext() == null || uri == null) return;
        ContentResolver resolver = getContext().getContentResolver();
        String type = resolver.getType(uri);

        if (type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
            attachmentUri = uri;
            btnAttachment.setImageResource(R.drawable.icon_attachment_on);
        }
    }

    /**
     * Turns each non-empty row into a ChatMessage and inserts it at the front of messages, then
     * adds a load-more marker if more pages remain. The columns read are 2 receiver flag, 3 text,
     * 4 timestamp, 5 image URL, 6 movie URL, 7 hide-input flag and 8 clickable flag.
     */
    private void appendMessages(ArrayList<ArrayList<String>> table) {
        int size = table.size();
        AppLog.logDebugWithTag("size", String.valueOf(size));

        // ページ2以降の場合は「さらに読み込む」を一旦削除
        if (pageIndex > 0) {
            // On a later page, index 0 holds the load-more row that was tapped to get here. It is
            // removed so the older rows and any new marker can go in ahead of the rows already
            // shown.
            messages.remove(0);
        }

        for (int i = 0; i < size; i++) {
            ArrayList<String> item = table.get(i);
            if (item.size() <= 0) {
                continue;
            }

            String[] parts;

            ChatMessage message = new ChatMessage();
            // Only the exact string "1" sets this flag, and the same rule applies to the
            // hide-input and clickable columns.
            if (item.get(2).equals("1")) {
                message.isReceiver = true;
            }
            message.text = item.get(3).trim();

            // Expects "yyyy/MM/dd HH:mm:ss". Month, day and hour go through Integer.valueOf, which
            // drops leading zeros; minutes stay as text, so "05" keeps its zero.
            parts = item.get(4).split(" ");
            String[] dateParts = parts[0].split("/");
            // parts[1] needs a space in the timestamp. Without one this index throws before the
            // length check below.
            String[] timeParts = parts[1].split(":");
            if (dateParts.length == 3 && timeParts.length == 3) {
                message.datetime = getString(R.string.textMessageDate, Integer.valueOf(dateParts[1]), Integer.valueOf(dateParts[2]), Integer.valueOf(timeParts[0]), timeParts[1]);
            } else {
                // Used when the date or time does not split into three parts each. Characters 5 to
                // 15 are kept, which for the 19-character layout yyyy/MM/dd HH:mm:ss is MM/dd
                // HH:mm.
                message.datetime = item.get(4).substring(5, 16);
            }
            message.imageUrl = item.get(5);
            message.movieUrl = item.get(6);
            if (item.get(7).equals("1")) {
                inputForm.setVisibility(View.GONE);
            }
            if (item.get(8).equals("1")) {
                message.clickable = true;
            }

            // Inserting at index 0 reverses the table order. For table rows A, B, C the list
            // becomes C, B, A followed by the rows from earlier loads.
            messages.add(0, message);
        }

        // Example with 50 rows per page and 120 messages: page 0 checks 120 > 50 and adds the
        // marker, page 1 checks 120 > 100 and adds it, and page 2 checks 120 > 150 and adds none.
        if (totalMessageCount > (pageIndex + 1) * 50) {
            // 次のページがある場合は「さらに読み込む」を表示
            ChatMessage loadMoreMessage = new ChatMessage();
            loadMoreMessage.isLoadMore = true;
            messages.add(0, loadMoreMessage);
        }

        adapter.notifyDataSetChanged();
        // A later page leaves the list at the top, where the rows just loaded are. The first page
        // scrolls to the last entry instead.
        if (pageIndex > 0) {
            chatList.setSelection(0);
        } else {
            chatList.setSelection(messages.size() - 1);
        }
    }

    /**
     * type 0 is the direct send and type 1 the send after the action point check; messagePoint
     * goes out as the gold part.
     */
    private void sendMessage(int type) {
        // The one-time key is read from shared preferences at send time, under the same name and
        // key the load requests use.
        RequestBody rbOneTimeKey = RequestBody.create(
                ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY"),
                MediaType.parse("text/plain")
        );
        RequestBody rbPartnerId = RequestBody.create(
                String.valueOf(partnerUserId),
                MediaType.parse("text/plain")
        );
        RequestBody rbSendType = RequestBody.create(
                String.valueOf(type),
                MediaType.parse("text/plain")
        );
        RequestBody rbPoint = RequestBody.create(
                String.valueOf(messagePoint),
                MediaType.parse("text/plain")
        );
        // The text is URL-encoded with Uri.encode before it goes into its text/plain part. Each of
        // the other text fields is also sent as a text/plain part.
        RequestBody rbMessage = RequestBody.create(
                Uri.encode(message.getText().toString()),
                MediaType.parse("text/plain")
        );
        // Both file parts stay null when there is no attachment or the copy to cache fails. The
        // message is then sent as text only, without any notice to the user.
        MultipartBody.Part picture = null;
        MultipartBody.Part movie = null;

        String attachmentPath = "";
        if (attachmentUri != null) {
            FileCopier copier = new FileCopier();
            // The content URI is copied to a local file first because the file parts below are
            // built from a File.
            if (copier.copyToCache(requireContext(), attachmentUri)) {
                AppLog.logDebugWithTag(TAG, "copyToCacheDir: " + copier.cachedPath);
                attachmentPath = copier.cachedPath;
                File file = new File(attachmentPath);
                // The part name and MIME type follow attachmentType at send time, so the type
                // chosen in the dialog decides whether the server gets a picture or a movie part.
                if (attachmentType == 0) {
                    picture = MultipartBody.Part.createFormData(
                            "picture",
                            Uri.encode(file.getName()),
                            RequestBody.create(file, MediaType.parse("image/*"))
                    );
                } else {
                    movie = MultipartBody.Part.createFormData(
                            "movie",
                            Uri.encode(file.getName()),
                            RequestBody.create(file, MediaType.parse("video/*"))
                    );
                }
            }
        }
        // Captured as final for the callback, which deletes this cached copy after a successful
        // send. On the other outcomes the file is left in the cache.
        final String sendingAttachmentPath = attachmentPath;

        // メッセージ送信
        Call<String> call = chatApi.sendMessage(rbOneTimeKey, rbPartnerId, rbSendType, rbPoint, null, rbMessage, picture, movie);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> request, Throwable t) {
                AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                if (!isDetached() && getActivity() != null) {
                    sending = false;
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }

            @Override
            public void onResponse(Call<String> request, Response<String> response) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                // Reset before parsing so that every reply reaching the UI, whether success or
                // error, lets the send button work again.
                sending = false;
                if (!response.isSuccessful()) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                String body = response.body();
                ArrayList<String> item = ClientUtils.splitTabList(body);
                if (item.size() == 0) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                // Branch order matters: a FAILED reply with GERROR in the third cell must be
                // tested before the general FAILED case, which would also match it and show the
                // second cell as plain error text.
                String signature = item.get(0);
                if (signature.equals("SUCCESS")) {
                    // ファイルを削除
                    if (!TextUtils.isEmpty(sendingAttachmentPath)) {
                        File file = new File(sendingAttachmentPath);
                        if (file.delete()) {
                            AppLog.logDebugWithTag(TAG, "deleteFile: " + sendingAttachmentPath);
                        }
                    }
                    attachmentUri = null;
                    btnAttachment.setImageResource(R.drawable.icon_attachment);

                    message.getEditableText().clear();

                    // メッセージをクリアして1ページ目から再読み込み
                    pageIndex = 0;
                    messages.clear();
                    adapter.notifyDataSetChanged();
                    loadMessages();

                    ((MainActivity) getActivity()).dismissProgressDialog();
                    // This dialog is passed a title id of 0, unlike the error alerts. The reload
                    // started just above finishes after this dialog is dismissed.
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
                } else if (signature.equals("FAILED") && item.size() > 2 && item.get(2).equals("GERROR")) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ((MainActivity) getActivity()).showPointErrorDialog(false);
                } else if (signature.equals("FAILED") && item.size() > 1) {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialogWithMessage(ChatFragment.this.getActivity(), R.string.dialogError, item.get(1), R.string.dialogOk);
                } else {
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the fields bound in onCreateView. A second unbind on the same binding would
        // throw.
        unbinder.unbind();
    }

    /**
     * Drops any earlier attachment before the dialog opens. Cancelling the dialog or the picker
     * therefore leaves the next send without a file.
     */
    @OnClick(R.id.btnAttachment) public void clickBtnAttachment() {
        attachmentUri = null;
        btnAttachment.setImageResource(R.drawable.icon_attachment);

        // 画像・動画選択ダイアログ表示
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(R.array.selectAttachment,  attachmentType, (dialog, which) -> setAttachmentType(dialog, which));
        builder.setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> pickAttachment(dialog, which));
        builder.setNegativeButton(getString(R.string.dialogCancel), null);
        builder.show();
    }

    /**
     * The keyboard is hidden even when a send is already running or the text is empty. An
     * attachment with empty text is rejected. For messageType 1 it sends at once; otherwise it
     * first fetches the point cost, stores it in messagePoint and calls sendMessage(1).
     */
    @OnClick(R.id.btnSendMessage) public void clickBtnSendMessage(View view) {
        if (getActivity() == null) {
            return;
        }
        ClientUtils.hideKeyboard(getActivity(), view);
        if (sending) {
            return;
        }

        if (message.getText().length() == 0) {
            ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            return;
        }

        // Set before any request so that a second tap during the point check or the upload returns
        // early.
        sending = true;
        ((MainActivity) getActivity()).showProgressDialog();
        if (messageType == 1) {
            sendMessage(0);
        } else {
            String token = ClientUtils.getSharedString(appContext, "rakuen", "ONETIME_KEY");
            Call<String> call = chatApi.getActionPointByTarget(token, 9, partnerUserId);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> request, Throwable t) {
                    AppLog.logDebugWithTag("onFailure", " Throwable " + t);
                    if (!isDetached() && getActivity() != null) {
                        // Each failure path of the point check resets sending here, because
                        // sendMessage and its own resets are never reached.
                        sending = false;
                        ((MainActivity) getActivity()).dismissProgressDialog();
                        ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                }

                @Override
                public void onResponse(Call<String> request, Response<String> response) {
                    if (isDetached() || getActivity() == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sending = false;
                        ((MainActivity) getActivity()).dismissProgressDialog();
                        ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }

                    String body = response.body();
                    ArrayList<String> item = ClientUtils.splitTabList(body);
                    if (item.size() == 0) {
                        sending = false;
                        ((MainActivity) getActivity()).dismissProgressDialog();
                        ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }

                    String signature = item.get(0);
                    if (signature.equals("SUCCESS") && item.size() > 1) {
                        // sending stays true into sendMessage, whose callbacks reset it when the
                        // upload finishes.
                        messagePoint = Integer.parseInt(item.get(1));
                        sendMessage(1);
                    } else if (signature.equals("FAILED") && item.size() > 1) {
                        sending = false;
                        ((MainActivity) getActivity()).dismissProgressDialog();
                        ClientUtils.showAlertDialogWithMessage(ChatFragment.this.getActivity(), R.string.dialogError, item.get(1), R.string.dialogOk);
                    } else {
                        sending = false;
                        ((MainActivity) getActivity()).dismissProgressDialog();
                        ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                }
            });
        }
    }

    /**
     * Forwards the clicked view's id to the activity, which decides what the footer button does.
     */
    @OnClick public void clickFooterButtons(View view) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).onFooterButtonClick(view.getId());
    }

    /**
     * Hides the keyboard when a bound view loses focus. touchChatList causes this for the message
     * field by clearing its focus.
     */
    @OnFocusChange public void focusChange(View view, boolean hasFocus) {
        if (!hasFocus && getActivity() != null) {
            ClientUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * A stored REGIST_CD of 1 gets the activity's make-profile dialog instead of the partner's
     * profile. Otherwise the profile fragment is added over this one with a back-stack entry, so
     * Back returns to the chat with its loaded rows.
     */
    @OnClick(R.id.nicknameText) public void openProfile() {
        if (getActivity() == null) {
            return;
        }

        final int registCd = ClientUtils.getSharedInt(appContext, "rakuen", "REGIST_CD");
        if (registCd == 1) {
            ((MainActivity) getActivity()).showMakeProfileDialog();
            return;
        }

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt("userId", partnerUserId);
        args.putBoolean("hideInputForm", true);
        // Same 0-or-1 mapping from messageType that requestPartnerInfo sends to the server.
        args.putInt("messageSendCd", messageType == 1 ? 0 : 1);
        args.putString("from", "Chat");
        fragment.setArguments(args);
        transaction.add(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Touching the list clears focus from the message field, which hides the keyboard through
     * focusChange. Returning false lets the list still handle the touch and scroll.
     */
    @OnTouch(R.id.chatList) public boolean touchChatList(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }
        return false;
    }

    /**
     * Binds the views first, so onDestroyView can unbind even after an early return. Without an
     * activity or arguments nothing loads, and a messageId of 0 shows an error and stops.
     * Otherwise it reads the arguments, attaches the adapter and starts the load chain with
     * requestChatStatus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() == null || getArguments() == null) {
            return view;
        }

        chatApi = ((AppController) getActivity().getApplication()).getApi();
        appContext = getActivity().getApplicationContext();

        messageId = getArguments().getLong("messageId", 0);
        if (messageId == 0) {
            // エラー処理
            ClientUtils.showAlertDialog(ChatFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return view;
        }
        messageType = getArguments().getInt("messageTypeCd", 0);
        partnerUserId = getArguments().getInt("userId", 0);

        AppLog.logDebugWithTag(TAG + ".messageId", String.valueOf(messageId));
        // A new list for each view, shared by reference with the adapter created below.
        messages = new ArrayList<>();

        // リストビューにアダプターをセット
        adapter = new ListAdapter(getActivity(), R.layout.chat_list_item, messages);
        chatList.setAdapter(adapter);

        // The fields outlive the view, so the page and rows are reset for a view created again
        // after later pages were loaded.
        pageIndex = 0;
        messages.clear();
        requestChatStatus();

        return view;
    }

    /**
     * Row adapter over the fragment's messages list. Each row shows the load-more button, a
     * received bubble or a sent bubble, and its click handlers call back into the fragment's state
     * and navigation.
     */
    public class ListAdapter extends ArrayAdapter<ChatMessage> {

        @Override
        public boolean isEnabled(int position) {
            // Rows are never selectable as a whole. Only the buttons and views inside them take
            // clicks.
            return false;
        }

        public ListAdapter(Context context, int resourceId, List<ChatMessage> list) {
            super(context, resourceId, list);
        }

        @Override
        public int getCount() {
            // Reads the fragment's field rather than the adapter's own list. Both point to the
            // same list object after onCreateView.
            return messages.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in a recycled view's tag. Because a recycled row keeps the
         * previous row's state, each branch sets the visibility of the blocks it shows or hides
         * and replaces listeners that differ between rows.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // 特定の行(position)のデータを得る
            ChatMessage data = getItem(position);
            ViewHolder holder;

            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                // convertViewは使いまわされている可能性があるのでnullの時だけ新しく作る
                view = getLayoutInflater().inflate(R.layout.chat_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // データをセットする
            if (data != null && getActivity() != null) {
                if (data.isLoadMore) {
                    holder.senderLayout.setVisibility(View.GONE);
                    holder.receiverLayout.setVisibility(View.GONE);
                    holder.btnNext.setVisibility(View.VISIBLE);

                    holder.btnNext.setOnClickListener(this::onNextClicked);
                } else {
                    if (data.isReceiver) {
                        holder.senderLayout.setVisibility(View.GONE);
                        holder.receiverLayout.setVisibility(View.VISIBLE);
                        if (partnerThumbnailUrl.length() > 0) {
                            // The thumbnail is fitted to the view and given 60dp rounded corners,
                            // with oval off and no border.
                            Picasso.with(getActivity())
                                    .load(partnerThumbnailUrl)
                                    .transform(new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(60.0F).oval(false).build())
                                    .fit()
                                    .into(holder.receiverThumbnail);
                        } else {
                            if (partnerGender == 1) {
                                holder.receiverThumbnail.setImageResource(R.drawable.no_image_female);
                            } else {
                                holder.receiverThumbnail.setImageResource(R.drawable.no_image_male);
                            }
                        }
                        holder.receiverThumbnail.setOnClickListener(this::onReceiverThumbnailClicked);
                        holder.receiverDatetime.setText(data.datetime);

                        holder.receiverMessage.setText(data.text.trim());
                        if (data.clickable) {
                            // Only rows with the clickable flag react to a tap on the text. Other
                            // rows clear the listener a recycled view may still carry.
                            holder.receiverMessage.setOnClickListener(this::onReceiverMessageClicked);
                        } else {
                            holder.receiverMessage.setOnClickListener(null);
                        }

                        if (!TextUtils.isEmpty(data.imageUrl)) {
                            holder.btnReceiverImage.setVisibility(View.VISIBLE);
                            // The lambda captures this row's position, and the handler reads
                            // messages at that index when tapped.
                            holder.btnReceiverImage.setOnClickListener((v) -> showReceiverImage(position, v));
                        } else {
                            holder.btnReceiverImage.setVisibility(View.GONE);
                        }

                        if (TextUtils.isEmpty(data.movieUrl)) {
                            holder.btnReceiverMovie.setVisibility(View.GONE);
                        } else {
                            holder.btnReceiverMovie.setVisibility(View.VISIBLE);
                            holder.btnReceiverMovie.setOnClickListener((v) -> playReceiverMovie(position, v));
                        }
                    } else {
                        holder.senderLayout.setVisibility(View.VISIBLE);
                        holder.receiverLayout.setVisibility(View.GONE);
                        holder.senderDatetime.setText(data.datetime);

                        holder.senderMessage.setText(data.text.trim());

                        if (!TextUtils.isEmpty(data.imageUrl)) {
                            holder.btnSenderImage.setVisibility(View.VISIBLE);
                            holder.btnSenderImage.setOnClickListener((v) -> showSenderImage(position, v));
                        } else {
                            holder.btnSenderImage.setVisibility(View.GONE);
                        }

                        if (TextUtils.isEmpty(data.movieUrl)) {
                            holder.btnSenderMovie.setVisibility(View.GONE);
                        } else {
                            holder.btnSenderMovie.setVisibility(View.VISIBLE);
                            holder.btnSenderMovie.setOnClickListener((v) -> playSenderMovie(position, v));
                        }
                    }
                    // Hides the load-more button on message rows, since a recycled view may come
                    // from a marker row.
                    holder.btnNext.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Shows the dialog first because loadMessages dismisses it on every path that reaches the
         * UI. appendMessages then removes the tapped marker and adds the older rows above.
         */
        private void onNextClicked(View view) {
            ((MainActivity) getActivity()).showProgressDialog();
            pageIndex++;
            loadMessages();
        }

        private void onReceiverThumbnailClicked(View v) {
            // プロフィール表示
            openProfile();
        }

        /**
         * Wired only on rows with the clickable flag, and opens the activity's billing page.
         */
        private void onReceiverMessageClicked(View v) {
            ((MainActivity) getActivity()).openBillingPage();
        }

        /**
         * Adds the image viewer over the chat with a back-stack entry, passing the image URL found
         * by position when the button is tapped.
         */
        private void showReceiverImage(int position, View v) {
            // 画像表示
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            Fragment fragment = new ImageViewFragment();
            Bundle args = new Bundle();
            args.putString("imageUrl", messages.get(position).imageUrl);
            fragment.setArguments(args);
            transaction.add(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        private void playReceiverMovie(int position, View v) {
            // 動画再生
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
            startActivity(intent);
        }

        /**
         * Same flow as showReceiverImage, for the user's own sent image.
         */
        private void showSenderImage(int position, View v) {
            // 画像表示
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            Fragment fragment = new ImageViewFragment();
            Bundle args = new Bundle(); args.putString("imageUrl", messages.get(position).imageUrl);
            fragment.setArguments(args);
            transaction.add(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        /**
         * Same flow as playReceiverMovie, for the user's own sent movie.
         */
        private void playSenderMovie(int position, View v) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
            startActivity(intent);
        }

        /**
         * Holds one row's views. They are bound once when the row is inflated and kept in the
         * view's tag for reuse.
         */
        public class ViewHolder {
            @BindView(R.id.senderLayout) LinearLayout senderLayout;
            @BindView(R.id.btnSenderImage) LinearLayout btnSenderImage;
            @BindView(R.id.btnSenderMovie) LinearLayout btnSenderMovie;
            @BindView(R.id.senderMessage) TextView senderMessage;
            @BindView(R.id.senderDatetime) TextView senderDatetime;

            @BindView(R.id.receiverLayout) LinearLayout receiverLayout;
            @BindView(R.id.receiverThumbnail) ImageView receiverThumbnail;
            @BindView(R.id.btnReceiverImage) LinearLayout btnReceiverImage;
            @BindView(R.id.btnReceiverMovie) LinearLayout btnReceiverMovie;
            @BindView(R.id.receiverMessage) TextView receiverMessage;
            @BindView(R.id.receiverDatetime) TextView receiverDatetime;

            @BindView(R.id.btnNext) TextView btnNext;

            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }

    /**
     * One list entry: either a message with text, display time and media URLs, or, with isLoadMore
     * set, a marker whose other fields stay null.
     */
    private static class ChatMessage {
        String text;
        String datetime;
        String imageUrl;
        String movieUrl;
        boolean isReceiver = false;
        boolean clickable = false;
        boolean isLoadMore = false;
    }
}
