/*
 * Lets the user pick people from their Contacts list and forward one message to each of them, then
 * opens ChatActivity for the user named in the incoming intent's visit_user extras. onStart builds
 * a FirebaseRecyclerAdapter over the contacts and is called again on every change of the search
 * box. Each row reads its contact's Users node, collapses when the name does not contain the
 * search text, and adds or removes its position and key in friendsList and friendsID when tapped.
 * The select-all checkbox fills or empties both lists for every adapter position. The forward
 * button calls sendMessage once per key in friendsID; each call writes the message under Messages
 * for both sides in one update, starts reads of the receiver's token, current screen and clock,
 * and after the write sends a push notification through the notifications Retrofit service.
 */
package com.veltevik.collabo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.squareup.picasso.Picasso;
import com.veltevik.collabo.notifications.APIService;
import com.veltevik.collabo.notifications.Client;
import com.veltevik.collabo.notifications.Data;
import com.veltevik.collabo.notifications.MyResponse;
import com.veltevik.collabo.notifications.NotificationSender;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectFriendsActivity extends AppCompatActivity
{


    private EditText selectFriends;
    private RecyclerView selectFriendsRecyclerList;

    /**
     * chatsRef is Contacts/<current user>, whose child keys are the user IDs shown as rows;
     * rootRef is the database root, and the other two point at Users and ChatResources.
     */
    private DatabaseReference chatsRef, usersRef, rootRef, chatResourcesRef;

    /**
     * searchText is the filter each row bind reads, lowercased there; while it is empty every row
     * is shown.
     */
    private String currentUserID, searchText="";

    /**
     * friendsList holds the selected adapter positions and friendsID the matching user keys, both
     * kept in step by the row clicks and the select-all checkbox. Positions are boxed so that
     * remove(Integer) removes by value, not by index.
     */
    private ArrayList<Integer> friendsList = new ArrayList<Integer>();
    private ArrayList<String> friendsID = new ArrayList<String>();
    /**
     * Overwritten by each row bind with that row's contact key, so it only ever holds the most
     * recently bound one.
     */
    private String checkUserID;
    /**
     * 1 while select-all is on and 0 otherwise; while it is 1 every row paints as selected,
     * whatever friendsList holds.
     */
    private int allChecked = 0;

    private Toolbar mToolbar;
    private TextView selectedNumbers, selected, all;
    private CheckBox checked;

    private ImageView forwardBtn;

    /**
     * The sender is the signed-in user; the name stays empty until retrieveSenderName's read
     * returns.
     */
    private String messageSenderID="";
    private String messageSenderName="";

    private ProgressDialog loadingBar;

    /**
     * The message fields come from the intent extras. receiverID, receiverName and receiverImage
     * are not the recipients: they are passed on to ChatActivity once forwarding is done.
     */
    private String messageID, messageType, message, receiverID, receiverName, receiverImage;
    private String messageName = "";

    /**
     * The sender's clock is set by getCurrentDateTime before each message body is built. The
     * receiver's clock is set by each receiver read in sendMessage, so with several recipients the
     * last read to return wins.
     */
    private String saveCurrentTime="", saveCurrentDate="";
    private String saveReceiverCurrentTime="", saveReceiverCurrentDate="";
    /**
     * Written by getReceiverDetails and overwritten for each receiver.
     */
    private String messageReceiverName="";
    // Each receiver's device token and open chat, keyed by receiver, so that a forward to several
    // contacts notifies each with its own values.
    private Map<String, String> messageReceiverTokens = new HashMap<String, String>();
    private Map<String, String> currentChatSenderIDs = new HashMap<String, String>();
    private APIService apiService;

    /**
     * sendMessage's write completion sends a notification only while this is true.
     */
    boolean notify=false;

    /**
     * Finds the views, sets the Firebase references and copies the optional intent extras; any
     * extra that is absent leaves its field null, except messageName, which stays empty. A
     * signed-in user is needed, since getCurrentUser() is dereferenced directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);

        rootRef = FirebaseDatabase.getInstance().getReference();
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        chatsRef = FirebaseDatabase.getInstance().getReference().child("Contacts").child(currentUserID);
        chatResourcesRef = FirebaseDatabase.getInstance().getReference().child("ChatResources");

        selectFriends=findViewById(R.id.select_search_user_text);

        selectFriendsRecyclerList = findViewById(R.id.select_friends_recycler_list);
        selectFriendsRecyclerList.setLayoutManager(new LinearLayoutManager(SelectFriendsActivity.this));

        selectedNumbers = findViewById(R.id.numbersSelectedView);
        selected = findViewById(R.id.selectedView);
        all = findViewById(R.id.allView);

        checked = findViewById(R.id.checkedBtn);
        forwardBtn = findViewById(R.id.forwardBtn);

        loadingBar = new ProgressDialog(this);

        messageSenderID = FirebaseAuth.getInstance().getUid();
        // A live listener, so later changes to the sender's name reach messageSenderName.
        retrieveSenderName(messageSenderID);

        // Each extra is read only if present, and is turned into a string whatever type it was put
        // in as.
        if (getIntent().hasExtra("message"))
        {
            message = getIntent().getExtras().get("message").toString();
        }
        if (getIntent().hasExtra("message_name"))
        {
            messageName = getIntent().getExtras().get("message_name").toString();
        }
        if (getIntent().hasExtra("message_id"))
        {
            messageID = getIntent().getExtras().get("message_id").toString();
        }

        if (getIntent().hasExtra("message_type"))
        {
            messageType = getIntent().getExtras().get("message_type").toString();
        }
        if (getIntent().hasExtra("visit_user_id"))
        {
            receiverID = getIntent().getExtras().get("visit_user_id").toString();
        }
        if (getIntent().hasExtra("visit_user_name"))
        {
            receiverName = getIntent().getExtras().get("visit_user_name").toString();
        }
        if (getIntent().hasExtra("visit_user_image"))
        {
            receiverImage = getIntent().getExtras().get("visit_user_image").toString();
        }

        mToolbar = findViewById(R.id.select_friends_toolbar);
        selectFriends.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Calling onStart rebuilds the adapter, so every row is bound again and filters
                // itself against the new text.
                searchText = charSequence.toString();
                onStart();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Each call builds a fresh adapter over the contacts, swaps it in, and sets new click
     * listeners on the checkbox and the forward button so that they refer to this adapter.
     */
    @Override
    protected void onStart() {
        super.onStart();

        FirebaseRecyclerOptions<Contacts> options =
                new FirebaseRecyclerOptions.Builder<Contacts>()
                        .setQuery(chatsRef, Contacts.class)
                        .build();

        FirebaseRecyclerAdapter<Contacts, SelectFriendsViewHolder> adapter
                = new FirebaseRecyclerAdapter<Contacts, SelectFriendsViewHolder>(options)
        {
            @Override
            protected void onBindViewHolder(@NonNull final SelectFriendsViewHolder holder, final int position, @NonNull Contacts model)
            {
                // The Contacts child's key is the contact's user ID.
                checkUserID = getRef(position).getKey();
                // A one-element array so that the anonymous listener below can assign it; it keeps
                // "default_image" when the user has no image child.
                final String[] retImage = {"default_image"};
                // Shadows the field of the same name; it points at this one contact's Users node.
                final DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child("Users").child(checkUserID);

                holder.usersRef = usersRef;
                // addValueEventListener fires again on every change to the user node, so a row
                // filters and renders itself again when the contact's name, status or image
                // changes.
                holder.usersListener = usersRef.addValueEventListener(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot snapshot)
                    {
                        // The user node must hold name and status children: a missing one makes
                        // getValue() return null, and toString() then throws.
                        String sUserName = snapshot.child("name").getValue().toString();
                        sUserName = sUserName.toLowerCase();
                        searchText = searchText.toLowerCase();

                        // A match is a case-insensitive substring test. For example, with search
                        // text "An", "Dana" becomes "dana", which contains "an", so the row is
                        // shown; "Bob" does not, so it collapses. Empty text shows every row.
                        Boolean check = (!searchText.equals(""))?(sUserName.contains(searchText)):(true);
                        if(check)
                        {
                            // A row collapsed by an earlier search is shown again at full size.
                            holder.profileImage.setVisibility(View.VISIBLE);
                            holder.userStatus.setVisibility(View.VISIBLE);
                            holder.userName.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            holder.itemView.setLayoutParams(params);

                            holder.userName.setText(snapshot.child("name").getValue().toString());
                            holder.userStatus.setText(snapshot.child("status").getValue().toString());

                            if (snapshot.hasChild("image"))
                            {
                                retImage[0] = snapshot.child("image").getValue().toString();
                                Picasso.get().load(retImage[0]).into(holder.profileImage);
                            }

                            // #33000000 is a translucent dark tint marking a selected row;
                            // #0000ffff has an alpha of zero, so it clears the tint. A recycled
                            // holder therefore gets its colour reset on every bind.
                            if(allChecked==1 || friendsList.contains(new Integer(position)))
                            {
                                holder.itemView.setBackgroundColor(Color.parseColor("#33000000"));
                            }

                            else if(allChecked==0)
                            {
                                holder.itemView.setBackgroundColor(Color.parseColor("#0000ffff"));
                            }

                            // A tap toggles this position in both lists, changes the counter by
                            // one and repaints the row.
                            holder.itemView.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (!(friendsList.contains(new Integer(position))))
                                    {
                                        friendsList.add(new Integer(position));
                                        friendsID.add(getRef(position).getKey());
                                        holder.itemView.setBackgroundColor(Color.parseColor("#33000000"));

                                        selected.setVisibility(View.VISIBLE);
                                        selectedNumbers.setVisibility(View.VISIBLE);
                                        // The count lives only in selectedNumbers' text and is
                                        // parsed back on each tap, so that view must always hold a
                                        // whole number.
                                        int selected_numbers = Integer.parseInt(selectedNumbers.getText().toString());
                                        selected_numbers++;
                                        selectedNumbers.setText(""+selected_numbers);
                                        // Any single tap clears the select-all checkbox and
                                        // allChecked with it.
                                        if (checked.isChecked())
                                        {
                                            checked.toggle();
                                            allChecked = 0;
                                        }
                                    }
                                    else {
                                        // Passing an Integer object removes the element equal to
                                        // it; a plain int would remove whatever sits at that
                                        // index.
                                        friendsList.remove(new Integer(position));
                                        friendsID.remove(getRef(position).getKey());
                                        holder.itemView.setBackgroundColor(Color.parseColor("#0000ffff"));
                                        selected.setVisibility(View.VISIBLE);
                                        selectedNumbers.setVisibility(View.VISIBLE);
                                        int selected_numbers = Integer.parseInt(selectedNumbers.getText().toString());
                                        selected_numbers--;
                                        selectedNumbers.setText(""+selected_numbers);
                                        // When the count falls to zero, the counter and its label
                                        // are hidden again.
                                        if(selected_numbers==0 ) {
                                            selected.setVisibility(View.GONE);
                                            selectedNumbers.setVisibility(View.GONE);
                                        }
                                        if (checked.isChecked())
                                        {
                                            checked.toggle();
                                            allChecked = 0;
                                        }
                                    }
                                }
                            });
                        }
                        else
                        {
                            // A non-matching row is shrunk to 0 by 0 instead of being removed,
                            // because the adapter still counts it as an item.
                            holder.profileImage.setVisibility(View.GONE);
                            holder.userStatus.setVisibility(View.GONE);
                            holder.userName.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                            params.height = 0;
                            params.width = 0;
                            holder.itemView.setLayoutParams(params);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError error)
                    {
                    }
                });
            }
            @Override
            public void onViewRecycled(@NonNull SelectFriendsViewHolder holder)
            {
                super.onViewRecycled(holder);
                // A row that leaves the list stops hearing its contact's changes.
                holder.usersRef.removeEventListener(holder.usersListener);
            }

            @Override
            public SelectFriendsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_display_layout, parent, false);
                return new SelectFriendsViewHolder(view);
            }
        };

        // The adapter that this one replaces, if any, stops listening to the contacts.
        if (selectFriendsRecyclerList.getAdapter() != null)
        {
            ((FirebaseRecyclerAdapter) selectFriendsRecyclerList.getAdapter()).stopListening();
        }
        selectFriendsRecyclerList.setAdapter(adapter);
        adapter.startListening();

        // Toggles select-all over every adapter position, including rows that the search has
        // collapsed.
        checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(allChecked==0)
                {
                    allChecked=1;
                    // Turning it on sets the counter to the item count and adds each position not
                    // already held. For example, with 3 contacts and position 1 already tapped,
                    // item is 3 and positions 0 and 2 are added, giving [1, 0, 2].
                    int item =adapter.getItemCount();
                    selectedNumbers.setText(""+item);
                    selected.setVisibility(View.VISIBLE);
                    selectedNumbers.setVisibility(View.VISIBLE);
                    for (int i=0;i<item;i++)
                    {
                        if (!(friendsList.contains(new Integer(i))))
                        {
                            friendsList.add(new Integer(i));
                            friendsID.add(adapter.getRef(i).getKey());
                        }
                    }
                }
                else if(allChecked==1)
                {
                    // Turning it off empties every position from 0 to the item count, including
                    // any that were tapped before select-all was turned on.
                    allChecked=0;
                    int item = adapter.getItemCount();
                    selectedNumbers.setText(""+0);
                    selected.setVisibility(View.GONE);
                    selectedNumbers.setVisibility(View.GONE);
                    for (int i=0;i<item;i++)
                    {
                        if (friendsList.contains(new Integer(i)))
                        {
                            friendsList.remove(new Integer(i));
                            friendsID.remove(adapter.getRef(i).getKey());
                        }
                    }
                }
                // Rebinding makes each row repaint its background from allChecked and the selection.
                adapter.notifyDataSetChanged();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        });

        // Forwards to every selected key, then reports the count and opens ChatActivity for the
        // user the activity was started with.
        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int i=0;
                if(friendsID.size()>0)
                {
                    for (i = 0; i < friendsID.size(); i++)
                    {
                        sendMessage(messageType, message, messageName, messageSenderID, friendsID.get(i));
                    }
                }
                // After the loop i equals the list size, so the dialog appears each time. With
                // nothing selected the loop is skipped and it reports 0. The database writes
                // finish later, and a failed one shows its own dialog.
                if (i == friendsID.size())
                {
                    alertView("Message Sent to " + i + " recipients successfully");
                }
                Intent chatIntent = new Intent(SelectFriendsActivity.this, ChatActivity.class);
                chatIntent.putExtra("visit_user_id", receiverID);
                chatIntent.putExtra("visit_user_name", receiverName);
                chatIntent.putExtra("visit_user_image", receiverImage);
                startActivity(chatIntent);
            }
        });

    }

    /**
     * The stored value is the receiver's "current" entry; when it equals the sender's ID,
     * sendMessage's completion skips the notification. If this read has not returned by then, the
     * map yields null, which never equals the sender's ID, so the notification goes out.
     */
    protected void getReceiverStatus(final String receiverID)
    {
        // Reads once. The receiver's entry is cleared if "current" is absent.
        rootRef.child("CurrentScreen").child(receiverID).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if(dataSnapshot.hasChild("current"))
                {
                    currentChatSenderIDs.put(receiverID, dataSnapshot.child("current").getValue().toString());
                }
                else
                {
                    currentChatSenderIDs.put(receiverID, "");
                }
            }

            @Override
            public void onCancelled(DatabaseError error)
            {
            }
        });
    }

    /**
     * Reads the sender's node once, ignores its contents, and then writes the device's default
     * time zone ID and the local time and date under it.
     */
    private void setUserTimeInDatabase()
    {
        usersRef.child(messageSenderID).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                Calendar c = Calendar.getInstance();
                // SimpleDateFormat uses the default locale, so the month name and the AM/PM marker
                // follow the device language; "h:mm a" gives a 12-hour time such as "9:05 PM".
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                String currentDate = dateFormat.format(c.getTime());

                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
                String currentTime = timeFormat.format(c.getTime());

                String timeZone = TimeZone.getDefault().getID();

                usersRef.child(messageSenderID).child("TimeZone").setValue(timeZone);
                usersRef.child(messageSenderID).child("Time").setValue(currentTime);
                usersRef.child(messageSenderID).child("Date").setValue(currentDate);
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

    }

    /**
     * Sets the sender's time fields used by the next message body, and also publishes them under
     * the sender's Users node.
     */
    public void getCurrentDateTime()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        saveCurrentDate = dateFormat.format(c.getTime());

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        saveCurrentTime = timeFormat.format(c.getTime());

        setUserTimeInDatabase();
    }

    /**
     * Sends one copy of the forwarded message to one receiver. The three calls below start
     * asynchronous reads, except that getCurrentDateTime fills saveCurrentTime and saveCurrentDate
     * at once, so those two are ready for the body.
     */
    private void sendMessage(String messageType, String message, String messageName, String fromID, String messageReceiverID)
    {
        getReceiverDetails(messageReceiverID);
        getReceiverStatus(messageReceiverID);
        getCurrentDateTime();

        // The two copies mirror each other: for sender u1 and receiver u2, they go to
        // Messages/u1/u2/<key> and Messages/u2/u1/<key>.
        final String messageSenderRef = "Messages/" + messageSenderID + "/" + messageReceiverID;
        final String messageReceiverRef = "Messages/" + messageReceiverID + "/" + messageSenderID;
        // push() makes a unique key without writing anything; that same key names both copies and
        // becomes their messageID.
        DatabaseReference userMessageKeyRef = rootRef.child("Messages").child(messageSenderID).child(messageReceiverID).push();

        final String messagePushID = userMessageKeyRef.getKey();

        usersRef.child(messageReceiverID).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                // The receiver's time and date are copied only when all three fields exist, and
                // are cleared otherwise. TimeZone is checked but not read.
                if(snapshot.hasChild("Time") && snapshot.hasChild("Date") && snapshot.hasChild("TimeZone"))
                {
                    saveReceiverCurrentTime = snapshot.child("Time").getValue().toString();
                    saveReceiverCurrentDate = snapshot.child("Date").getValue().toString();

                    // The message below is written before this read returns, so both of its
                    // copies take the receiver's time and date here.
                    Map receiverTimeDetails = new HashMap();
                    receiverTimeDetails.put(messageSenderRef + "/" + messagePushID + "/receiverTime", saveReceiverCurrentTime);
                    receiverTimeDetails.put(messageSenderRef + "/" + messagePushID + "/receiverDate", saveReceiverCurrentDate);
                    receiverTimeDetails.put(messageReceiverRef + "/" + messagePushID + "/receiverTime", saveReceiverCurrentTime);
                    receiverTimeDetails.put(messageReceiverRef + "/" + messagePushID + "/receiverDate", saveReceiverCurrentDate);
                    rootRef.updateChildren(receiverTimeDetails);
                }
                else
                {
                    saveReceiverCurrentTime = "";
                    saveReceiverCurrentDate = "";
                }
            }
            @Override
            public void onCancelled(DatabaseError error)
            {
            }
        });

        // notify is set here for each receiver.
        notify = true;

        Map messageTextBody = new HashMap();
        messageTextBody.put("message", message);
        messageTextBody.put("name", messageName);
        messageTextBody.put("type", messageType);
        messageTextBody.put("from", fromID);
        messageTextBody.put("to", messageReceiverID);
        messageTextBody.put("messageID", messagePushID);
        // forwardID keeps the message_id extra of the message being forwarded.
        messageTextBody.put("forwardID", messageID);
        messageTextBody.put("time", saveCurrentTime);
        messageTextBody.put("date", saveCurrentDate);
        // Empty until the receiver listener above fills both copies.
        messageTextBody.put("receiverTime", "");
        messageTextBody.put("receiverDate", "");
        messageTextBody.put("readStatus", "sent");
        messageTextBody.put("path","");
        messageTextBody.put("replyID","");

        Map messageBodyDetails = new HashMap();
        messageBodyDetails.put(messageSenderRef + "/" + messagePushID, messageTextBody);
        // Both paths take the same body, and one updateChildren call writes both in a single
        // multi-path update, so either both copies appear or neither does.
        messageBodyDetails.put(messageReceiverRef + "/" + messagePushID, messageTextBody);

        rootRef.updateChildren(messageBodyDetails).addOnCompleteListener(new OnCompleteListener()
        {
            @Override
            public void onComplete(@NonNull Task task)
            {
                if (task.isSuccessful())
                {
                    try
                    {
                        if(notify)
                        {
                            if(!(messageSenderID.equals(currentChatSenderIDs.get(messageReceiverID))))
                            {
                                // The text is wrapped in single quotes, so "hi" is sent as "'hi'";
                                // the token is whatever getReceiverDetails has stored for this
                                // receiver by then.
                                sendNotificationOnChatSent(messageSenderID, messageReceiverID, "Chat Message", messagePushID, "'" + message + "'", messageReceiverTokens.get(messageReceiverID), messageSenderName);
                            }
                        }
                    } catch (Exception e)
                    {
                        // Any exception thrown while notifying is shown in a dialog rather than
                        // ending the callback.
                        alertView("Send Notif Error :" + e.toString());
                    }
                }
                else
                {
                    alertView("Error :" + task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Builds the Retrofit service and posts one notification to the token. Data gets the sender's
     * name joined to the quoted text, and the title joined to the stored receiver time, so "Chat
     * Message" with "9:05 PM" becomes "Chat Message 9:05 PM".
     */
    public void sendNotificationOnChatSent(String sender, String receiver, String title, String messageID, String messageName, String token, String name)
    {

        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);

        Data data = new Data(sender,name + " " + messageName, title+" "+saveReceiverCurrentTime, receiver, R.mipmap.ic_launcher, "chat");

        NotificationSender notificationSender = new NotificationSender(data, token);
        apiService.sendNotification(notificationSender)
                .enqueue(new Callback<MyResponse>()
                {
                    @Override
                    public void onResponse(Call<MyResponse> call, Response<MyResponse> response)
                    {
                        // Only a 200 response is inspected, and a body whose success is not 1
                        // shows "Failed"; other status codes pass silently.
                        if(response.code()==200)
                        {
                            if(response.body().success != 1)
                            {
                                Toast.makeText(SelectFriendsActivity.this, "Failed", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MyResponse> call, Throwable t)
                    {
                        // A network or conversion failure is shown as a toast with its message.
                        Toast.makeText(SelectFriendsActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Keeps listening, so each change to the user's name replaces messageSenderName; a node
     * without a name leaves the previous value in place.
     */
    private void retrieveSenderName(String senderId)
    {
        FirebaseDatabase.getInstance().getReference().child("Users").child(senderId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        if (dataSnapshot.exists() && dataSnapshot.hasChild("name"))
                        {
                            messageSenderName = dataSnapshot.child("name").getValue().toString();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError)
                    {

                    }
                });
    }

    /**
     * updateChildren merges these four keys into ChatResources/<sender>/<receiver>/last_message
     * and leaves the node's other children as they are. The date and time are the receiver's
     * fields, holding whatever the last receiver read stored.
     */
    private void lastSentMessage(final String message, String receiverUserID)
    {
        final HashMap<String, Object> last_message_map = new HashMap<>();

        last_message_map.put("fromID", messageSenderID);
        last_message_map.put("message", message);
        last_message_map.put("current_date", saveReceiverCurrentDate);
        last_message_map.put("current_time", saveReceiverCurrentTime);

        chatResourcesRef.child(messageSenderID).child(receiverUserID).child("last_message").updateChildren(last_message_map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {

                    }
                });
    }

    /**
     * Stores the receiver's device token under its ID, and the name only when a token exists, then
     * refreshes the current user's own token.
     */
    public void getReceiverDetails(final String receiverID)
    {
        FirebaseDatabase.getInstance().getReference().child("Users").child(receiverID)
                .addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                    {
                        if (dataSnapshot.exists() && dataSnapshot.hasChild("device_token"))
                        {
                            messageReceiverTokens.put(receiverID, dataSnapshot.child("device_token").getValue().toString());
                            messageReceiverName = dataSnapshot.child("name").getValue().toString();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error)
                    {
                        Log.w("notification log", error.getMessage());
                    }
                });

        updateToken();
    }

    /**
     * getToken(true) forces a fresh Firebase Installations token, which is then written as the
     * signed-in user's device_token.
     */
    private void updateToken()
    {
        final String userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>()
        {
            @Override
            public void onComplete(@NonNull Task<InstallationTokenResult> task)
            {
                String refreshToken = task.getResult().getToken();

                FirebaseDatabase.getInstance().getReference().child("Users").child(userID)
                        .child("device_token").setValue(refreshToken);
            }
        });
    }

    /**
     * Shows a dialog with the text and a single OK button that only closes it.
     */
    private void alertView(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SelectFriendsActivity.this);

        dialog.setTitle("Message")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                })
                .create();

        dialog.show();
    }


    /**
     * Holds the name, status and picture views of one users_display_layout row.
     */
    public static class SelectFriendsViewHolder extends RecyclerView.ViewHolder
    {
        TextView userName, userStatus;
        CircleImageView profileImage;
        // The listener that the row's last bind added to its contact's node.
        DatabaseReference usersRef;
        ValueEventListener usersListener;

        public SelectFriendsViewHolder(@NonNull View itemView)
        {
            super(itemView);

            userName = itemView.findViewById(R.id.user_profile_name);
            userStatus = itemView.findViewById(R.id.user_status);
            profileImage = itemView.findViewById(R.id.user_profile_image);

        }
    }
}
