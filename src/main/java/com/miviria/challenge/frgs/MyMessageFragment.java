/*
 * Runs one chat screen. The messages list holds the shown conversation sorted oldest first, and
 * each load hands the adapter a fresh copy of it. Every read goes through requestMessages with a
 * time window in seconds, a limit and a Mode. loadLatest asks for a window ending now. loadEarlier
 * asks for the window before the oldest message shown. reload refetches from the oldest message
 * shown up to now, after a send or a push for this room. isLoading keeps the scroll listener from
 * starting a second earlier-page request, and hasEarlier stops those requests once a page comes
 * back short. Deleting ends in a back-stack pop, and leaving the screen reloads any
 * MessageListFragment underneath.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.MallProduct;
import com.miviria.challenge.datas.MessageAdapter;
import com.miviria.challenge.datas.MyMessage;
import com.miviria.challenge.datas.MyMessageChannel;
import com.miviria.challenge.frgs.utils.DeleteMessageTask;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.MessageAddTask;
import com.miviria.challenge.frgs.utils.MessageGetTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PhotoFunctionsView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One conversation: the messages of a channel (a user for type 0, a club for type 1), oldest at
 * the top and grouped by day, with a text box, a photo button (choose or take a photo) and a
 * delete button for the conversation. Earlier messages load when the list is scrolled to the
 * top. A push for this channel (checkRoomForUpdateNew) reloads it. Tapping a photo shows it full
 * size until back or a tap hides it; tapping a member in a club chat opens a chat with them.
 */
public class MyMessageFragment extends MWFragment {
    /**
     * Public because it is also passed to the CHAT_TAKE_PICTURE screen when that screen is opened
     * from here.
     */
    public static final String TAG = MyMessageFragment.class.getSimpleName();

    /**
     * True while a photo is shown full size; back then hides it instead of leaving.
     */
    public static boolean isDisplaySourceImage = false;

    /** Messages per request. */
    private static final long PAGE_SIZE = 20;
    /** Content types of MessageAddTask: 0 text, 1 image. */
    private static final int CONTENT_TEXT = 0;
    private static final int CONTENT_IMAGE = 1;

    private Context mContext;
    /**
     * Taken from the activity in onCreate; supplies the signed-in uid that openPrivateChat
     * compares against.
     */
    private MwPref mwPref;
    /**
     * Null only for the no-argument factory; initViews returns before wiring anything in that
     * case, and the other methods that use the channel are reached only through what it wires.
     */
    private MyMessageChannel channel;

    private TextView textViewTitle;
    private Button buttonDelete;
    private StickyListHeadersListView listView;
    private ProgressBar progressBar;
    private TextView textViewEmpty;
    private View layoutInput;
    private EditText editTextMessage;
    private Button buttonSend;
    private Button buttonPhoto;
    private PhotoFunctionsView photoFunctionsView;
    private FrameLayout layoutSourceImage;
    private ImageView imageViewSource;

    private MessageAdapter messageAdapter;
    /**
     * Kept sorted by createTime, so index 0 is the oldest message shown, the anchor for
     * loadEarlier and reload.
     */
    private final ArrayList<MyMessage> messages = new ArrayList<>();
    /**
     * Set when a request starts and cleared first thing in its callback, even when the fragment is
     * detached, so a late answer cannot leave it stuck true.
     */
    private boolean isLoading = false;
    /**
     * Starts true so the first scroll to the top may ask once; only REPLACE_LATEST and PREPEND
     * results recompute it.
     */
    private boolean hasEarlier = true;

    public MyMessageFragment() { }

    public static MyMessageFragment newInstance(MyMessageChannel channel) {
        MyMessageFragment f = new MyMessageFragment();
        Bundle args = new Bundle();
        // The channel travels in the arguments as a Parcelable, so a re-created fragment gets it
        // back in onCreate.
        args.putParcelable("channel", channel);
        f.setArguments(args);
        return f;
    }

