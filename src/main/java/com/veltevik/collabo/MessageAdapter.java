/*
 * Binds a list of Messages to RecyclerView rows that all inflate one layout, in which every kind
 * of message has an outgoing and an incoming set of views. onBindViewHolder first hides every
 * view, then compares the message's from id with the signed-in Firebase user to pick a side, and
 * reveals the views for that side and message type, adding a date header, a quoted-reply box
 * fetched from the Realtime Database and a delivery tick. Database listeners kept on each holder
 * refresh the avatar and the tick, and are removed when the holder is bound again. Tapping a row
 * or an audio status line opens an option menu that views, replies to, forwards or deletes the
 * message; a delete removes the database node first and drops the row from the shared list only
 * when that removal succeeds. Audio rows share one MediaPlayer, one Handler and adapter-wide
 * fields that record which row was pressed and whether it plays, pauses or idles.
 */
package com.veltevik.collabo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * One holder class serves all rows and getItemViewType is not overridden, so every row has the
 * same view type and the same inflated layout; the side and kind of each row are decided entirely
 * inside onBindViewHolder.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>
{
    /**
     * Confirmation result shared with the two confirm dialogs at the end of the class: their YES
     * buttons set it to 1, the NO button of alertViewCfm sets it back to 0, and it starts at 0.
     */
    int confirmDeleteResponse = 0;
    /**
     * receiversCurrentChatSenderID holds the "current" value read from the receiver's
     * CurrentScreen node, and the tick listener compares it with the signed-in user's id to choose
     * between read and delivered. Both fields belong to the adapter rather than to a row, so every
     * bound row writes into and reads from the same two strings; readStatus receives "read" or
     * "delivered" from the tick listener.
     */
    String receiversCurrentChatSenderID = "", readStatus = "";
    /**
     * playingUserHolder is the adapter position of the audio row whose play button was pressed
     * last, or -1 for "no row yet". playingSender and playingReceiver use 1 for playing, -1 for
     * paused and 0 for idle.
     */
    public int playingSender = 0, playingReceiver = 0, playingUserHolder = -1;
    /**
     * Playback times in milliseconds as MediaPlayer reports them, kept as doubles and cast to int
     * when they set a seek bar's max and progress; the outgoing and incoming audio handlers both
     * write them.
     */
    private double startTime = 0, finalTime = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter; the
     * audio progress runnable reposts itself on it every 100 ms while a clip plays.
     */
    private Handler myHandler = new Handler();
    /**
     * pos is the list index of the row to tint after a reply-box tap, with -1 meaning no row is
     * tinted; each tap that finds its quoted message writes the same index into storePos as well.
     */
    private int forwardTime = 5000, backwardTime = 5000, pos = -1, storePos = -1;
    /**
     * The constructor keeps the caller's List object itself, so the remove calls in the delete
     * methods change the caller's list too, and getItemCount reports its size at the moment of
     * each call.
     */
    private List<Messages> userMessagesList;
    /**
     * Assigned in onCreateViewHolder and read at the start of every bind; RecyclerView always
     * creates at least one holder before it binds one, so the field is set by the time bind reads
     * it.
     */
    private FirebaseAuth mAuth;
    /**
     * Reference to the sending user's node from the most recent bind, held at adapter level; each
     * holder also keeps its own copy so that its own listener can be removed later.
     */
    private DatabaseReference usersRef;
    /**
     * The one MediaPlayer shared by every audio row on both sides; the stop buttons and the
     * completion listeners release it and set it to null, and the next audio bind or play press
     * creates a fresh one.
     */
    public MediaPlayer myPlayer;
    public static int oneTimeOnly = 0;
    /**
     * replyType and replyMessage are scratch fields written by the quoted-message lookup callback
     * and cleared right after the lookup is started; they are shared by every row because they
     * live on the adapter.
     */
    private String getCurrentDate, replyType, replyMessage;
    /**
     * The progress runnable created by the most recent prepare; stop and completion pass this
     * field to removeCallbacks, so they cancel whichever runnable was created last.
     */
    private Runnable updateSongTime;
    /**
     * activity is taken from the row's Context whenever that Context is a ChatActivity, and is
     * used for the reply bar, the auto messages, the deleted-text colour and the partner's name in
     * reply labels.
     */
    private ChatActivity activity;
    /**
     * chatActivity comes from the constructor and is used for runOnUiThread, scrolling the message
     * list, the forward extras and the package name that getMedia builds raw resource URIs from.
     */
    private ChatActivity chatActivity;
    /**
     * Holds every view of custom_messages_layout for one row, outgoing and incoming alike; because
     * holders are recycled, these views keep whatever state the previous bind left them in until
     * the next bind hides and resets them.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Quoted-reply containers for both sides and the two audio player bars; the reply boxes
         * are shown only by the reply lookup callback and the player bars only by the audio
         * branch.
         */
        public LinearLayout senderReplyBox, receiverReplyBox, senderAudioPlayerLayout, receiverAudioPlayerLayout;
        /**
         * Frames that hold the inline video previews; the video branch shows them and brings them
         * to the front so their play buttons sit above other views in the row.
         */
        public FrameLayout senderPlayVideoButtonFrame, receiverPlayVideoButtonFrame;
        /**
         * Reply thumbnails, picture views, the edit icons shown beside text, the GIF targets
         * filled by Glide, the delivery tick and the two video play buttons.
         */
        public ImageView senderImageReplyBox, senderCancelReplyBox, receiverImageReplyBox, receiverCancelReplyBox, messageSenderPicture, messageReceiverPicture, editSenderMessageText, editReceiverMessageText,
                senderMessageGif, receiverMessageGif, messageStatus, senderPlayVideoButton, receiverPlayVideoButton;
        /**
         * GIF containers revealed together with the picture views for image, photo, pdf and docx
         * rows, so a picture row shows both this view and its ImageView.
         */
        public GifImageView senderGif, receiverGif;
        /**
         * Avatar of the other user, filled by the users listener on every bind but made visible
         * only on incoming rows.
         */
        public CircleImageView receiverProfileImage;
        /**
         * Message bodies for text rows; their colour, typeface and size are reset on every text
         * bind before the deleted style may be applied.
         */
        public EmojiTextView senderMessageText, receiverMessageText;
        /**
         * Reply labels, the audio status lines that also open the audio menus, the date header
         * text and the four timestamp views for text and file rows on each side.
         */
        public TextView senderTextReplyBox, senderChatNameTextReplyBox, receiverTextReplyBox,
                receiverChatNameTextReplyBox, senderAudioStatus, receiverAudioStatus, displayDate, displaySenderTimestamp, displayReceiverTimestamp, displaySenderFileTimestamp, displayReceiverFileTimestamp;
        /**
         * Two reply previews and two inline message previews; each is seeked to its first frame
         * once prepared instead of playing.
         */
        public VideoView senderVideoReplyBox, receiverVideoReplyBox, senderVideoView, receiverVideoView;
        /**
         * Container of the date header text; both are hidden together when the previous message
         * carries the same date.
         */
        public ViewGroup displayDateContainer;
        /**
         * Audio progress bars whose max becomes the clip duration in milliseconds once the player
         * is prepared.
         */
        public SeekBar seekbarSender, seekbarReceiver;
        /**
         * Play buttons toggle between play and pause icons; stop buttons release the shared player
         * and reset the bar.
         */
        public ImageButton senderAudioPlayBtn, senderAudioStopBtn, receiverAudioPlayBtn, receiverAudioStopBtn;

        public VideoView senderAudioView, receiverAudioView;

        // The listeners that the row's last bind added, removed when it is bound again.
        public DatabaseReference usersRef, stateRef;
        public ValueEventListener usersListener, stateListener;

        /**
         * Looks up every child view once when the row is created, so each later bind of this
         * holder reuses the same references for whatever message it shows.
         */
        public MessageViewHolder(@NonNull View itemView)
        {
            // super keeps itemView, which the adapter later uses for the row's Context, its click
            // listener and its background tint.
            super(itemView);

            // The reply box views start hidden on every bind and are revealed only once the quoted
            // message has been fetched from the database.
            senderReplyBox = itemView.findViewById(R.id.sender_reply_box);
            senderImageReplyBox = itemView.findViewById(R.id.sender_image_reply_box);
            senderTextReplyBox = itemView.findViewById(R.id.sender_text_reply_box);
            senderCancelReplyBox = itemView.findViewById(R.id.sender_cancel_reply_box);
            senderChatNameTextReplyBox = itemView.findViewById(R.id.sender_chat_name_text_reply_box);
            senderVideoReplyBox = itemView.findViewById(R.id.sender_video_reply_box);

            receiverReplyBox = itemView.findViewById(R.id.receiver_reply_box);
            receiverImageReplyBox = itemView.findViewById(R.id.receiver_image_reply_box);
            receiverTextReplyBox = itemView.findViewById(R.id.receiver_text_reply_box);
            receiverCancelReplyBox = itemView.findViewById(R.id.receiver_cancel_reply_box);
            receiverChatNameTextReplyBox = itemView.findViewById(R.id.receiver_chat_name_text_reply_box);
            receiverVideoReplyBox = itemView.findViewById(R.id.receiver_video_reply_box);

            // Progress bars of the two audio players; their max and progress are set in
            // milliseconds when a clip is prepared.
            seekbarSender = itemView.findViewById(R.id.seekBarSender);
            seekbarReceiver = itemView.findViewById(R.id.seekBarReceiver);

            senderAudioPlayerLayout = itemView.findViewById(R.id.sender_audio_player_layout);
            senderAudioPlayBtn = itemView.findViewById(R.id.sender_audio_player_play);
            senderAudioStopBtn = itemView.findViewById(R.id.sender_audio_player_stop);
            senderAudioStatus = itemView.findViewById(R.id.sender_audio_player_status);

            receiverAudioPlayerLayout = itemView.findViewById(R.id.receiver_audio_player_layout);
            receiverAudioPlayBtn = itemView.findViewById(R.id.receiver_audio_player_play);
            receiverAudioStopBtn = itemView.findViewById(R.id.receiver_audio_player_stop);
            receiverAudioStatus = itemView.findViewById(R.id.receiver_audio_player_status);

            senderPlayVideoButtonFrame = itemView.findViewById(R.id.sender_play_video_button_frame);
            receiverPlayVideoButtonFrame = itemView.findViewById(R.id.receiver_play_video_button_frame);

            senderPlayVideoButton = itemView.findViewById(R.id.sender_play_video_button);
            receiverPlayVideoButton = itemView.findViewById(R.id.receiver_play_video_button);

            senderVideoView = itemView.findViewById(R.id.sender_video_view);
            receiverVideoView = itemView.findViewById(R.id.receiver_video_view);

            // The delivery tick; its background resource is swapped among the sent, seen_not_read
            // and read drawables by the bind and the tick listener.
            messageStatus = itemView.findViewById(R.id.message_status);
            editReceiverMessageText = itemView.findViewById(R.id.edit_receiver_message_text);
            editSenderMessageText = itemView.findViewById(R.id.edit_sender_message_text);
            senderMessageText = itemView.findViewById(R.id.sender_message_text);
            receiverMessageText = itemView.findViewById(R.id.receiver_message_text);
            receiverProfileImage = itemView.findViewById(R.id.message_profile_image);
            messageReceiverPicture = itemView.findViewById(R.id.message_receiver_image_view);
            messageSenderPicture = itemView.findViewById(R.id.message_sender_image_view);

            // Revealed together with a picture for image, photo, pdf and docx rows, alongside the
            // ImageView that Picasso fills.
            senderGif = itemView.findViewById(R.id.sender_gif_view);
            receiverGif = itemView.findViewById(R.id.receiver_gif_view);

            senderMessageGif = itemView.findViewById(R.id.sender_message_gif_view);
            receiverMessageGif = itemView.findViewById(R.id.receiver_message_gif_view);

            // Date header shown above a message whose date differs from the previous message's
            // date, and always above the first message.
            displayDateContainer = itemView.findViewById(R.id.update_date);
            displayDate = itemView.findViewById(R.id.update_date_text);
            // Four timestamp views: text rows use the message timestamps, while image, photo, pdf,
            // docx and video rows use the file timestamps.
            displaySenderTimestamp = itemView.findViewById(R.id.timestamp_sender_message_text);
            displayReceiverTimestamp = itemView.findViewById(R.id.timestamp_receiver_message_text);
            displaySenderFileTimestamp = itemView.findViewById(R.id.sender_file_time);
            displayReceiverFileTimestamp = itemView.findViewById(R.id.receiver_file_time);

        }
    }

    /**
     * Stores the list and the ChatActivity; nothing is read from either until RecyclerView asks
     * for the item count and binds rows.
     */
    public MessageAdapter (List<Messages> userMessagesList, ChatActivity chatActivity)
    {
        this.userMessagesList = userMessagesList;
        this.chatActivity = chatActivity;
    }

    @NonNull
    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType)
    {
        // Every row inflates the same layout; attachToRoot is false because RecyclerView attaches
        // the view itself, while passing parent lets the parent's layout params apply to the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_messages_layout, parent, false);
        // The auth instance is cached here on every create and read by onBindViewHolder on every
        // bind.
        mAuth = FirebaseAuth.getInstance();

        // The holder's constructor resolves all child views of this new row.
        return new MessageViewHolder(v);
    }

    /**
     * Runs on each bind of a row: it detaches the holder's old database listeners and attaches new
     * ones, hides every view, reveals the views for the message's side and type, and installs
     * click listeners that capture this position and this message. The body sits in one try, so an
     * exception thrown during the bind stops the remaining steps and shows a toast rather than
     * crashing.
     */
    @Override
    public void onBindViewHolder(@NonNull final MessageViewHolder holder, final int position)
    {
        //populate messages into our recycler view
        try
        {
            // getCurrentUser returns null when nobody is signed in; the resulting
            // NullPointerException ends the bind here and lands in the outer catch, which shows a
            // toast.
            String messageSenderId = mAuth.getCurrentUser().getUid();
            // position is the value passed for this bind; every listener below captures it and
            // keeps using it until this row is bound again, for example by the
            // notifyItemRangeChanged call after a delete.
            final Messages messages = userMessagesList.get(position);
            // fromUserID decides the side: equal to the signed-in id means an outgoing row,
            // anything else an incoming row.
            final String fromUserID = messages.getFrom(); //get user id that sent the message
            // fromMessageType picks the branch among text, image, photo, pdf, docx, video and
            // audio; any other type reveals no body views, leaving only the date header and any
            // reply box visible.
            final String fromMessageType = messages.getType();

            // The Context comes from the row view, which belongs to the activity hosting the list.
            Context context = holder.itemView.getContext();

            if (context instanceof ChatActivity)
            {
                // When the Context is not a ChatActivity, activity keeps the value an earlier bind
                // gave it.
                activity = (ChatActivity) context;
            }


            // A row bound again stops hearing the users of the message it showed before.
            if (holder.usersListener != null)
            {
                // The row's old listener on a sender's node is detached before a new one is
                // attached, so a recycled holder stops receiving avatar updates for the message it
                // showed before.
                holder.usersRef.removeEventListener(holder.usersListener);
            }
            if (holder.stateListener != null)
            {
                // The tick listener exists only for unread outgoing messages, so it is detached
                // and cleared here and set again below only if this message still needs one.
                holder.stateRef.removeEventListener(holder.stateListener);
                holder.stateListener = null;
            }

            // One listener is registered per bind on the sending user's node under "Users". It
            // fires again whenever that node changes, until the row is bound again, so the picture
            // updates with it.
            usersRef = FirebaseDatabase.getInstance().getReference().child("Users").child(fromUserID); //go to the database and pick the details where users id = $fromUserID. this is the user that sent the message
            // Saved on the holder so that the next bind of this same holder can remove exactly
            // this registration.
            holder.usersRef = usersRef;
            // addValueEventListener fires once with the current data and again on every change,
            // and returns the listener object so it can be stored for removal.
            holder.usersListener = usersRef.addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                {
                    // image starts empty, so a node without an image child leaves the default
                    // picture loaded just below.
                    String image = "";
                    // The default picture is loaded before any check, so a recycled row never
                    // keeps the previous sender's avatar while the new one loads and a user with
                    // no image keeps the default.
                    Picasso.get().load(R.drawable.profile_image).into(holder.receiverProfileImage); //show the default image first

                    if (dataSnapshot.hasChild("image")) //if snapshot has a child called image...
                    {
                        // The value is turned into a string with toString, so any stored type is
                        // shown as its string form.
                        image = dataSnapshot.child("image").getValue().toString(); //retrieve the image of the user who sent the message

                        // An empty image string keeps the default picture loaded above.
                        if (!image.isEmpty()) //if image variable is not empty
                        {
                            // The placeholder keeps the default picture on screen until the
                            // download finishes or if it fails.
                            Picasso.get().load(image).placeholder(R.drawable.profile_image).into(holder.receiverProfileImage); //show the retrieved image

                        }
                    }
                }

                // Cancellation of the users listener is ignored, so the avatar stays as it was.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError)
                {

                }
            });




            // Recycled holders keep whatever visibility their last bind left, so every optional
            // view in both variants is hidden here and each branch below reveals only what its
            // message needs.
            holder.senderReplyBox.setVisibility(View.GONE);
            holder.senderImageReplyBox.setVisibility(View.GONE);
            holder.senderTextReplyBox.setVisibility(View.GONE);
            holder.senderCancelReplyBox.setVisibility(View.GONE);
            holder.senderChatNameTextReplyBox.setVisibility(View.GONE);
            holder.senderVideoReplyBox.setVisibility(View.GONE);

            // The incoming reply box and its parts are hidden the same way as the outgoing ones
            // just above.
            holder.receiverReplyBox.setVisibility(View.GONE);
            holder.receiverImageReplyBox.setVisibility(View.GONE);
            holder.receiverTextReplyBox.setVisibility(View.GONE);
            holder.receiverCancelReplyBox.setVisibility(View.GONE);
            holder.receiverChatNameTextReplyBox.setVisibility(View.GONE);
            holder.receiverVideoReplyBox.setVisibility(View.GONE);

            // The seek bars are hidden here and shown only by the audio branch.
            holder.seekbarSender.setVisibility(View.GONE);
            holder.seekbarReceiver.setVisibility(View.GONE);

            // Clickability of both bars is restored on every bind.
            holder.seekbarSender.setClickable(true);
            holder.seekbarReceiver.setClickable(true);

            // Both audio player bars and their buttons stay hidden unless the message is audio.
            holder.senderAudioPlayerLayout.setVisibility(View.GONE);
            holder.senderAudioPlayBtn.setVisibility(View.GONE);
            holder.senderAudioStopBtn.setVisibility(View.GONE);
            holder.senderAudioStatus.setVisibility(View.GONE);

            holder.receiverAudioPlayerLayout.setVisibility(View.GONE);
            holder.receiverAudioPlayBtn.setVisibility(View.GONE);
            holder.receiverAudioStopBtn.setVisibility(View.GONE);
            holder.receiverAudioStatus.setVisibility(View.GONE);

            // Video frames, play buttons and previews stay hidden unless the message is video.
            holder.senderPlayVideoButtonFrame.setVisibility(View.GONE);
            holder.receiverPlayVideoButtonFrame.setVisibility(View.GONE);

            holder.senderPlayVideoButton.setVisibility(View.GONE);
            holder.receiverPlayVideoButton.setVisibility(View.GONE);

            holder.senderVideoView.setVisibility(View.GONE);
            holder.receiverVideoView.setVisibility(View.GONE);

            // The tick is hidden for every row and shown again only in the outgoing branches
            // below.
            holder.messageStatus.setVisibility(View.GONE);
            holder.editReceiverMessageText.setVisibility(View.GONE);
            holder.editSenderMessageText.setVisibility(View.GONE);
            holder.receiverMessageText.setVisibility(View.GONE);
            // The avatar is hidden here even though the users listener fills it; incoming branches
            // reveal it.
            holder.receiverProfileImage.setVisibility(View.GONE);
            holder.senderMessageText.setVisibility(View.GONE);
            holder.messageSenderPicture.setVisibility(View.GONE);
            holder.messageReceiverPicture.setVisibility(View.GONE);

            // Picture containers and GIF targets stay hidden unless the message is image, photo,
            // pdf or docx.
            holder.senderGif.setVisibility(View.GONE);
            holder.receiverGif.setVisibility(View.GONE);

            holder.senderMessageGif.setVisibility(View.GONE);
            holder.receiverMessageGif.setVisibility(View.GONE);

            // The date header and all four timestamps start hidden; the date block below reveals
            // the header when the date changes.
            holder.displayDateContainer.setVisibility(View.GONE);
            holder.displayDate.setVisibility(View.GONE);
            holder.displayReceiverTimestamp.setVisibility(View.GONE);
            holder.displaySenderTimestamp.setVisibility(View.GONE);
            holder.displayReceiverFileTimestamp.setVisibility(View.GONE);
            holder.displaySenderFileTimestamp.setVisibility(View.GONE);

            // The tick logic below applies only to messages the signed-in user sent.
            if (fromUserID.equals(messageSenderId))
            {
                // The sent drawable is the default; the tick listener below can replace it with
                // the delivered or the read drawable.
                holder.messageStatus.setBackgroundResource(R.drawable.sent);

                // A message with no readStatus keeps the sent drawable and registers no tick
                // listener.
                if(messages.getReadStatus() != null)
                {
                    // Only messages whose status is not "read", compared ignoring case, register
                    // the lookups below; for the others the sent background set above stays.
                    if(!messages.getReadStatus().equalsIgnoreCase("read"))
                    {
                        // One-off read of the receiver's CurrentScreen node, keyed by the
                        // message's getTo id.
                        FirebaseDatabase.getInstance().getReference().child("CurrentScreen").child(userMessagesList.get(position).getTo()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // A node with no "current" child leaves the shared field holding
                                // whatever an earlier read stored, or the empty string it starts
                                // with.
                                if (snapshot.hasChild("current"))
                                {
                                    // The value goes into the adapter field, where the tick
                                    // listener of this and every other row can compare against it.
                                    receiversCurrentChatSenderID = snapshot.child("current").getValue().toString();
                                }
                            }

                            // Errors on this read are ignored; the field keeps its previous value.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                        // This listener stays registered until the row is bound again. Each change
                        // to the receiver's user node re-evaluates the tick for this row. When the
                        // receiver is offline, or has no state child, the icon is left as it was.
                        holder.stateRef = FirebaseDatabase.getInstance().getReference().child("Users").child(userMessagesList.get(position).getTo());
                        // addValueEventListener keeps calling back on every change to the
                        // receiver's user node, so the tick is re-evaluated each time that user's
                        // state changes until this holder is bound again.
                        holder.stateListener = holder.stateRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // Without a userState/state child the callback does nothing and
                                // the icon stays as set before.
                                if (snapshot.child("userState").hasChild("state"))
                                {
                                    // state, date and time are all read as strings from the
                                    // userState child; each getValue call is turned into a string
                                    // with toString.
                                    String state = snapshot.child("userState").child("state").getValue().toString();
                                    String date = snapshot.child("userState").child("date").getValue().toString();
                                    String time = snapshot.child("userState").child("time").getValue().toString();
                                    // Only the value "online" changes the icon; any other state
                                    // leaves it unchanged.
                                    if (state.equals("online"))
                                    {
                                        // The read drawable is chosen when the stored current-chat
                                        // id equals the signed-in id, compared ignoring case.
                                        // Example: if receiversCurrentChatSenderID holds this
                                        // user's id the tick becomes read; if it holds another id
                                        // or is still the empty string, the tick becomes
                                        // delivered.
                                        if (messageSenderId.equalsIgnoreCase(receiversCurrentChatSenderID))
                                        {
                                            // readStatus is written on the adapter, not on the
                                            // message object or in the database.
                                            readStatus = "read";
                                            holder.messageStatus.setBackgroundResource(R.drawable.read);
                                        }
                                        else
                                        {
                                            // An online receiver who is not in this chat gets the
                                            // delivered state.
                                            readStatus = "delivered";
                                            holder.messageStatus.setBackgroundResource(R.drawable.seen_not_read);
                                        }
                                    }
                                }
                            }

                            // Cancellation of the state listener is ignored, leaving the icon as
                            // it is.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }

                }

            }

            // pos is set by a reply-box tap, which then rebinds the target row through
            // notifyItemChanged so this check tints it.
            if (pos == position)
            {
                // #33000000 is black at alpha 0x33, which is 51 of 255 or about 20 percent, giving
                // a light grey overlay on the quoted message.
                holder.itemView.setBackgroundColor(Color.parseColor("#33000000"));
            }
            else
                {
                // #0000ffff has alpha 00, so every other row's background is fully transparent,
                // clearing a tint a recycled holder may still carry.
                holder.itemView.setBackgroundColor(Color.parseColor("#0000ffff"));
            }

            // Both sides build the date header by the same steps; only the enclosing branch
            // differs.
            if(fromUserID.equals(messageSenderId))
            {
                // The current time is taken at each bind, so a row bound after midnight compares
                // against the new day.
                Calendar calendar = Calendar.getInstance();

                // The pattern uses the device's default locale, and the comparison below is a
                // plain string match against the stored message date.
                SimpleDateFormat currentDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                // Today's date as a string in the same pattern, used only for the "TODAY" check.
                String currentDate = currentDateFormat.format(calendar.getTime());

                // The header is shown by default and hidden below when the previous message shares
                // the date.
                holder.displayDateContainer.setVisibility(View.VISIBLE);
                holder.displayDate.setVisibility(View.VISIBLE);

                // The stored date string is shown as it is unless it equals today's.
                holder.displayDate.setText(messages.getDate());

                // TextUtils.equals is null-safe, so a message with no date never reads as today
                // and no exception is thrown here.
                if (TextUtils.equals(currentDate, messages.getDate()))
                {
                    holder.displayDate.setText("TODAY");
                }

                // Position 0 always keeps its header since there is no previous message to compare
                // with.
                if(position > 0)
                {
                    // Consecutive messages with the same date share one header: for dates D, D, E
                    // the rows at 0 and 2 show it and the row at 1 hides it.
                    if (TextUtils.equals(userMessagesList.get(position - 1).getDate(), messages.getDate()))
                    {
                        holder.displayDate.setVisibility(View.GONE);
                        holder.displayDateContainer.setVisibility(View.GONE);

                    }
                }

            }
            else
                {


                // Incoming rows build the same header with the same today check and the same
                // comparison with the previous message.
                Calendar calendar = Calendar.getInstance();

                SimpleDateFormat currentDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                String currentDate = currentDateFormat.format(calendar.getTime());

                holder.displayDateContainer.setVisibility(View.VISIBLE);
                holder.displayDate.setVisibility(View.VISIBLE);

                holder.displayDate.setText(messages.getDate());

                // A message whose date string equals today's formatted date shows "TODAY" instead.
                if (TextUtils.equals(currentDate, messages.getDate()))
                {
                    holder.displayDate.setText("TODAY");
                }

                if(position > 0)
                {
                    // Example: two incoming messages in a row from the same day show the header
                    // only above the first one.
                    if (TextUtils.equals(userMessagesList.get(position - 1).getDate(), messages.getDate()))
                    {
                        holder.displayDate.setVisibility(View.GONE);
                        holder.displayDateContainer.setVisibility(View.GONE);
                    }
                }


            }

            // A non-empty replyID means this message quotes another; a null or empty one skips the
            // lookup, so the reply boxes stay hidden.
            if (messages.getReplyID() != null && !messages.getReplyID().isEmpty())
            {
                // The try only covers starting the read; exceptions thrown later inside the
                // callback happen after this block has returned and are not caught by it.
                try
                {
                    // The quoted message is looked up in the same from/to conversation node as
                    // this message. When it is not found there, or the row has been bound to
                    // another message by the time the read returns, no reply box is shown.
                    FirebaseDatabase.getInstance().getReference().child("Messages")
                            .child(messages.getFrom()).child(messages.getTo()).addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        // Called once with the whole conversation node of this message's from and
                        // to ids.
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot)
                        {
                            // Both checks must hold: the quoted id must be a child of this
                            // conversation node, and getAdapterPosition must still equal the
                            // bind's position, so a holder already reused for another row is left
                            // untouched.
                            if (snapshot.hasChild(messages.getReplyID()) && holder.getAdapterPosition() == position)
                            {
                                // The quoted message's type, which selects one of the branches
                                // below; an unlisted type shows nothing.
                                replyType = snapshot.child(messages.getReplyID()).child("type").getValue().toString();
                                // The quoted message's content; for image, photo and video quotes
                                // it is the media location used for the thumbnail or preview.
                                replyMessage = snapshot.child(messages.getReplyID()).child("message").getValue().toString();

                                // Each type branch fills the outgoing or incoming reply box and
                                // sets a tap handler that scrolls to the quoted message.
                                if (replyType.equals("text"))
                                {
                                    if(fromUserID.equals(messageSenderId))
                                    {
                                        // For text quotes the image and video parts of the box
                                        // stay hidden.
                                        holder.senderReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderImageReplyBox.setVisibility(View.GONE);
                                        holder.senderChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderVideoReplyBox.setVisibility(View.GONE);

                                        // On an outgoing message the reply label shows the chat
                                        // partner's name from the activity; the incoming side uses
                                        // "You".
                                        holder.senderChatNameTextReplyBox.setText(activity.messageReceiverName);

                                        // Long quotes are cut to 67 characters plus "...", giving
                                        // 70 in total: a 100-character quote shows its first 67. A
                                        // shorter quote is shown whole with "..." appended, so a
                                        // 20-character quote becomes 23 characters.
                                        if(replyMessage.length() >= 70)
                                        {
                                            holder.senderTextReplyBox.setText(replyMessage.substring(0,67)+"...");
                                        }
                                        else
                                        {
                                            holder.senderTextReplyBox.setText(replyMessage+"...");
                                        }

                                        // Tapping the reply box jumps to the quoted message and
                                        // tints it.
                                        holder.senderReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                // Only rows above this one are searched; the first
                                                // row whose type is text and whose id equals replyID
                                                // is taken.
                                                for (int i = 0; i < position; i++)
                                                {

                                                    if (userMessagesList.get(i).getType().equals("text") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        // pos marks the target for the tint on its next
                                                        // bind, and storePos keeps the same index.
                                                        pos = i;
                                                        storePos = pos;
                                                        break;
                                                    }
                                                }

                                                // Rebinding pos makes the tint check near the top of
                                                // bind apply to it; if no earlier row matched, pos
                                                // still holds its previous value and that row is
                                                // rebound instead.
                                                notifyItemChanged(pos);
                                                // chatActivity.userMessagesList here is the
                                                // activity's RecyclerView, which scrolls to bring
                                                // the target into view.
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                    else
                                        {
                                        // Incoming messages reveal the receiver-side reply box
                                        // with the same parts as the outgoing text quote.
                                        holder.receiverReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverImageReplyBox.setVisibility(View.GONE);
                                        holder.receiverChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverVideoReplyBox.setVisibility(View.GONE);

                                        // "You" labels the quote on incoming messages.
                                        holder.receiverChatNameTextReplyBox.setText("You");

                                        // Same cut as the outgoing side: 67 characters plus "..."
                                        // from 70 characters up, otherwise the whole quote plus
                                        // "...".
                                        if(replyMessage.length() >= 70)
                                        {
                                            holder.receiverTextReplyBox.setText(replyMessage.substring(0,67)+"...");
                                        }
                                        else
                                            {
                                            holder.receiverTextReplyBox.setText(replyMessage+"...");
                                        }

                                        // Same jump as the outgoing box, limited to text rows
                                        // above this one.
                                        holder.receiverReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("text") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        // The index is stored first in storePos and copied
                                                        // into pos; both end equal.
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                // The matched row is rebound so its tint appears,
                                                // then the list scrolls to it.
                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });

                                    }

                                }

                                else if (replyType.equals("pdf") || replyType.equals("docx"))
                                {
                                    // pdf and docx quotes show a file icon plus a label combining
                                    // the name and the uppercased type.
                                    if (fromUserID.equals(messageSenderId))
                                    {
                                        holder.senderReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderImageReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderVideoReplyBox.setVisibility(View.GONE);

                                        // The partner's name comes first; the type text is
                                        // appended straight after it.
                                        holder.senderChatNameTextReplyBox.setText(activity.messageReceiverName);
                                        // Example: replyType "pdf" appends "PDF FILE" directly
                                        // after the partner's name, with no separator.
                                        holder.senderChatNameTextReplyBox.append((replyType+" file").toUpperCase());

                                        // The icon is a fixed remote image chosen by type and
                                        // loaded with Picasso; the quoted file's own content is
                                        // not shown.
                                        if(replyType.equals("pdf"))
                                        {
                                            // Fixed icon image shown for pdf quotes.
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2F201112095025.jpg?alt=media&token=YOUR_PDF_ICON_TOKEN").into(holder.senderImageReplyBox);
                                        }
                                        else if(replyType.equals("docx"))
                                        {
                                            // Fixed icon image shown for docx quotes.
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2Fmsword_file.png?alt=media&token=YOUR_DOCX_ICON_TOKEN").into(holder.senderImageReplyBox);
                                        }

                                        // The tap searches earlier rows of type pdf or docx for
                                        // the quoted id.
                                        holder.senderReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if ((userMessagesList.get(i).getType().equals("pdf") || userMessagesList.get(i).getType().equals("docx"))
                                                            && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        // The list scrolls as soon as a match is found, and
                                                        // once more after the loop.
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        pos = i;
                                                        storePos = pos;
                                                        break;
                                                    }
                                                }

                                                // Rebinding the target applies the tint; the second
                                                // scroll repeats the jump with the final pos.
                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                    else
                                        {
                                        // Incoming pdf and docx quotes use the receiver box with
                                        // the same icon and label scheme.
                                        holder.receiverReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverImageReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverVideoReplyBox.setVisibility(View.GONE);

                                        holder.receiverChatNameTextReplyBox.setText("You");
                                        // Example: a docx quote on an incoming message reads
                                        // "YouDOCX FILE".
                                        holder.receiverChatNameTextReplyBox.append((replyType+" file").toUpperCase());

                                        // The same fixed icons as the outgoing side, chosen by
                                        // type.
                                        if(replyType.equals("pdf"))
                                        {
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2F201112095025.jpg?alt=media&token=YOUR_PDF_ICON_TOKEN").into(holder.receiverImageReplyBox);
                                        }
                                        else if(replyType.equals("docx"))
                                        {
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2Fmsword_file.png?alt=media&token=YOUR_DOCX_ICON_TOKEN").into(holder.receiverImageReplyBox);
                                        }

                                        // Same search over earlier pdf and docx rows as the
                                        // outgoing box.
                                        holder.receiverReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if ((userMessagesList.get(i).getType().equals("pdf") || userMessagesList.get(i).getType().equals("docx"))
                                                            && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                }

                                else if (replyType.equals("image"))
                                {
                                    // Image quotes show a thumbnail loaded from the quoted content
                                    // and the label "IMAGE".
                                    if (fromUserID.equals(messageSenderId))
                                    {
                                        holder.senderReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderImageReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderVideoReplyBox.setVisibility(View.GONE);

                                        holder.senderChatNameTextReplyBox.setText(activity.messageReceiverName);
                                        // replyType uppercased: "image" becomes "IMAGE".
                                        holder.senderTextReplyBox.setText(replyType.toUpperCase());

                                        // Picasso loads the quoted image from its stored location
                                        // into the small box.
                                        Picasso.get().load(replyMessage).into(holder.senderImageReplyBox);

                                        // The tap jumps to the earlier row of type image with the
                                        // quoted id.
                                        holder.senderReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    // Only rows of type image match, so a photo with the
                                                    // same id would not.
                                                    if (userMessagesList.get(i).getType().equals("image") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                    else
                                        {
                                        // Incoming image quotes use the receiver box in the same
                                        // way.
                                        holder.receiverReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverImageReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverVideoReplyBox.setVisibility(View.GONE);

                                        holder.receiverChatNameTextReplyBox.setText("You");
                                        holder.receiverTextReplyBox.setText(replyType.toUpperCase());

                                        // Thumbnail of the quoted image on the incoming side.
                                        Picasso.get().load(replyMessage).into(holder.receiverImageReplyBox);

                                        // Same search over earlier image rows as the outgoing box.
                                        holder.receiverReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("image") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                }

                                else if (replyType.equals("photo"))
                                {
                                    // Photo quotes are shown like image quotes, labelled "PHOTO".
                                    if (fromUserID.equals(messageSenderId))
                                    {
                                        holder.senderReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderImageReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderVideoReplyBox.setVisibility(View.GONE);

                                        holder.senderChatNameTextReplyBox.setText(activity.messageReceiverName);
                                        holder.senderTextReplyBox.setText(replyType.toUpperCase());

                                        // Picasso loads the quoted photo as the thumbnail.
                                        Picasso.get().load(replyMessage).into(holder.senderImageReplyBox);

                                        // The tap jumps to the earlier row of type photo with the
                                        // quoted id.
                                        holder.senderReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("photo") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                    else
                                    {
                                        // Incoming photo quotes mirror the outgoing layout with
                                        // the receiver box.
                                        holder.receiverReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverImageReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverVideoReplyBox.setVisibility(View.GONE);

                                        holder.receiverChatNameTextReplyBox.setText("You");
                                        holder.receiverTextReplyBox.setText(replyType.toUpperCase());

                                        Picasso.get().load(replyMessage).into(holder.receiverImageReplyBox);

                                        // Tap handler for incoming photo quotes.
                                        holder.receiverReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                // This loop has no break, so if several earlier rows
                                                // matched, pos would end on the last of them.
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("photo") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                }

                                else if (replyType.equals("video"))
                                {
                                    // Video quotes show a paused preview in place of an image
                                    // thumbnail.
                                    if (fromUserID.equals(messageSenderId))
                                    {
                                        holder.senderReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderImageReplyBox.setVisibility(View.GONE);
                                        holder.senderChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderVideoReplyBox.setVisibility(View.VISIBLE);

                                        holder.senderChatNameTextReplyBox.setText(activity.messageReceiverName);
                                        holder.senderTextReplyBox.setText(replyType.toUpperCase());

                                        // getMedia makes the Uri: a valid URL is parsed as it is,
                                        // anything else is read as the name of a raw resource of
                                        // the app.
                                        Uri uri = getMedia(replyMessage);

                                        // The runnable only hands the VideoView setup back to the
                                        // UI thread; its worker thread ends right after posting.
                                        Runnable myRunnable = new Runnable()
                                        {
                                            public void run()
                                            {
                                                // VideoView must be driven from the UI thread, which
                                                // runOnUiThread guarantees.
                                                chatActivity.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // Setting the URI starts the VideoView preparing the
                                                        // clip; onPrepared fires when it is ready.
                                                        holder.senderVideoReplyBox.setVideoURI(uri);
                                                        holder.senderVideoReplyBox.requestFocus();

                                                        holder.senderVideoReplyBox.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                                        {
                                                            // Show the first frame without playing
                                                            public void onPrepared(MediaPlayer mp)
                                                            {
                                                                // seekTo takes milliseconds, so 1 is just past the
                                                                // start; the start and pause that follow make the
                                                                // preview render that frame and stay still.
                                                                holder.senderVideoReplyBox.seekTo(1);
                                                                holder.senderVideoReplyBox.start();
                                                                holder.senderVideoReplyBox.pause();
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        };

                                        // The worker thread makes the VideoView setup run after
                                        // the bind returns rather than inside it.
                                        Thread myThread = new Thread(myRunnable);
                                        myThread.start();

                                        // The tap jumps to the earlier video row with the quoted
                                        // id.
                                        holder.senderReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("video") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                    else
                                    {
                                        // Incoming video quotes use the receiver box and its
                                        // preview.
                                        holder.receiverReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverImageReplyBox.setVisibility(View.GONE);
                                        holder.receiverChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverVideoReplyBox.setVisibility(View.VISIBLE);

                                        holder.receiverChatNameTextReplyBox.setText("You");
                                        holder.receiverTextReplyBox.setText(replyType.toUpperCase());

                                        // Same Uri rule as the outgoing preview.
                                        Uri uri = getMedia(replyMessage);

                                        Runnable myRunnable = new Runnable()
                                        {
                                            public void run()
                                            {
                                                chatActivity.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // The incoming preview is prepared the same way as
                                                        // the outgoing one.
                                                        holder.receiverVideoReplyBox.setVideoURI(uri);
                                                        holder.receiverVideoReplyBox.requestFocus();

                                                        holder.receiverVideoReplyBox.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                                        {
                                                            // Show the first frame without playing
                                                            public void onPrepared(MediaPlayer mp)
                                                            {
                                                                // First-frame trick: seek to 1 ms, start, then pause
                                                                // at once.
                                                                holder.receiverVideoReplyBox.seekTo(1);
                                                                holder.receiverVideoReplyBox.start();
                                                                holder.receiverVideoReplyBox.pause();
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        };

                                        // The setup reaches the UI thread through the worker and
                                        // runOnUiThread.
                                        Thread myThread = new Thread(myRunnable);
                                        myThread.start();

                                        // Same search over earlier video rows as the outgoing box.
                                        holder.receiverReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("video") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                }

                                else if (replyType.equals("audio"))
                                {
                                    // Audio quotes show only the label "AUDIO", with neither a
                                    // thumbnail nor a preview.
                                    if (fromUserID.equals(messageSenderId))
                                    {
                                        holder.senderReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderImageReplyBox.setVisibility(View.GONE);
                                        holder.senderChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.senderVideoReplyBox.setVisibility(View.GONE);

                                        holder.senderChatNameTextReplyBox.setText(activity.messageReceiverName);
                                        holder.senderTextReplyBox.setText(replyType.toUpperCase());

                                        // The tap jumps to the earlier audio row with the quoted
                                        // id.
                                        holder.senderReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("audio") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                    else
                                        {
                                        // Incoming audio quotes show the same label in the
                                        // receiver box.
                                        holder.receiverReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverImageReplyBox.setVisibility(View.GONE);
                                        holder.receiverChatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        holder.receiverVideoReplyBox.setVisibility(View.GONE);

                                        holder.receiverChatNameTextReplyBox.setText("You");
                                        holder.receiverTextReplyBox.setText(replyType.toUpperCase());

                                        // Same search over earlier audio rows as the outgoing box.
                                        holder.receiverReplyBox.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                                for (int i = 0; i < position; i++)
                                                {
                                                    if (userMessagesList.get(i).getType().equals("audio") && userMessagesList.get(i).getMessageID().equals(messages.getReplyID()))
                                                    {
                                                        chatActivity.userMessagesList.scrollToPosition(i);
                                                        storePos = i;
                                                        pos = storePos;
                                                        break;
                                                    }
                                                }

                                                notifyItemChanged(pos);
                                                chatActivity.userMessagesList.scrollToPosition(pos);

                                            }
                                        });
                                    }
                                }

                            }
                        }

                        // Errors on the quoted-message read are ignored, leaving the reply box
                        // hidden.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {


                        }
                    });
                }
                catch (Exception exception)
                {
                    // The exception's text appears in a long toast on the activity.
                    Toast.makeText(activity, "Exception "+exception.toString()+","+exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    // The stack trace is flattened into one string for a second toast.
                    StackTraceElement[] stackTrace = exception.getStackTrace();
                    String myReport = "";

                    for (int i = 0; i < stackTrace.length; i++)
                    {
                        // Each frame is prefixed with a space: two frames a and b give " a b".
                        myReport = myReport + " " + stackTrace[i];
                    }

                    Toast.makeText(activity, "Exception Report " + myReport, Toast.LENGTH_LONG).show();
                }

                // These run right after the read is started, normally before its callback; the
                // callback assigns both fields again before it reads them.
                replyType = "";
                replyMessage = "";

            }

            // Both text views get their colour, typeface and size reset here. This undoes the
            // grey italic deleted style that a recycled holder may carry from an earlier row.
            if (fromMessageType.equals("text"))
            {
                // Black, normal weight and 15sp restore the default text style on both sides.
                holder.senderMessageText.setTextColor(Color.parseColor("#000000"));
                holder.receiverMessageText.setTextColor(Color.parseColor("#000000"));

                // Typeface.create with NORMAL gives the default face without the italic a deleted
                // message may have set on this holder.
                Typeface myFont = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                holder.senderMessageText.setTypeface(myFont);
                // COMPLEX_UNIT_SP makes the 15 scale with the user's font size setting.
                holder.senderMessageText.setTextSize(COMPLEX_UNIT_SP, 15);
                holder.receiverMessageText.setTypeface(myFont);
                holder.receiverMessageText.setTextSize(COMPLEX_UNIT_SP, 15);

                // Pad short messages with spaces
                String displayedText = messages.getMessage();
                // The threshold is 10 characters of the raw message: "Hello" (5) gets the trailing
                // spaces, widening its bubble, while an 11-character message is shown as stored.
                if (displayedText.length() <=10)
                {
                    displayedText = displayedText + "                        ";
                }

                if (fromUserID.equals(messageSenderId)) //check if the logged in user is the same as the user who sent that particular message
                {
                    // The body and the tick are revealed for outgoing text.
                    holder.senderMessageText.setVisibility(View.VISIBLE);
                    holder.messageStatus.setVisibility(View.VISIBLE);

                    // The two auto-message markers are matched anywhere in the text with contains,
                    // so any message containing either phrase gets the deleted style.
                    if (messages.getMessage().contains("~This message was deleted") || messages.getMessage().contains("~You deleted this message"))
                    {
                        // getColor looks up colorAsh from the activity's resources for the deleted
                        // style.
                        holder.senderMessageText.setTextColor(activity.getResources().getColor(R.color.colorAsh));

                        // The deleted style is italic at the same 15sp size as normal text.
                        Typeface myFont2 = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);

                        holder.senderMessageText.setTypeface(myFont2);
                        holder.senderMessageText.setTextSize(COMPLEX_UNIT_SP, 15);
                        // INVISIBLE hides the tick but keeps its space, so the bubble layout does
                        // not shift.
                        holder.messageStatus.setVisibility(View.INVISIBLE);
                    }

                    // The edit icon and timestamp appear only beside text bodies.
                    holder.editSenderMessageText.setVisibility(View.VISIBLE);
                    holder.displaySenderTimestamp.setVisibility(View.VISIBLE);

                    //binding the string data of the sender
                    holder.senderMessageText.setText(displayedText);
                    // Links found by Linkify below are drawn in this colour.
                    holder.senderMessageText.setLinkTextColor(Color.parseColor("#0099ff"));
                    // Linkify.ALL turns web addresses, email addresses, phone numbers and map
                    // addresses into tappable links; it runs after setText because it works on the
                    // current text.
                    Linkify.addLinks(holder.senderMessageText, Linkify.ALL);
                    // Outgoing text shows the message's own time.
                    holder.displaySenderTimestamp.setText(messages.getTime());
                }
                else
                    {
                    //message sent by the other user

                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    // Incoming text shows the avatar and the receiver-side body.
                    holder.receiverMessageText.setVisibility(View.VISIBLE);

                    // Same markers and style on the incoming side; there is no tick to hide here.
                    if (messages.getMessage().contains("~This message was deleted") || messages.getMessage().contains("~You deleted this message"))
                    {
                        holder.receiverMessageText.setTextColor(activity.getResources().getColor(R.color.colorAsh));

                        Typeface myFont2 = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);

                        holder.receiverMessageText.setTypeface(myFont2);
                        holder.receiverMessageText.setTextSize(COMPLEX_UNIT_SP, 15);
                    }


                    // The edit icon and timestamp of the incoming side.
                    holder.editReceiverMessageText.setVisibility(View.VISIBLE);
                    holder.displayReceiverTimestamp.setVisibility(View.VISIBLE);

                    // The padded text is shown, then Linkify marks its links.
                    holder.receiverMessageText.setText(displayedText);
                    holder.receiverMessageText.setLinkTextColor(Color.parseColor("#0099ff"));
                    Linkify.addLinks(holder.receiverMessageText, Linkify.ALL);

                    // Incoming rows prefer receiverTime when it is non-empty and fall back to
                    // time: a message with receiverTime empty shows its time value instead.
                    if (messages.getReceiverTime() != null && !messages.getReceiverTime().isEmpty())
                    {
                        holder.displayReceiverTimestamp.setText(messages.getReceiverTime());
                    }
                    else
                        {
                        holder.displayReceiverTimestamp.setText(messages.getTime());
                    }

                }
            }
            else if (fromMessageType.equals("image"))
            {
                // Image messages show the picture on the side that matches the sender.
                if (fromUserID.equals(messageSenderId))
                {
                    // The GIF container and the picture view are revealed together.
                    holder.senderGif.setVisibility(View.VISIBLE);
                    holder.messageSenderPicture.setVisibility(View.VISIBLE);
                    // Picasso loads the message content as an image; for GIFs this view is hidden
                    // just below and Glide fills another one.
                    Picasso.get().load(messages.getMessage()).into(holder.messageSenderPicture);
                    // File rows use the file timestamp rather than the text timestamp.
                    holder.displaySenderFileTimestamp.setVisibility(View.VISIBLE);
                    holder.displaySenderFileTimestamp.setText(messages.getTime());
                    // The tick shows for outgoing images as well.
                    holder.messageStatus.setVisibility(View.VISIBLE);

                    //GIFs are shown through Glide
                    if(MimeTypeMap.getFileExtensionFromUrl(messages.getName()).equalsIgnoreCase("gif"))
                    {
                        // Reached when the stored file name ends in a gif extension, compared
                        // ignoring case: getFileExtensionFromUrl on "clip.gif" returns "gif".
                        holder.messageSenderPicture.setVisibility(View.GONE);
                        holder.senderMessageGif.setVisibility(View.VISIBLE);
                        // Glide with a DrawableImageViewTarget plays animated drawables in the
                        // ImageView, which a static Picasso load would not animate.
                        Glide.with(holder.itemView.getContext()).load(messages.getMessage()).into(new DrawableImageViewTarget(holder.senderMessageGif));
                    }
                }
                else
                    {
                    // Incoming images reveal the avatar, the container and the receiver picture.
                    holder.receiverGif.setVisibility(View.VISIBLE);
                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    holder.messageReceiverPicture.setVisibility(View.VISIBLE);
                    Picasso.get().load(messages.getMessage()).into(holder.messageReceiverPicture);
                    holder.displayReceiverFileTimestamp.setVisibility(View.VISIBLE);

                    // Same time preference as incoming text: receiverTime when non-empty, else
                    // time.
                    if (messages.getReceiverTime() != null && !messages.getReceiverTime().isEmpty())
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getReceiverTime());
                    }
                    else
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getTime());
                    }

                    //GIFs are shown through Glide
                    if (MimeTypeMap.getFileExtensionFromUrl(messages.getName()).equalsIgnoreCase("gif"))
                    {
                        // Incoming GIFs swap the Picasso view for the Glide target in the same
                        // way.
                        holder.messageReceiverPicture.setVisibility(View.GONE);
                        holder.receiverMessageGif.setVisibility(View.VISIBLE);
                        // Glide animates the GIF into the receiver target.
                        Glide.with(holder.itemView.getContext()).load(messages.getMessage()).into(new DrawableImageViewTarget(holder.receiverMessageGif));
                    }

                }
            }
            else if (fromMessageType.equals("photo"))
            {
                // Photo messages are shown like images but without the GIF check, so a photo
                // always uses the Picasso view.
                if (fromUserID.equals(messageSenderId))
                {
                    holder.senderGif.setVisibility(View.VISIBLE);
                    holder.messageSenderPicture.setVisibility(View.VISIBLE);
                    // Picasso loads the photo from the message content.
                    Picasso.get().load(messages.getMessage()).into(holder.messageSenderPicture);
                    holder.displaySenderFileTimestamp.setVisibility(View.VISIBLE);
                    holder.displaySenderFileTimestamp.setText(messages.getTime());
                    holder.messageStatus.setVisibility(View.VISIBLE);
                }
                else
                    {
                    // Incoming photo with avatar and file timestamp.
                    holder.receiverGif.setVisibility(View.VISIBLE);
                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    holder.messageReceiverPicture.setVisibility(View.VISIBLE);
                    Picasso.get().load(messages.getMessage()).into(holder.messageReceiverPicture);
                    holder.displayReceiverFileTimestamp.setVisibility(View.VISIBLE);

                    // Same receiverTime fallback as other incoming rows.
                    if (messages.getReceiverTime() != null && !messages.getReceiverTime().isEmpty())
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getReceiverTime());
                    }
                    else
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getTime());
                    }
                }
            }

            else if (fromMessageType.equals("pdf") || fromMessageType.equals("docx"))
            {
                // pdf and docx messages show a fixed icon; the file itself is opened from the row
                // menu.
                if (fromUserID.equals(messageSenderId))
                {
                    holder.senderGif.setVisibility(View.VISIBLE);
                    holder.messageSenderPicture.setVisibility(View.VISIBLE);

                    // The icon depends only on the type.
                    if(fromMessageType.equals("pdf"))
                    {
                        // Fixed icon image shown for pdf messages.
                        Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2F201112095025.jpg?alt=media&token=YOUR_PDF_ICON_TOKEN").into(holder.messageSenderPicture);
                    }

                    else if(fromMessageType.equals("docx"))
                    {
                        // Fixed icon image shown for docx messages.
                        Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2Fmsword_file.png?alt=media&token=YOUR_DOCX_ICON_TOKEN").into(holder.messageSenderPicture);
                    }
                    // File timestamp and tick on the outgoing side.
                    holder.displaySenderFileTimestamp.setVisibility(View.VISIBLE);
                    holder.displaySenderFileTimestamp.setText(messages.getTime());
                    holder.messageStatus.setVisibility(View.VISIBLE);
                }
                else
                    {
                    // Incoming pdf and docx rows show the avatar and the same icons.
                    holder.receiverGif.setVisibility(View.VISIBLE);
                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    holder.messageReceiverPicture.setVisibility(View.VISIBLE);

                    if(fromMessageType.equals("pdf"))
                    {
                        // Fixed pdf icon on the incoming side.
                        Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2F201112095025.jpg?alt=media&token=YOUR_PDF_ICON_TOKEN").into(holder.messageReceiverPicture);
                    }

                    else if(fromMessageType.equals("docx"))
                    {
                        // Fixed docx icon on the incoming side.
                        Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2Fmsword_file.png?alt=media&token=YOUR_DOCX_ICON_TOKEN").into(holder.messageReceiverPicture);
                    }
                    holder.displayReceiverFileTimestamp.setVisibility(View.VISIBLE);

                    // Same receiverTime fallback.
                    if (messages.getReceiverTime() != null && !messages.getReceiverTime().isEmpty())
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getReceiverTime());
                    }
                    else
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getTime());
                    }
                }
            }

            else if (fromMessageType.equals("video"))
            {
                // Video messages show a paused first-frame preview with a play button.
                if (fromUserID.equals(messageSenderId))
                {
                    holder.senderPlayVideoButton.setVisibility(View.VISIBLE);
                    holder.senderVideoView.setVisibility(View.VISIBLE);
                    holder.displaySenderFileTimestamp.setVisibility(View.VISIBLE);
                    holder.displaySenderFileTimestamp.setText(messages.getTime());
                    // The tick shows for outgoing videos.
                    holder.messageStatus.setVisibility(View.VISIBLE);

                    // The frame is shown and brought to the front of its parent so the play button
                    // is drawn over the row's other views.
                    holder.senderPlayVideoButtonFrame.setVisibility(View.VISIBLE);
                    holder.senderPlayVideoButtonFrame.bringToFront();
                    // bringChildToFront reorders the preview within the frame's children.
                    holder.senderPlayVideoButtonFrame.bringChildToFront(holder.senderVideoView);

                    // Same Uri rule as the reply previews: a valid URL or else a raw resource
                    // name.
                    Uri uri = getMedia(messages.getMessage());

                    // The runnable posts the preview setup to the UI thread, as in the reply
                    // previews.
                    Runnable myRunnable = new Runnable()
                    {
                        public void run()
                        {
                           chatActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The preview prepares asynchronously and shows its first
                                    // frame from onPrepared.
                                    holder.senderVideoView.setVideoURI(uri);
                                    holder.senderVideoView.requestFocus();
                                    holder.senderVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                    {
                                        // Show the first frame without playing
                                        public void onPrepared(MediaPlayer mp)
                                        {
                                            // seekTo(1), start and pause render the first frame
                                            // and leave it still.
                                            holder.senderVideoView.seekTo(1);
                                            holder.senderVideoView.start();
                                            holder.senderVideoView.pause();
                                        }
                                    });
                                }
                            });

                        }
                    };

                    // A new thread per bind; it only posts the setup and ends.
                    Thread myThread = new Thread(myRunnable);
                    myThread.start();

                    // The play button opens VideoViewerActivity with the message content under the
                    // "url" extra.
                    holder.senderPlayVideoButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(holder.senderPlayVideoButton.getContext(), VideoViewerActivity.class);
                            intent.putExtra("url", messages.getMessage());
                            holder.senderPlayVideoButton.getContext().startActivity(intent);
                        }
                    });
                }
                else
                {
                    // Incoming videos reveal the avatar, the play button and the preview.
                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    holder.receiverPlayVideoButton.setVisibility(View.VISIBLE);
                    holder.receiverVideoView.setVisibility(View.VISIBLE);
                    holder.displayReceiverFileTimestamp.setVisibility(View.VISIBLE);

                    // Same receiverTime fallback.
                    if (messages.getReceiverTime() != null && !messages.getReceiverTime().isEmpty())
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getReceiverTime());
                    }
                    else
                    {
                        holder.displayReceiverFileTimestamp.setText(messages.getTime());
                    }

                    // The incoming frame is brought to the front in the same way.
                    holder.receiverPlayVideoButtonFrame.setVisibility(View.VISIBLE);
                    holder.receiverPlayVideoButtonFrame.bringToFront();

                    holder.receiverPlayVideoButtonFrame.bringChildToFront(holder.receiverVideoView);

                    // Uri for the incoming preview.
                    Uri uri = getMedia(messages.getMessage());

                    Runnable myRunnable = new Runnable()
                    {
                        public void run()
                        {
                            chatActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The incoming preview is prepared on the UI thread.
                                    holder.receiverVideoView.setVideoURI(uri);
                                    holder.receiverVideoView.requestFocus();
                                    holder.receiverVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                    {
                                        // Show the first frame without playing
                                        public void onPrepared(MediaPlayer mp)
                                        {
                                            // First-frame trick for the incoming preview.
                                            holder.receiverVideoView.seekTo(1);
                                            holder.receiverVideoView.start();
                                            holder.receiverVideoView.pause();
                                        }
                                    });
                                }
                            });

                        }
                    };

                    // Thread that posts the setup.
                    Thread myThread = new Thread(myRunnable);
                    myThread.start();

                    // The incoming play button opens the same viewer with the same extra.
                    holder.receiverPlayVideoButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(holder.receiverPlayVideoButton.getContext(), VideoViewerActivity.class);
                            intent.putExtra("url", messages.getMessage());
                            holder.receiverPlayVideoButton.getContext().startActivity(intent);
                        }
                    });

                }
            }

            else if (fromMessageType.equals("audio"))
            {
                // Audio rows show a player bar whose buttons drive the shared MediaPlayer.
                if (fromUserID.equals(messageSenderId))
                {
                    holder.senderAudioPlayerLayout.setVisibility(View.VISIBLE);
                    holder.senderAudioPlayBtn.setVisibility(View.VISIBLE);
                    holder.senderAudioStopBtn.setVisibility(View.VISIBLE);
                    holder.senderAudioStatus.setVisibility(View.VISIBLE);
                    holder.seekbarSender.setVisibility(View.VISIBLE);
                    // The status line shows the message time until playback starts, and tapping it
                    // opens the audio menu.
                    holder.senderAudioStatus.setText(messages.getTime());
                    // The tick shows for outgoing audio.
                    holder.messageStatus.setVisibility(View.VISIBLE);

                    // myPlayer is a single field for the whole adapter. An audio row bound
                    // creates it only when there is none, so a playing one is kept.
                    if (myPlayer == null)
                    {
                        myPlayer = new MediaPlayer();
                    }

                    // The press handler captures this bind's position and compares it with
                    // playingUserHolder to tell whether the pressed row is the one the player last
                    // served.
                    holder.senderAudioPlayBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // On the first press the row is recorded. Pressing a different row
                            // stops a player that is still playing, resets it, then records the
                            // new row.
                            if (playingUserHolder == -1)
                            {
                                // playingSender goes to 0 so this press falls into the prepare
                                // branch below.
                                playingUserHolder = position;
                                playingSender = 0;
                            }
                            else if (playingUserHolder != position)
                            {
                                // The player may already be null here if a stop or completion
                                // released it.
                                if (myPlayer != null)
                                {
                                    if (myPlayer.isPlaying())
                                    {
                                        // stop then reset returns the player to the idle state, in
                                        // which setDataSource may be called again.
                                        myPlayer.stop();
                                        myPlayer.reset();
                                        // "Stopped!" is written on the pressed row's status line.
                                        holder.senderAudioStatus.setText("Stopped!");
                                    }
                                    else
                                    {
                                        // A paused player is reset too, so it takes this row's
                                        // audio.
                                        myPlayer.reset();
                                    }
                                }

                                // The pressed row becomes the recorded one, with playingSender at
                                // 0 so it prepares its own clip.
                                playingUserHolder = position;
                                playingSender = 0;
                            }

                            // Recreates the player after a stop or completion set it to null.
                            if (myPlayer == null)
                            {
                                myPlayer = new MediaPlayer();
                            }

                            // setDataSource throws IOException and player calls in the wrong state
                            // throw IllegalStateException; both are reported in toasts.
                            try
                            {
                                // A press while this side's clip plays pauses it; playingSender 1
                                // means the press belongs to a clip this side started.
                                if (myPlayer.isPlaying() && playingSender == 1)
                                {
                                    // The position at the moment of pausing is kept in startTime.
                                    startTime = myPlayer.getCurrentPosition();
                                    holder.senderAudioPlayBtn.setImageResource(R.drawable.video_play_btn);
                                    holder.senderAudioStatus.setText("Paused!");
                                    // -1 marks paused, so the next press resumes rather than
                                    // preparing again.
                                    playingSender = -1;
                                    myPlayer.pause();
                                }
                                else if (playingSender != -1)
                                {
                                    // Reached when playingSender is 0: the row's clip is loaded
                                    // from scratch.
                                    holder.senderAudioStatus.setText("Playing...");
                                    holder.senderAudioPlayBtn.setImageResource(R.drawable.video_pause_btn);

                                    // STREAM_MUSIC routes playback through the media volume.
                                    myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    // The message content is the audio location.
                                    myPlayer.setDataSource(messages.getMessage());
                                    myPlayer.setLooping(false);
                                    // prepareAsync returns at once; the player is started from
                                    // onPrepared once loading finishes.
                                    myPlayer.prepareAsync();

                                    // onPrepared starts playback and sets up the progress bar.
                                    myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                    {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer)
                                        {

                                            // Playback begins only after preparation.
                                            myPlayer.start();
                                            // Example: a 3-minute clip gives a duration of 180000,
                                            // which becomes the bar's max.
                                            finalTime = mediaPlayer.getDuration();
                                            startTime = mediaPlayer.getCurrentPosition();
                                            // 1 marks playing, so the next press pauses.
                                            playingSender = 1;

                                            // Both buttons are enabled again in case a stop press
                                            // disabled the stop button.
                                            holder.senderAudioPlayBtn.setEnabled(true);
                                            holder.senderAudioStopBtn.setEnabled(true);

                                            // The bar is measured in milliseconds, so its progress
                                            // maps straight onto seekTo.
                                            holder.seekbarSender.setMax((int) finalTime);
                                            holder.seekbarSender.setProgress((int) startTime);

                                            // The runnable moves the bar to the player's position
                                            // and reposts itself.
                                            updateSongTime = new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try
                                                    {
                                                        //Update the progress bar
                                                        holder.seekbarSender.setProgress(mediaPlayer.getCurrentPosition());
                                                        // A 100 ms delay gives ten bar updates per second
                                                        // while the runnable keeps running.
                                                        myHandler.postDelayed(this, 100);
                                                    }
                                                    catch (Exception exception)
                                                    {
                                                        // A failing update, for example after the player was
                                                        // released, shows a toast and resets the bar; the
                                                        // runnable then does not repost.
                                                        Toast.makeText(holder.seekbarSender.getContext(), "0 "+exception.getMessage(), Toast.LENGTH_LONG).show();
                                                        holder.seekbarSender.setProgress(0);
                                                    }

                                                }
                                            };

                                            // The first update runs as soon as the main thread is
                                            // free.
                                            myHandler.postDelayed(updateSongTime, 0);
                                        }
                                    });
                                    // Completion releases the player just as the stop button does.
                                    myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                    {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer)
                                        {
                                            // stop, reset and release free the player's resources,
                                            // and the null makes the next press create a new one.
                                            myPlayer.stop();
                                            myPlayer.reset();
                                            myPlayer.release();
                                            myPlayer = null;
                                            // 0 marks idle, so the next press prepares the clip
                                            // again.
                                            playingSender = 0;

                                            holder.senderAudioStatus.setText("Stopped!");
                                            holder.seekbarSender.setProgress(0);
                                            // The status line ends showing the message time again
                                            // after "Stopped!".
                                            holder.senderAudioStatus.setText(messages.getTime());
                                            holder.senderAudioPlayBtn.setImageResource(R.drawable.video_play_btn);
                                            // The progress runnable is cancelled so it stops
                                            // reposting.
                                            myHandler.removeCallbacks(updateSongTime);
                                        }
                                    });
                                }
                                else
                                {
                                    // Reached when playingSender is -1 (paused): playback resumes
                                    // from the current position.
                                    myPlayer.seekTo(myPlayer.getCurrentPosition());
                                    myPlayer.start();
                                    // Back to playing, so the next press pauses again.
                                    playingSender = 1;

                                    holder.senderAudioStatus.setText("Playing...");
                                    holder.senderAudioPlayBtn.setImageResource(R.drawable.video_pause_btn);
                                }
                            }
                            catch (IOException e)
                            {
                                // IOException, typically from setDataSource, shown with the prefix
                                // "1".
                                Toast.makeText(holder.senderAudioPlayBtn.getContext(), "1 "+e.toString(), Toast.LENGTH_LONG).show();
                            }
                            catch (Exception e)
                            {
                                // Any other exception is shown with the prefix "2".
                                Toast.makeText(holder.senderAudioPlayBtn.getContext(), "2 "+e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Dragging the bar seeks the shared player.
                    holder.seekbarSender.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
                        {
                            // fromUser is false for the handler's setProgress calls, so only
                            // touches seek and the progress updates do not feed back into seekTo.
                            if (fromUser && myPlayer != null)
                            {
                                myPlayer.seekTo(progress);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // The stop button releases the shared player whichever row it was serving.
                    holder.senderAudioStopBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                // A null player means nothing was prepared since the last stop or
                                // completion.
                                if (myPlayer != null)
                                {
                                    myPlayer.stop();
                                    myPlayer.reset();
                                    myPlayer.release();
                                    myPlayer = null;
                                    // 0 marks idle, so the next play press prepares again.
                                    playingSender = 0;
                                    holder.senderAudioStatus.setText("Stopped!");
                                    holder.seekbarSender.setProgress(0);
                                    holder.senderAudioPlayBtn.setImageResource(R.drawable.video_play_btn);
                                    // Cancels the most recently created progress runnable.
                                    myHandler.removeCallbacks(updateSongTime);

                                }
                                else
                                    {
                                    // Shown when there is no player to stop.
                                    Toast.makeText(holder.senderAudioPlayBtn.getContext(), "No media yet!", Toast.LENGTH_SHORT).show();
                                }

                                // Stop is disabled until the next prepare enables it again.
                                holder.senderAudioStopBtn.setEnabled(false);
                                holder.senderAudioPlayBtn.setEnabled(true);
                            }
                            catch (Exception e)
                            {
                                // Any failure while stopping is shown with the prefix "3".
                                Toast.makeText(holder.senderAudioPlayBtn.getContext(), "3 "+e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Tapping the status line of an outgoing audio row opens its option menu.
                    holder.senderAudioStatus.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Index order matters: 0 delete for me, 1 delete for everyone, 2
                            // reply, 3 forward; index 4, Cancel, matches no branch and only closes
                            // the dialog.
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Removes this user's copy, then posts the deleted marker
                                        // to the sender through the activity.
                                        deleteSentMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 1)
                                    {
                                        // Removes both copies, then posts the marker to each side.
                                        deleteMessageForEveryone(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                        activity.sendAutoMessageToReceiver("~This message was deleted");
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // The activity's reply bar is set up for an audio quote:
                                        // label and type text, no thumbnail or video.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        // The label reads "You" and the text "AUDIO".
                                        activity.chatNameTextReplyBox.setText("You");
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                    }

                                    else if (which == 3)
                                    {
                                        // Forwarding passes the message id, the current chat
                                        // partner's details, the type, the audio's URL and name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        // The extras are read from the list at tap time using the
                                        // position captured at bind.
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        // SelectFriendsActivity is started from the row's Context.
                                        holder.itemView.getContext().startActivity(i);
                                    }
                                }
                            });

                            // Shows the menu built above.
                            builder.show();
                        }
                    });
                }
                else
                    {
                    // Incoming audio reveals the avatar and the receiver player bar.
                    holder.receiverProfileImage.setVisibility(View.VISIBLE);
                    holder.receiverAudioPlayerLayout.setVisibility(View.VISIBLE);
                    holder.receiverAudioPlayBtn.setVisibility(View.VISIBLE);
                    holder.receiverAudioStopBtn.setVisibility(View.VISIBLE);
                    holder.receiverAudioStatus.setVisibility(View.VISIBLE);
                    holder.seekbarReceiver.setVisibility(View.VISIBLE);
                    // The status line shows the message time and opens the menu when tapped.
                    holder.receiverAudioStatus.setText(messages.getTime());

                    // The same shared player field, created only when there is none.
                    if (myPlayer == null)
                    {
                        // The incoming side reuses the adapter's player, creating it only when
                        // there is none.
                        myPlayer = new MediaPlayer();
                    }

                    // The incoming press handler follows the same states with playingReceiver,
                    // while playingUserHolder is shared with the outgoing side.
                    holder.receiverAudioPlayBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (playingUserHolder == -1)
                            {
                                // First press: the row is recorded and playingReceiver goes to 0
                                // so the clip is prepared.
                                playingUserHolder = position;
                                playingReceiver = 0;
                            }
                            else if (playingUserHolder != position)
                            {
                                if (myPlayer != null)
                                {
                                    if (myPlayer.isPlaying())
                                    {
                                        // A playing clip from another row is stopped and reset so
                                        // it can take this row's source.
                                        myPlayer.stop();
                                        myPlayer.reset();
                                        // "Stopped!" is written on the pressed row.
                                        holder.receiverAudioStatus.setText("Stopped!");
                                    }
                                    else
                                    {
                                        // A paused player is reset too, so it takes this row's
                                        // audio.
                                        myPlayer.reset();
                                    }
                                }

                                // The pressed row becomes the recorded one and prepares its own
                                // clip.
                                playingUserHolder = position;
                                playingReceiver = 0;
                            }

                            if (myPlayer == null)
                            {
                                // Recreates the player after a stop or completion.
                                myPlayer = new MediaPlayer();
                            }

                            try
                            {
                                // A press while this side's clip plays pauses it.
                                if (myPlayer.isPlaying() && playingReceiver == 1)
                                {
                                    startTime = myPlayer.getCurrentPosition();
                                    // The incoming side uses the second set of play and pause
                                    // drawables.
                                    holder.receiverAudioPlayBtn.setImageResource(R.drawable.video_play_btn2);
                                    holder.receiverAudioStatus.setText("Paused!");
                                    // -1 marks paused on the incoming side.
                                    playingReceiver = -1;
                                    myPlayer.pause();
                                }
                                else if (playingReceiver != -1)
                                {
                                    // 0 leads here: the incoming clip is loaded from scratch.
                                    holder.receiverAudioStatus.setText("Playing...");
                                    holder.receiverAudioPlayBtn.setImageResource(R.drawable.video_pause_btn2);

                                    myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    // The message content is the audio location.
                                    myPlayer.setDataSource(messages.getMessage());
                                    myPlayer.setLooping(false);
                                    // Preparation runs asynchronously; onPrepared starts playback.
                                    myPlayer.prepareAsync();

                                    myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                    {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer)
                                        {

                                            // Playback starts once prepared.
                                            myPlayer.start();
                                            finalTime = mediaPlayer.getDuration();
                                            startTime = mediaPlayer.getCurrentPosition();
                                            // 1 marks playing on the incoming side.
                                            playingReceiver = 1;

                                            holder.receiverAudioPlayBtn.setEnabled(true);
                                            holder.receiverAudioStopBtn.setEnabled(true);

                                            // Bar max is the clip duration in milliseconds.
                                            holder.seekbarReceiver.setMax((int) finalTime);
                                            holder.seekbarReceiver.setProgress((int) startTime);

                                            // Incoming progress runnable, stored in the same
                                            // shared field as the outgoing one.
                                            updateSongTime = new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    try {
                                                        //Update the progress bar
                                                        holder.seekbarReceiver.setProgress(mediaPlayer.getCurrentPosition());
                                                        // Reposts every 100 ms while no exception occurs.
                                                        myHandler.postDelayed(this, 100);
                                                    }
                                                    catch (Exception exception)
                                                    {
                                                        // A failing update shows a toast and resets the
                                                        // incoming bar.
                                                        Toast.makeText(holder.seekbarReceiver.getContext(), "0 "+exception.getMessage(), Toast.LENGTH_LONG).show();
                                                        holder.seekbarReceiver.setProgress(0);
                                                    }

                                                }
                                            };

                                            // First incoming update runs right away.
                                            myHandler.postDelayed(updateSongTime, 0);
                                        }
                                    });
                                    // Completion on the incoming side releases the player and
                                    // returns to idle.
                                    myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                                    {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer)
                                        {
                                            myPlayer.stop();
                                            myPlayer.reset();
                                            myPlayer.release();
                                            myPlayer = null;
                                            // Idle, so the next press prepares again.
                                            playingReceiver = 0;

                                            holder.receiverAudioStatus.setText("Stopped!");
                                            holder.seekbarReceiver.setProgress(0);
                                            // The status line ends on the message time.
                                            holder.receiverAudioStatus.setText(messages.getTime());
                                            holder.receiverAudioPlayBtn.setImageResource(R.drawable.video_play_btn2);
                                            // Stops the progress updates.
                                            myHandler.removeCallbacks(updateSongTime);
                                        }
                                    });
                                }
                                else
                                {
                                    // Reached when paused: resumes from the current position.
                                    myPlayer.seekTo(myPlayer.getCurrentPosition());
                                    myPlayer.start();
                                    playingReceiver = 1;

                                    holder.receiverAudioStatus.setText("Playing...");
                                    holder.receiverAudioPlayBtn.setImageResource(R.drawable.video_pause_btn2);
                                }
                            }
                            catch (IOException e)
                            {
                                // IOException from the incoming setup, prefix "1".
                                Toast.makeText(holder.receiverAudioPlayBtn.getContext(), "1 "+e.toString(), Toast.LENGTH_LONG).show();
                            }
                            catch (Exception e)
                            {
                                // Other exceptions, prefix "2".
                                Toast.makeText(holder.receiverAudioPlayBtn.getContext(), "2 "+e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Dragging the incoming bar seeks the shared player.
                    holder.seekbarReceiver.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser){
                            // Only touches seek; programmatic progress updates are ignored here.
                            if (fromUser && myPlayer != null) {
                                myPlayer.seekTo(progress);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                    // The incoming stop button releases the shared player.
                    holder.receiverAudioStopBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                if (myPlayer != null)
                                {
                                    myPlayer.stop();
                                    myPlayer.reset();
                                    myPlayer.release();
                                    myPlayer = null;
                                    // Idle state on the incoming side.
                                    playingReceiver = 0;

                                    holder.receiverAudioStatus.setText("Stopped!");
                                    holder.seekbarReceiver.setProgress(0);
                                    holder.receiverAudioPlayBtn.setImageResource(R.drawable.video_play_btn2);
                                    // Cancels the latest progress runnable.
                                    myHandler.removeCallbacks(updateSongTime);

                                }
                                else
                                {
                                    // Nothing to stop.
                                    Toast.makeText(holder.receiverAudioPlayBtn.getContext(), "No media yet!", Toast.LENGTH_SHORT).show();
                                }

                                // Stop disabled until the next prepare.
                                holder.receiverAudioStopBtn.setEnabled(false);
                                holder.receiverAudioPlayBtn.setEnabled(true);
                            }
                            catch (Exception e)
                            {
                                // Stop failure, prefix "3".
                                Toast.makeText(holder.receiverAudioPlayBtn.getContext(), "3 "+e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Tapping an incoming audio status line opens a shorter menu.
                    holder.receiverAudioStatus.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // No delete for everyone here: 0 delete for me, 1 reply, 2 forward;
                            // Cancel at 3 only closes the dialog.
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Removes this user's copy of the received message, then
                                        // posts the deleted marker to the sender.
                                        deleteReceivedMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 1)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for a received audio quote, labelled with the
                                        // partner's name instead of "You".
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        // The text reads "AUDIO".
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                    }

                                    else if (which == 2)
                                    {
                                        // Forward for received audio, with the same extras as
                                        // the sender menu.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }
                                }
                            });

                            // Shows the incoming audio menu.
                            builder.show();
                        }
                    });
                }
            }

            // Outgoing rows get a tap menu with a delete-for-everyone option; incoming rows get a
            // shorter one below.
            if (fromUserID.equals(messageSenderId))
            {
                // setOnClickListener replaces the listener left by this holder's previous bind.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The type is read from the list at tap time, using the position captured
                        // at bind.
                        String fileType = userMessagesList.get(position).getType();

                        // pdf and docx rows offer download and view as their first option.
                        if (fileType.equals("pdf") || fileType.equals("docx"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Download and view",
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // ACTION_VIEW on the message content lets another
                                        // installed app open the file; with no matching app,
                                        // startActivity throws.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userMessagesList.get(position).getMessage()));
                                        holder.itemView.getContext().startActivity(intent);

                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy and posts the deleted marker to
                                        // the sender.
                                        deleteSentMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        // Deletes both copies and posts the markers to both sides.
                                        deleteMessageForEveryone(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                        activity.sendAutoMessageToReceiver("~This message was deleted");
                                    }

                                    else if (which == 3)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for a file quote: label, text and icon
                                        // visible, video hidden.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText("You");
                                        // Example: a pdf reply reads "YouPDF FILE".
                                        activity.chatNameTextReplyBox.append((userMessagesList.get(position).getType()+" file").toUpperCase());

                                        if(userMessagesList.get(position).getType().equals("pdf"))
                                        {
                                            // Fixed pdf icon in the reply bar.
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2F201112095025.jpg?alt=media&token=YOUR_PDF_ICON_TOKEN").into(activity.imageReplyBox);
                                        }
                                        else if(userMessagesList.get(position).getType().equals("docx"))
                                        {
                                            // Fixed docx icon in the reply bar.
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2Fmsword_file.png?alt=media&token=YOUR_DOCX_ICON_TOKEN").into(activity.imageReplyBox);
                                        }
                                    }

                                    else if (which == 4)
                                    {
                                        // Forward with the file's name as message_name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the file menu.
                            builder.show();
                        }
                        else if (userMessagesList.get(position).getType().equals("text"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Text menu: delete for me, delete for everyone, reply, forward, with
                            // Cancel closing the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Deletes this user's copy first.
                                        deleteSentMessages(position, holder);

                                        // The marker is not sent again when the deleted message is
                                        // itself the marker, compared after trimming, so deleting
                                        // a marker does not produce another one.
                                        if (!TextUtils.equals(messages.getMessage().trim(), "~You deleted this message"))
                                        {
                                            activity.sendAutoMessageToSender("~You deleted this message");
                                        }
                                    }

                                    else if (which == 1)
                                    {
                                        // Deletes both copies, with the same guard against
                                        // re-sending the marker.
                                        deleteMessageForEveryone(position, holder);

                                        if (!TextUtils.equals(messages.getMessage().trim(), "~You deleted this message"))
                                        {
                                            activity.sendAutoMessageToSender("~You deleted this message");
                                            activity.sendAutoMessageToReceiver("~This message was deleted");                                        }
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for text: no thumbnail and no video.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText("You");

                                        // Same cut as the reply boxes: 67 characters plus "..."
                                        // from 70 characters up, otherwise the whole text plus
                                        // "...".
                                        if(userMessagesList.get(position).getMessage().length() >= 70)
                                        {
                                            activity.textReplyBox.setText(userMessagesList.get(position).getMessage().substring(0,67)+"...");
                                        }
                                        else
                                            {
                                            activity.textReplyBox.setText(userMessagesList.get(position).getMessage()+"...");
                                        }

                                    }

                                    else if (which == 3)
                                    {
                                        // Forward for text; the message itself is the text.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", ""); //no name for a text message

                                        holder.itemView.getContext().startActivity(i);
                                    }
                                    
                                }
                            });

                            // Shows the text menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("image"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "View this image",
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Image menu with a view option first.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // The stored file name decides which viewer opens.
                                        String name = userMessagesList.get(position).getName();
                                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(name);

                                        // "clip.gif" gives "gif" and opens the GIF viewer; any
                                        // other extension opens the plain image viewer.
                                        if(fileExtension.equalsIgnoreCase("gif"))
                                        {
                                            Intent intent = new Intent(holder.itemView.getContext(), GifImageViewerActivity.class);
                                            intent.putExtra("url", userMessagesList.get(position).getMessage());
                                            holder.itemView.getContext().startActivity(intent);
                                        }
                                        else
                                            {
                                            Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivity.class);
                                            intent.putExtra("url", userMessagesList.get(position).getMessage());
                                            holder.itemView.getContext().startActivity(intent);
                                        }
                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the image.
                                        deleteSentMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        // Deletes both copies of the image.
                                        deleteMessageForEveryone(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                        activity.sendAutoMessageToReceiver("~This message was deleted");
                                    }

                                    else if (which == 3)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for an image with its thumbnail.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.VISIBLE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText("You");
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                        // The thumbnail is loaded from the image's stored
                                        // location.
                                        Picasso.get().load(userMessagesList.get(position).getMessage()).into(activity.imageReplyBox);
                                    }

                                    else if (which == 4)
                                    {
                                        // Forward keeps the image's name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the image menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("photo"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "View this image",
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Photo menu; photos always open the plain image viewer.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // The photo opens in ImageViewerActivity under the "url"
                                        // extra.
                                        Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivity.class);
                                        intent.putExtra("url", userMessagesList.get(position).getMessage());
                                        holder.itemView.getContext().startActivity(intent);
                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the photo.
                                        deleteSentMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        // Deletes both copies of the photo.
                                        deleteMessageForEveryone(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                        activity.sendAutoMessageToReceiver("~This message was deleted");
                                    }

                                    else if (which == 3)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for a photo with its thumbnail.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.VISIBLE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText("You");
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                        // Thumbnail from the photo's location.
                                        Picasso.get().load(userMessagesList.get(position).getMessage()).into(activity.imageReplyBox);
                                    }

                                    else if (which == 4)
                                    {
                                        // Forward keeps the photo's name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the photo menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("video"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Play Video",
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Video menu with play first.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                            // Opens the full video viewer with the message
                                            // content.
                                            Intent intent = new Intent(holder.senderPlayVideoButton.getContext(), VideoViewerActivity.class);
                                            intent.putExtra("url", messages.getMessage());
                                            holder.senderPlayVideoButton.getContext().startActivity(intent);

                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the video.
                                        deleteSentMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        // Deletes both copies of the video.
                                        deleteMessageForEveryone(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                        activity.sendAutoMessageToReceiver("~This message was deleted");
                                    }

                                    else if (which == 3)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for a video shows the paused preview instead
                                        // of a thumbnail.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.VISIBLE);

                                        activity.chatNameTextReplyBox.setText("You");
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                        // Same Uri rule as the inline previews.
                                        Uri uri = getMedia(messages.getMessage());

                                        Runnable myRunnable = new Runnable()
                                        {
                                            public void run()
                                            {
                                                chatActivity.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // The activity's preview is prepared on the UI
                                                        // thread.
                                                        activity.videoReplyBox.setVideoURI(uri);
                                                        activity.videoReplyBox.requestFocus();
                                                        activity.videoReplyBox.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                                        {
                                                            // Show the first frame without playing
                                                            public void onPrepared(MediaPlayer mp)
                                                            {
                                                                // First-frame trick in the reply bar.
                                                                activity.videoReplyBox.seekTo(1);
                                                                activity.videoReplyBox.start();
                                                                activity.videoReplyBox.pause();
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        };

                                        // Thread that only posts the setup.
                                        Thread myThread = new Thread(myRunnable);
                                        myThread.start();
                                    }

                                    else if (which == 4)
                                    {
                                        // Forward keeps the video's name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the video menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("audio"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Delete for me",
                                            "Delete for everyone",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Menu for an outgoing audio row when the row itself, not its status
                            // line, is tapped; the options and their order match the status line
                            // menu.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Deletes this user's copy of the audio.
                                        deleteSentMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 1)
                                    {
                                        // Deletes both copies of the audio.
                                        deleteMessageForEveryone(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                        activity.sendAutoMessageToReceiver("~This message was deleted");
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for audio: label and type only.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText("You");
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());
                                    }

                                    else if (which == 3)
                                    {
                                        // Forward keeps the audio's name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the audio menu.
                            builder.show();
                        }

                    }
                });

            }

            //end of sender

            else

                {
                // Incoming rows get menus without delete for everyone.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Type read at tap time from the list.
                        String fileType = userMessagesList.get(position).getType();

                        // File menu for a received pdf or docx.
                        if (fileType.equals("pdf") || fileType.equals("docx"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Download and view",
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Another app opens the file from its stored location.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userMessagesList.get(position).getMessage()));
                                        holder.itemView.getContext().startActivity(intent);

                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the received file.
                                        deleteReceivedMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for a received file, labelled with the
                                        // partner's name.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        // Example: "docx" appends "DOCX FILE" straight after the
                                        // name.
                                        activity.chatNameTextReplyBox.append((userMessagesList.get(position).getType()+" file").toUpperCase());

                                        if(userMessagesList.get(position).getType().equals("pdf"))
                                        {
                                            // Fixed pdf icon.
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2F201112095025.jpg?alt=media&token=YOUR_PDF_ICON_TOKEN").into(activity.imageReplyBox);
                                        }
                                        else if(userMessagesList.get(position).getType().equals("docx"))
                                        {
                                            // Fixed docx icon.
                                            Picasso.get().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Image%20Files%2Fmsword_file.png?alt=media&token=YOUR_DOCX_ICON_TOKEN").into(activity.imageReplyBox);
                                        }
                                    }

                                    else if (which == 3)
                                    {
                                        // Forward keeps the file's name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the incoming file menu.
                            builder.show();
                        }
                        else if(userMessagesList.get(position).getType().equals("text"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Text menu for received messages: delete for me, reply, forward.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Deletes this user's copy of the received text.
                                        deleteReceivedMessages(position, holder);

                                        // The marker is sent only when the text is not already the
                                        // marker after trimming.
                                        if (!TextUtils.equals(messages.getMessage().trim(), "~You deleted this message"))
                                        {
                                            activity.sendAutoMessageToSender("~You deleted this message");
                                        }
                                    }

                                    else if (which == 1)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for received text, labelled with the partner's
                                        // name.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        // Same 67-plus-"..." cut from 70 characters up.
                                        if(userMessagesList.get(position).getMessage().length() >= 70)
                                        {
                                            activity.textReplyBox.setText(userMessagesList.get(position).getMessage().substring(0,67)+"...");
                                        }
                                        else
                                            {
                                            activity.textReplyBox.setText(userMessagesList.get(position).getMessage()+"...");
                                        }
                                    }

                                    else if (which == 2)
                                    {
                                        // Forward for received text with an empty name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", ""); //no name for a text message

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the incoming text menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("image"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "View this image",
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Image menu for a received image.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        String name = userMessagesList.get(position).getName();
                                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(name);
                                        // The gif extension picks the GIF viewer; anything else
                                        // the image viewer.
                                        if(fileExtension.equalsIgnoreCase("gif"))
                                        {
                                            Intent intent = new Intent(holder.itemView.getContext(), GifImageViewerActivity.class);
                                            intent.putExtra("url", userMessagesList.get(position).getMessage());
                                            holder.itemView.getContext().startActivity(intent);
                                        }
                                        else
                                            {
                                            Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivity.class);
                                            intent.putExtra("url", userMessagesList.get(position).getMessage());
                                            holder.itemView.getContext().startActivity(intent);
                                        }
                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the received image.
                                        deleteReceivedMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar with the image thumbnail.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.VISIBLE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                        // Thumbnail from the image's location.
                                        Picasso.get().load(userMessagesList.get(position).getMessage()).into(activity.imageReplyBox);
                                    }

                                    else if (which == 3)
                                    {
                                        // Forward keeps the name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the incoming image menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("photo"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "View this image",
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Photo menu for a received photo.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Opens the plain image viewer.
                                        Intent intent = new Intent(holder.itemView.getContext(), ImageViewerActivity.class);
                                        intent.putExtra("url", userMessagesList.get(position).getMessage());
                                        holder.itemView.getContext().startActivity(intent);
                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the received photo.
                                        deleteReceivedMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar with the photo thumbnail.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.VISIBLE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                        Picasso.get().load(userMessagesList.get(position).getMessage()).into(activity.imageReplyBox);

                                    }

                                    else if (which == 3)
                                    {
                                        // Forward keeps the name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the incoming photo menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("video"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Play Video",
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Video menu for a received video.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // The Context comes from a view in this row, the same
                                        // Context as itemView's.
                                        Intent intent = new Intent(holder.senderPlayVideoButton.getContext(), VideoViewerActivity.class);
                                        intent.putExtra("url", messages.getMessage());
                                        holder.senderPlayVideoButton.getContext().startActivity(intent);

                                    }
                                    else if (which == 1)
                                    {
                                        // Deletes this user's copy of the received video.
                                        deleteReceivedMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 2)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar with the paused video preview.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.VISIBLE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());

                                        // Uri of the received video.
                                        Uri uri = getMedia(messages.getMessage());

                                        Runnable myRunnable = new Runnable()
                                        {
                                            public void run()
                                            {
                                                chatActivity.runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // Preview prepared on the UI thread.
                                                        activity.videoReplyBox.setVideoURI(uri);
                                                        activity.videoReplyBox.requestFocus();
                                                        activity.videoReplyBox.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                                        {
                                                            // Show the first frame without playing
                                                            public void onPrepared(MediaPlayer mp)
                                                            {
                                                                // First-frame trick.
                                                                activity.videoReplyBox.seekTo(1);
                                                                activity.videoReplyBox.start();
                                                                activity.videoReplyBox.pause();
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        };

                                        // Thread that only posts the setup.
                                        Thread myThread = new Thread(myRunnable);
                                        myThread.start();
                                    }

                                    else if (which == 3)
                                    {
                                        // Forward keeps the name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the incoming video menu.
                            builder.show();
                        }

                        else if (userMessagesList.get(position).getType().equals("audio"))
                        {
                            //check what option user has chosen
                            CharSequence options[] = new CharSequence[]
                                    {
                                            "Delete for me",
                                            "reply",
                                            "forward",
                                            "Cancel"
                                    };

                            // Audio menu for a received audio row tapped outside its status line.
                            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
                            builder.setTitle("Choose option");
                            builder.setItems(options, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0)
                                    {
                                        // Deletes this user's copy of the received audio.
                                        deleteReceivedMessages(position, holder);
                                        activity.sendAutoMessageToSender("~You deleted this message");
                                    }

                                    else if (which == 1)
                                    {
                                        //save replyID
                                        activity.replyID = userMessagesList.get(position).getMessageID();
                                        // Reply bar for audio: label and type only.
                                        activity.replyBox.setVisibility(View.VISIBLE);
                                        activity.textReplyBox.setVisibility(View.VISIBLE);
                                        activity.imageReplyBox.setVisibility(View.GONE);
                                        activity.chatNameTextReplyBox.setVisibility(View.VISIBLE);
                                        activity.videoReplyBox.setVisibility(View.GONE);

                                        activity.chatNameTextReplyBox.setText(activity.messageReceiverName);
                                        activity.textReplyBox.setText(userMessagesList.get(position).getType().toUpperCase());
                                    }

                                    else if (which == 2)
                                    {
                                        // Forward keeps the name.
                                        Intent i = new Intent(holder.itemView.getContext(), SelectFriendsActivity.class);
                                        i.putExtra("message_id", userMessagesList.get(position).getMessageID());
                                        i.putExtra("visit_user_id", chatActivity.messageReceiverID);
                                        i.putExtra("visit_user_name", chatActivity.messageReceiverName);
                                        i.putExtra("visit_user_image", chatActivity.messageReceiverImage);
                                        i.putExtra("message_type", userMessagesList.get(position).getType());
                                        i.putExtra("message", userMessagesList.get(position).getMessage());
                                        i.putExtra("message_name", userMessagesList.get(position).getName());

                                        holder.itemView.getContext().startActivity(i);
                                    }

                                }
                            });

                            // Shows the incoming audio menu.
                            builder.show();
                        }

                    }
                });

            }



        }
        catch (Exception exception)
        {
            // Any exception thrown during the bind ends here and appears in a long toast on the
            // row's Context.
            Toast.makeText(holder.itemView.getContext(), "Error2 accepting rich content: "+exception.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * RecyclerView asks for the count each time it lays out or is notified of a change.
     */
    @Override
    public int getItemCount()
    {
        // Reads the shared list, so removals made by the delete methods are reflected immediately.
        return userMessagesList.size();
    }

    /**
     * Turns message content into a Uri for VideoView.
     */
    private Uri getMedia(String mediaUrl)
    {
        // URLUtil.isValidUrl accepts strings with a known scheme such as http or https; anything
        // else is treated as the name of a raw resource.
        if (URLUtil.isValidUrl(mediaUrl))
        {
            // media name is an external URL.
            return Uri.parse(mediaUrl);
        }
        else
            {
            // media name is a raw resource embedded in the app.
            return Uri.parse("android.resource://" + chatActivity.getPackageName() + "/raw/" + mediaUrl);
        }
    }

    /**
     * Removes the node Messages/<from>/<to>/<messageID> and, only after the removal succeeds,
     * drops the row from the list.
     */
    private void deleteSentMessages(final int position, final MessageViewHolder holder)
    {
        // The path is read from the list at the given position when the method runs.
        FirebaseDatabase.getInstance().getReference().child("Messages").child(userMessagesList.get(position).getFrom())
                .child(userMessagesList.get(position).getTo()).child(userMessagesList.get(position).getMessageID())
                .removeValue().addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                // On failure the row stays and an error dialog is shown.
                if (task.isSuccessful())
                {
                    alertView("Message Deleted", holder);

                    // The list entry is removed only after the database removal succeeded.
                    userMessagesList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds every row from position on, so their captured positions and
                    // listeners match the shifted list.
                    notifyItemRangeChanged(position, userMessagesList.size());
                }
                else
                    {
                    alertView("Error during delete, try again!", holder);
                }
            }
        });
    }

    /**
     * Removes the node Messages/<to>/<from>/<messageID>, the reverse order of the path
     * deleteSentMessages uses.
     */
    private void deleteReceivedMessages(final int position, final MessageViewHolder holder)
    {
        FirebaseDatabase.getInstance().getReference().child("Messages").child(userMessagesList.get(position).getTo()).child(userMessagesList.get(position).getFrom())
                .child(userMessagesList.get(position).getMessageID()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                if (task.isSuccessful())
                {
                    // Success dialog first, then the row leaves the list.
                    alertView("Message Deleted", holder);
                    userMessagesList.remove(position);
                    // notifyItemRemoved animates the removal and the range change rebinds later
                    // rows with their new positions.
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, userMessagesList.size());

                } else
                {
                    // Failure leaves the list unchanged.
                    alertView("Error during delete, try again!", holder);
                }
            }
        });
    }

    /**
     * Removes both users' copies of a message. The list row is dropped and "Message Deleted" is
     * shown only after the second removal succeeds. If the first removal fails, nothing has been
     * removed and the error dialog is shown. If the second removal fails, the receiver's copy is
     * already gone, the row stays and the error dialog is shown.
     */
    private void deleteMessageForEveryone(final int position, final MessageViewHolder holder)
    {
        // Both removals start from the same database root.
        final DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        // remove the receiver's copy first, then the sender's copy
        rootRef.child("Messages").child(userMessagesList.get(position).getTo()).child(userMessagesList.get(position).getFrom())
                .child(userMessagesList.get(position).getMessageID()).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (task.isSuccessful())
                        {
                            // The second path is read from the list again when the first removal
                            // completes, at the same position.
                            rootRef.child("Messages").child(userMessagesList.get(position).getFrom()).child(userMessagesList.get(position).getTo())
                                    .child(userMessagesList.get(position).getMessageID()).removeValue()
                                    .addOnCompleteListener(new OnCompleteListener<Void>()
                                    {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task2)
                                        {
                                            if (task2.isSuccessful())
                                            {
                                                // Shown only when both removals have succeeded.
                                                alertView("Message Deleted", holder);
                                                userMessagesList.remove(position);
                                                notifyItemRemoved(position);
                                                // Rows from position on are rebound with their new
                                                // positions.
                                                notifyItemRangeChanged(position, userMessagesList.size());
                                            }
                                            else
                                            {
                                                // Second removal failed.
                                                alertView("Error during delete, try again!", holder);
                                            }
                                        }
                                    });
                        } else
                        {
                            // First removal failed; the second was never started.
                            alertView("Error during delete, try again!", holder);
                        }

                    }
                });
    }

    /**
     * Builds a Confirm dialog whose NO button sets confirmDeleteResponse to 0 and cancels, and
     * whose YES button sets it to 1; the method returns the field's value when it is read after
     * show.
     */
    private int alertViewCfm(String myMsg, MessageViewHolder holder)
    {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(holder.itemView.getContext());
        alert.setTitle("Confirm")
                .setMessage(myMsg)
                .setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface di, int i)
                    {
                        // NO stores 0 before closing the dialog.
                        confirmDeleteResponse = 0;
                        di.cancel();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // YES stores 1; the dialog closes by itself after the button is pressed.
                        confirmDeleteResponse = 1;

                    }
                })
                .create()
                .show();
        // AlertDialog.show returns without waiting for a button press, so this reads the field as
        // it stands when show returns.
        return confirmDeleteResponse;
    }

    /**
     * Same Confirm dialog without a result; YES sets confirmDeleteResponse to 1 and NO only
     * cancels.
     */
    private void  alertViewConfirm(String myMsg, MessageViewHolder holder)
    {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(holder.itemView.getContext());
        alert.setTitle("Confirm")
                .setMessage(myMsg)
                .setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface di, int i)
                    {
                        // NO closes the dialog without touching the field.
                        di.cancel();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // YES records 1 in the shared field.
                        confirmDeleteResponse = 1;

                    }
                })
                .create()
                .show();
    }

    /**
     * Plain information dialog with an Ok button, used by the delete methods for success and error
     * messages.
     */
    private void alertView(String myMsg, MessageViewHolder holder)
    {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(holder.itemView.getContext());
        alert.setTitle("Message")
                .setMessage(myMsg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    // Ok has no action; the dialog closes on the press.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .create()
                .show();
    }
}
