package com.veltevik.collabo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with one other user, opened with the extras visit_user_id, visit_user_name and
 * visit_user_image. It lists the signed-in user's copy of the conversation through
 * MessageAdapter, sends text messages, and keeps the signed-in user's presence while it is in
 * front.
 */
public class ChatActivity extends AppCompatActivity
{
    String messageReceiverID, messageReceiverName, messageReceiverImage, messageSenderID;

    /**
     * The message of the reply strip; "" when no reply is set. MessageAdapter's menus set it and
     * fill the strip's views.
     */
    String replyID = "";
    LinearLayout replyBox;
    TextView textReplyBox, chatNameTextReplyBox;
    ImageView imageReplyBox;
    VideoView videoReplyBox;

    RecyclerView userMessagesList;

    private EditText messageInputText;
    private Button sendMessageButton;

    private DatabaseReference rootRef;
    private final List<Messages> messagesList = new ArrayList<Messages>();
    private MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // EmojiTextView in the rows needs a provider before they are inflated.
        EmojiManager.install(new GoogleEmojiProvider());
        setContentView(R.layout.activity_chat);

        rootRef = FirebaseDatabase.getInstance().getReference();
        messageSenderID = FirebaseAuth.getInstance().getCurrentUser().getUid();

        messageReceiverID = getIntent().getStringExtra("visit_user_id");
        messageReceiverName = getIntent().getStringExtra("visit_user_name");
        messageReceiverImage = getIntent().getStringExtra("visit_user_image");

        replyBox = findViewById(R.id.reply_box);
        textReplyBox = findViewById(R.id.text_reply_box);
        chatNameTextReplyBox = findViewById(R.id.chat_name_text_reply_box);
        imageReplyBox = findViewById(R.id.image_reply_box);
        videoReplyBox = findViewById(R.id.video_reply_box);

        messageInputText = findViewById(R.id.input_message);
        sendMessageButton = findViewById(R.id.send_message_btn);

        messageAdapter = new MessageAdapter(messagesList, this);
        userMessagesList = findViewById(R.id.private_messages_list_of_users);
        userMessagesList.setLayoutManager(new SpeedyLinearLayoutManager(this));
        userMessagesList.setAdapter(messageAdapter);

        sendMessageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendMessage();
            }
        });

        // Every message of the signed-in user's copy arrives here, oldest first, then each new
        // one. Removals are left to the adapter, which drops its own row after a delete.
        rootRef.child("Messages").child(messageSenderID).child(messageReceiverID)
                .addChildEventListener(new ChildEventListener()
                {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName)
                    {
                        Messages messages = dataSnapshot.getValue(Messages.class);
                        messagesList.add(messages);
                        messageAdapter.notifyItemInserted(messagesList.size() - 1);
                        userMessagesList.smoothScrollToPosition(messagesList.size() - 1);
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName)
                    {
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot)
                    {
                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName)
                    {
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {
                    }
                });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The other user's ticks read which chat this user has open, and whether they are online.
        rootRef.child("CurrentScreen").child(messageSenderID).child("current").setValue(messageReceiverID);
        updateUserState("online");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        rootRef.child("CurrentScreen").child(messageSenderID).child("current").removeValue();
        updateUserState("offline");
    }

    private void updateUserState(String state)
    {
        Calendar calendar = Calendar.getInstance();

        Map<String, Object> stateMap = new HashMap<String, Object>();
        stateMap.put("state", state);
        stateMap.put("date", new SimpleDateFormat("MMM dd, yyyy").format(calendar.getTime()));
        stateMap.put("time", new SimpleDateFormat("h:mm a").format(calendar.getTime()));

        rootRef.child("Users").child(messageSenderID).child("userState").updateChildren(stateMap);
    }

    /**
     * Sends the typed text to both copies of the conversation, quoting the reply strip's message
     * when one is set, then clears the input and the strip. An empty input sends nothing.
     */
    private void sendMessage()
    {
        String messageText = messageInputText.getText().toString();
        if (TextUtils.isEmpty(messageText))
        {
            return;
        }

        writeTextMessage(messageText, replyID, true, true);

        messageInputText.setText("");
        replyID = "";
        replyBox.setVisibility(View.GONE);
    }

    /**
     * Puts a text message, such as a deleted-message marker, in the signed-in user's copy only.
     */
    public void sendAutoMessageToSender(String messageText)
    {
        writeTextMessage(messageText, "", true, false);
    }

    /**
     * Puts a text message, such as a deleted-message marker, in the other user's copy only.
     */
    public void sendAutoMessageToReceiver(String messageText)
    {
        writeTextMessage(messageText, "", false, true);
    }

    /**
     * Writes one text message under a single push key with the fields that
     * SelectFriendsActivity.sendMessage writes, to the copies asked for, in one update.
     */
    private void writeTextMessage(String messageText, String messageReplyID, boolean toSender, boolean toReceiver)
    {
        String messageSenderRef = "Messages/" + messageSenderID + "/" + messageReceiverID;
        String messageReceiverRef = "Messages/" + messageReceiverID + "/" + messageSenderID;

        String messagePushID = rootRef.child("Messages").child(messageSenderID).child(messageReceiverID).push().getKey();

        Calendar calendar = Calendar.getInstance();

        Map<String, Object> messageTextBody = new HashMap<String, Object>();
        messageTextBody.put("message", messageText);
        messageTextBody.put("name", "");
        messageTextBody.put("type", "text");
        messageTextBody.put("from", messageSenderID);
        messageTextBody.put("to", messageReceiverID);
        messageTextBody.put("messageID", messagePushID);
        messageTextBody.put("forwardID", "");
        messageTextBody.put("time", new SimpleDateFormat("h:mm a").format(calendar.getTime()));
        messageTextBody.put("date", new SimpleDateFormat("MMM dd, yyyy").format(calendar.getTime()));
        messageTextBody.put("receiverTime", "");
        messageTextBody.put("receiverDate", "");
        messageTextBody.put("readStatus", "sent");
        messageTextBody.put("path", "");
        messageTextBody.put("replyID", messageReplyID);

        Map<String, Object> messageBodyDetails = new HashMap<String, Object>();
        if (toSender)
        {
            messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
        }
        if (toReceiver)
        {
            messageBodyDetails.put(messageReceiverRef + "/" + messagePushID, messageTextBody);
        }

        rootRef.updateChildren(messageBodyDetails);
    }
}