    /**
     * No channel: the screen says so and offers no input.
     */
    public static MyMessageFragment newInstance() {
        return new MyMessageFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            channel = getArguments().getParcelable("channel");
        }
        // The host must be an MWMainActivity; getActivity is set by the time onCreate runs.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_my_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first: initViews uses every field it sets.
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        textViewTitle = (TextView) v.findViewById(R.id.fragMyMessage_title);
        buttonDelete = (Button) v.findViewById(R.id.fragMyMessage_delete);
        listView = (StickyListHeadersListView) v.findViewById(R.id.fragMyMessage_list);
        progressBar = (ProgressBar) v.findViewById(R.id.fragMyMessage_loading);
        textViewEmpty = (TextView) v.findViewById(R.id.fragMyMessage_empty);
        layoutInput = v.findViewById(R.id.fragMyMessage_inputFrame);
        editTextMessage = (EditText) v.findViewById(R.id.fragMyMessage_input);
        buttonSend = (Button) v.findViewById(R.id.fragMyMessage_send);
        buttonPhoto = (Button) v.findViewById(R.id.fragMyMessage_photo);
        photoFunctionsView = (PhotoFunctionsView) v.findViewById(R.id.fragMyMessage_photoFunctions);
        layoutSourceImage = (FrameLayout) v.findViewById(R.id.fragMyMessage_sourceImageFrame);
        imageViewSource = (ImageView) v.findViewById(R.id.fragMyMessage_sourceImage);
    }

    private void initViews() {
        // The flag is static, shared by every instance, so each new view resets it to false.
        isDisplaySourceImage = false;
        layoutSourceImage.setVisibility(View.GONE);
        photoFunctionsView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        messageAdapter = new MessageAdapter(mContext);
        // The adapter is set before the channel check, so the list has an adapter even on the
        // no-channel screen.
        messageAdapter.add(new ArrayList<MyMessage>(), true);
        listView.setAdapter(messageAdapter);

        if (channel == null) {
            textViewTitle.setText("");
            textViewEmpty.setText(R.string.frgs_message_no_channel);
            textViewEmpty.setVisibility(View.VISIBLE);
            layoutInput.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            return;
        }

        refreshTitle();
        textViewEmpty.setText(R.string.frgs_message_empty);
        textViewEmpty.setVisibility(View.GONE);
        prefillInput();

        messageAdapter.onMessageClickListener(new MessageAdapter.MessageAdapterListener() {
            @Override
            public void onMemberClick(MyMessage myMessage) {
                openPrivateChat(myMessage);
            }

            @Override
            public void onImageClick(MyMessage myMessage) {
                showSourceImage(myMessage);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top of a non-empty list asks for the page before the oldest message.
                if (firstVisibleItem == 0 && totalItemCount > 0 && visibleItemCount > 0
                        && hasEarlier && !isLoading && !messages.isEmpty()) {
                    // Calling this on an empty list would fail, since loadEarlier reads
                    // messages.get(0); the guard above also checks that messages is non-empty.
                    loadEarlier();
                }
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so whitespace-only input sends nothing and the text actually sent has
                // no outer spaces.
                String text = editTextMessage.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sendMessage(CONTENT_TEXT, text, null);
                }
            }
        });

        buttonPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the photo menu: a tap shows it, the next tap hides it.
                photoFunctionsView.setVisibility(photoFunctionsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Rotation is hidden here, and rotateImage below is left empty.
        photoFunctionsView.hideRotateFunction();
        photoFunctionsView.setupViewClickListener(new PhotoFunctionsView.ViewClickListener() {
            @Override
            public void choosePhoto() {
                // No result is handled here; postFileMessage is the public method that sends a
                // file as an image.
                photoFunctionsView.setVisibility(View.GONE);
                ((MWMainActivity) mContext).sendChoosePhotoIntent();
            }

            @Override
            public void takePicture() {
                photoFunctionsView.setVisibility(View.GONE);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, true, true, TAG);
            }

            @Override
            public void rotateImage() {
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        layoutSourceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSourceImage();
            }
        });

        // Runs last, after the listeners, so the adapter click listener and scroll listener are
        // already set when the first page arrives.
        loadLatest();
    }

    private void refreshTitle() {
        String name = channel.getChannelName();
        // Html.fromHtml turns markup and entities into plain text, e.g. "A &amp; B" becomes "A &
        // B"; a null name gives an empty title.
        String title = name == null ? "" : Html.fromHtml(name).toString();
        // A club chat also shows its member count.
        if (channel.getChannelType() == 1 && channel.getChannelMemberCount() > 0) {
            // e.g. "Runners" with 12 members becomes "Runners (12)"; a count of 0 adds nothing.
            title = title + " (" + channel.getChannelMemberCount() + ")";
        }
        textViewTitle.setText(title);
    }

    /**
     * A chat opened about an order or a product starts with a line naming it, which the user can
     * edit before sending.
     */
    private void prefillInput() {
        String orderId = channel.getOrderId();
        MallProduct product = channel.getMallProduct();
        if (!TextUtils.isEmpty(orderId)) {
            // An order id takes precedence over a product; a product without a name prefills
            // nothing.
            editTextMessage.setText(getString(R.string.frgs_message_about_order, orderId));
        } else if (product != null && product.getName() != null) {
            editTextMessage.setText(getString(R.string.frgs_message_about_product, product.getName()));
        }
        // Places the cursor at the end of any prefilled text; with nothing prefilled this is
        // position 0.
        editTextMessage.setSelection(editTextMessage.getText().length());
    }

    private long nowSeconds() {
        // Integer division truncates to whole seconds, the unit createTime is compared in.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Loads the newest page, replacing what is shown.
     */
    private void loadLatest() {
        // The window runs from 0 to now with a PAGE_SIZE limit; in REPLACE_LATEST mode a full page
        // also sets hasEarlier.
        requestMessages(0, nowSeconds(), PAGE_SIZE, Mode.REPLACE_LATEST);
    }

    /**
     * Reloads everything from the oldest message shown up to now, so new messages appear without
     * losing the earlier pages.
     */
    private void reload() {
        if (messages.isEmpty()) {
            loadLatest();
            return;
        }
        // e.g. with 35 messages shown and the oldest at time T, the request is T to now with a
        // limit of 55: the 35 plus room for 20 newer ones in one call.
        long oldest = messages.get(0).getCreateTime();
        requestMessages(oldest, nowSeconds(), messages.size() + PAGE_SIZE, Mode.REPLACE);
    }

    private void loadEarlier() {
        // Ending the window one second before the oldest message shown keeps that second out of
        // the earlier page.
        long oldest = messages.get(0).getCreateTime();
        requestMessages(0, oldest - 1, PAGE_SIZE, Mode.PREPEND);
    }

    /** REPLACE_LATEST: the newest page (decides whether earlier pages exist); REPLACE: a reload. */
    private enum Mode { REPLACE_LATEST, REPLACE, PREPEND }

    private void requestMessages(long start, long end, final long limit, final Mode mode) {
        // The callback clears this flag on every outcome.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        MessageGetTask task = new MessageGetTask(mContext, channel.getChannelId(), channel.getChannelType(), start, end, limit);
        task.setMessageGetCallback(new MessageGetTask.MessageGetCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MyMessage> result) {
                // Cleared before the detach check so that any later fragment state sees no request
                // in flight.
                isLoading = false;
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!success) {
                    Toast.makeText(mContext, R.string.frgs_load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sorting here means the server's order does not matter; null entries are dropped
                // and a null result becomes an empty page.
                ArrayList<MyMessage> page = sortByTime(result);
                if (mode == Mode.PREPEND) {
                    // A full page may mean more exist. With a limit of 20, 20 results keep
                    // hasEarlier true; 7 results set it false, and scrolling to the top stops
                    // asking.
                    hasEarlier = page.size() >= limit;
                    if (!page.isEmpty()) {
                        messages.addAll(0, page);
                        // The adapter gets a copy, so later changes to messages do not alter what
                        // it holds until the next add.
                        messageAdapter.add(new ArrayList<>(messages), true);
                        // Keeps the message that was at the top in view.
                        listView.setSelection(page.size());
                    }
                } else {
                    // A REPLACE window is bounded by the oldest message shown, so its size says
                    // nothing about earlier pages and leaves hasEarlier as it was.
                    if (mode == Mode.REPLACE_LATEST) {
                        hasEarlier = page.size() >= limit;
                    }
                    messages.clear();
                    messages.addAll(page);
                    messageAdapter.add(new ArrayList<>(messages), true);
                    if (!messages.isEmpty()) {
                        // Jumps to the newest message after a replace.
                        listView.setSelection(messages.size() - 1);
                    }
                    // Reading the room changes the unread count shown on the tabs.
                    ((MWMainActivity) mContext).getMessageUnread(MyMessageFragment.this);
                }
                // Computed from messages, not from the page, so an empty earlier page does not
                // show the empty text over existing messages.
                textViewEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        task.execute();
    }

    private static ArrayList<MyMessage> sortByTime(ArrayList<MyMessage> list) {
        ArrayList<MyMessage> sorted = new ArrayList<>();
        if (list != null) {
            for (MyMessage m : list) {
                if (m != null) {
                    sorted.add(m);
                }
            }
        }
        // Long.compare avoids the overflow of subtracting times, and Collections.sort is stable,
        // so messages with equal times keep the server's order.
        Collections.sort(sorted, new Comparator<MyMessage>() {
            @Override
            public int compare(MyMessage a, MyMessage b) {
                return Long.compare(a.getCreateTime(), b.getCreateTime());
            }
        });
        return sorted;
    }

    /**
     * Text messages pass a null image and image messages a null content.
     */
    private void sendMessage(final int contentType, String content, File image) {
        if (channel == null) {
            return;
        }
        // Disabled until the callback, so a second tap cannot send the same text twice while the
        // first send is pending.
        buttonSend.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        MessageAddTask task = new MessageAddTask(mContext, channel.getChannelId(), channel.getChannelType(), contentType, content, image);
        task.setMessageAddCallback(new MessageAddTask.MessageAddCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<MyMessage> result) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                buttonSend.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (success) {
                    if (contentType == CONTENT_TEXT) {
                        // Only a text send clears the box; sending a photo leaves any typed text
                        // in place.
                        editTextMessage.setText("");
                    }
                    reload();
                } else {
                    Toast.makeText(mContext, R.string.frgs_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    /**
     * A photo chosen or taken for this chat is sent as an image message.
     */
    public void postFileMessage(File file) {
        // Ignores a missing file, a directory and the no-channel screen.
        if (file == null || !file.isFile() || channel == null) {
            return;
        }
        sendMessage(CONTENT_IMAGE, null, file);
    }

    /**
     * A pushed message: the open room reloads when the push belongs to it.
     */
    public void checkRoomForUpdateNew(MyMessageChannel messageChannel) {
        if (channel == null || messageChannel == null || getView() == null) {
            return;
        }
        // Both id and type must match: per the class comment, type 0 is a user and type 1 a club,
        // so the same id under the other type is a different room.
        if (messageChannel.getChannelId() == channel.getChannelId()
                && messageChannel.getChannelType() == channel.getChannelType()) {
            reload();
        } else {
            // Another room got a message: only the unread count changes.
            ((MWMainActivity) mContext).getMessageUnread(this);
        }
    }

    private void showSourceImage(MyMessage message) {
        // Prefers the full image path and falls back to the thumbnail; a local file path is shown
        // directly, and anything else goes through the image loader.
        Object source = message.getImagePath();
        String path = source != null ? source.toString() : message.getThumbnailPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Cleared first, so the previous photo does not flash while a remote image loads.
        imageViewSource.setImageDrawable(null);
        if (new File(path).isFile()) {
            imageViewSource.setImageURI(android.net.Uri.fromFile(new File(path)));
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(path, imageViewSource, UtilsMgr.getDisplayOptions(), null);
        }
        layoutSourceImage.setVisibility(View.VISIBLE);
        isDisplaySourceImage = true;
    }

    /**
     * Public and null-checked so it can be called even before the view exists; it always resets
     * the static flag.
     */
    public void hideSourceImage() {
        if (layoutSourceImage != null) {
            layoutSourceImage.setVisibility(View.GONE);
        }
        isDisplaySourceImage = false;
    }

    /**
     * In a club chat, a tap on another member opens a private chat with them.
     */
    private void openPrivateChat(MyMessage message) {
        // Only club chats open private chats; without prefs nothing happens.
        if (channel.getChannelType() != 1 || mwPref == null) {
            return;
        }
        // If the uid does not parse, self stays -1, so any member whose userId is not -1 counts as
        // another user.
        long self = -1;
        try {
            self = Long.parseLong(mwPref.getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (message.getUserId() == self) {
            return;
        }
        // A fresh type 0 channel, named after the tapped member, opened as MESSAGE_NEW.
        MyMessageChannel privateChannel = new MyMessageChannel(message.getUserId());
        privateChannel.setChannelName(message.getUserName());
        privateChannel.setChannelType(0L);
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MESSAGE_NEW, false, true, privateChannel);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.frgs_message_confirm_delete)
                .setPositiveButton(R.string.frgs_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteConversation();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteConversation() {
        progressBar.setVisibility(View.VISIBLE);
        // Only the channel id is sent, not the channel type.
        DeleteMessageTask task = new DeleteMessageTask(mContext, channel.getChannelId());
        task.setTaskCallback(new DeleteMessageTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (isSuccess) {
                    messages.clear();
                    // Clears the adapter before the pop, so the empty state is shown until the
                    // screen is gone.
                    messageAdapter.add(new ArrayList<MyMessage>(), true);
                    ((MWMainActivity) mContext).getMessageUnread(MyMessageFragment.this);
                    // Leaving after a delete triggers onDestroyView, which reloads the
                    // conversation list.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(mContext, R.string.frgs_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onDestroyView() {
        // Reset here as well, so the flag does not stay true once this screen is gone.
        isDisplaySourceImage = false;
        // Runs before super.onDestroyView, while getActivity still returns the host.
        refreshConversationList();
        super.onDestroyView();
    }

    /**
     * The conversation list stays under this screen while it shows; on leaving, it reloads so it
     * shows what was read, sent or deleted here.
     */
    private void refreshConversationList() {
        // Skipped when the activity is finishing, because no list will be shown again.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Every MessageListFragment that is added and has a view reloads its channels; none is
        // expected when this chat was opened from elsewhere.
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageListFragment && f.isAdded() && f.getView() != null) {
                ((MessageListFragment) f).getMessageChannels();
            }
        }
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
