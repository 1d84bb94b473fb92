/*
 * Robolectric tests that drive ChatActivity and its MessageAdapter rows as a user would, against
 * the database that TestSupport seeds and reads. Each test signs in first. It seeds messages
 * before open(), so they arrive as the initial child events. It then opens the chat with the
 * friend's extras and calls idle(), so database callbacks run before any row is inspected. Rows
 * are reached through the RecyclerView and menus are answered through the latest AlertDialog.
 * Results are checked on the views and in the stored copies under Messages/ME/FRIEND and
 * Messages/FRIEND/ME.
 */
package com.veltevik.collabo;

import static com.veltevik.collabo.TestSupport.FRIEND;
import static com.veltevik.collabo.TestSupport.ME;
import static com.veltevik.collabo.TestSupport.idle;
import static com.veltevik.collabo.TestSupport.message;
import static com.veltevik.collabo.TestSupport.read;
import static com.veltevik.collabo.TestSupport.ref;
import static com.veltevik.collabo.TestSupport.seed;
import static com.veltevik.collabo.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest
{
    /**
     * One hundred characters, longer than the seventy a quote may show, so the reply strip's cut
     * can be checked.
     */
    private static final String LONG_TEXT = "0123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789";

    @Before
    public void setUp()
    {
        // ChatActivity.onCreate takes the signed-in user's uid, so sign-in has to come before any
        // activity is built.
        TestSupport.signIn();
    }

    private static ChatActivity open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("visit_user_id", FRIEND);
        intent.putExtra("visit_user_name", "Frida");
        intent.putExtra("visit_user_image", "");
        // setup() runs create, start and resume, so onStart has already written CurrentScreen and
        // the online state by the time the activity is returned.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Lets the database callbacks run, so the initial child events have filled the list before
        // the caller looks at any row.
        idle();
        return activity;
    }

    private static View row(ChatActivity activity, int position)
    {
        return TestSupport.row(activity.userMessagesList, position);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id)
    {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a row and picks an option of its menu, as a user would. */
    private static void pick(ChatActivity activity, int position, int option)
    {
        pick(row(activity, position), option);
    }

    /** Taps a view and picks an option of the menu it opens. */
    private static void pick(View view, int option)
    {
        view.performClick();
        // The newest dialog is taken to be the menu the tap opened, so nothing else may open a
        // dialog between the tap and the pick.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option is the list index of the menu item, so its meaning depends on the row type
        // and the view that opened the menu; forward is 3 on a sender audio status but 2 on a
        // receiver one.
        shadowOf(menu.getListView()).performItemClick(option);
        // Lets the database writes caused by the choice finish before the test reads them back.
        idle();
    }

    private static List<String> texts(String path)
    {
        List<String> texts = new ArrayList<String>();
        for (DataSnapshot child : read(path).getChildren())
        {
            // Each child read through this helper has to hold a message field, or getValue() is
            // null here.
            texts.add(child.child("message").getValue().toString());
        }
        return texts;
    }

    /** Lays the list out 150 pixels tall, with the row at position at its top. */
    private static void layOutFrom(RecyclerView list, int position)
    {
        // Scrolling first sets the anchor; the exact measure and layout then put that row at the
        // top and bind only the rows that fit in 150 pixels.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 150);
    }

    /** The friend comes online with another chat open. */
    private static void friendOnlineInAnotherChat()
    {
        // Any value other than ME means the friend is looking at some other chat.
        ref("CurrentScreen/" + FRIEND + "/current").setValue("someone");
        Map<String, Object> state = new HashMap<String, Object>();
        state.put("state", "online");
        state.put("date", today());
        state.put("time", "9:20 AM");
        ref("Users/" + FRIEND + "/userState").setValue(state);
    }

    private static MessageAdapter.MessageViewHolder holder(ChatActivity activity, int position)
    {
        // Null when the position is not laid out, so callers only pass rows already shown.
        return (MessageAdapter.MessageViewHolder) activity.userMessagesList.findViewHolderForAdapterPosition(position);
    }

    private static int tick(View row)
    {
        // The tick is compared by the drawable resource its background was created from, since the
        // drawable object itself carries no id.
        return shadowOf(row.findViewById(R.id.message_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsTheSignedInUsersCopyOldestFirstThenNewMessagesScrolledTo()
    {
        // Keys m01 to m30 give thirty rows in the signed-in user's copy; the zero padding keeps
        // key order equal to the seeded order, since m03 sorts before m10.
        seed(message("m01", ME, FRIEND, "text", "first", today()));
        seed(message("m02", FRIEND, ME, "text", "second", today()));
        for (int i = 3; i <= 30; i++)
        {
            seed(message(String.format("m%02d", i), ME, FRIEND, "text", "message " + i, today()));
        }
        // Written to the friend's copy only, so it must not appear: the list reads
        // Messages/ME/FRIEND alone.
        ref("Messages/" + FRIEND + "/" + ME + "/x").setValue(message("x", FRIEND, ME, "text", "their copy", today()));

        ChatActivity activity = open();
        // Seeded after opening, so it arrives as a live child-added event rather than in the
        // initial load.
        seed(message("m31", FRIEND, ME, "text", "newest", today()));
        idle();

        // Thirty seeded rows plus m31 make 31; message x from the friend's copy is not counted.
        assertEquals(31, activity.userMessagesList.getAdapter().getItemCount());
        // Index 30 is m31, so the list has scrolled to the newest row.
        assertEquals(30, ((LinearLayoutManager) activity.userMessagesList.getLayoutManager()).findLastVisibleItemPosition());
        // trim() because row text carries trailing padding after the words.
        assertEquals("first", text(row(activity, 0), R.id.sender_message_text).trim());
        assertEquals("second", text(row(activity, 1), R.id.receiver_message_text).trim());
        assertEquals("newest", text(row(activity, 30), R.id.receiver_message_text).trim());
    }

    @Test
    public void showsEachTypeOnItsSide()
    {
        // A received text with a link; receiverTime is set so the row can be shown to use it
        // rather than the sender's time.
        Map<String, Object> received = message("m2", FRIEND, ME, "text", "see https://example.com today", today());
        received.put("receiverTime", "10:40 PM");
        // Type image with a .gif name, expected in the gif view rather than the still image view.
        Map<String, Object> gif = message("m3", ME, FRIEND, "image", "http://127.0.0.1:1/funny.gif", today());
        gif.put("name", "funny.gif");
        seed(message("m1", ME, FRIEND, "text", "hi", today()));
        seed(received);
        seed(gif);
        seed(message("m4", FRIEND, ME, "photo", "http://127.0.0.1:1/photo.jpg", today()));
        seed(message("m5", ME, FRIEND, "pdf", "http://127.0.0.1:1/notes.pdf", today()));
        seed(message("m6", FRIEND, ME, "video", "http://127.0.0.1:1/clip.mp4", today()));
        seed(message("m7", ME, FRIEND, "audio", "http://127.0.0.1:1/voice.mp3", today()));

        ChatActivity activity = open();

        View text = row(activity, 0);
        // Own text is expected with trailing spaces after the words, and with the stored time
        // beside it.
        assertEquals("hi" + "                        ", text(text, R.id.sender_message_text));
        assertEquals("9:15 AM", text(text, R.id.timestamp_sender_message_text));
        assertFalse(shown(text, R.id.receiver_message_text));

        View link = row(activity, 1);
        TextView linkText = link.findViewById(R.id.receiver_message_text);
        assertEquals(1, ((Spanned) linkText.getText()).getSpans(0, linkText.length(), URLSpan.class).length);
        // The received row shows receiverTime, not time.
        assertEquals("10:40 PM", text(link, R.id.timestamp_receiver_message_text));
        assertTrue(shown(link, R.id.message_profile_image));

        View animated = row(activity, 2);
        assertTrue(shown(animated, R.id.sender_message_gif_view));
        assertFalse(shown(animated, R.id.message_sender_image_view));

        View photo = row(activity, 3);
        assertTrue(shown(photo, R.id.message_receiver_image_view));
        assertEquals("9:15 AM", text(photo, R.id.receiver_file_time));

        View pdf = row(activity, 4);
        // A pdf row uses the sender image view and the file time label.
        assertTrue(shown(pdf, R.id.message_sender_image_view));
        assertTrue(shown(pdf, R.id.sender_file_time));

        View video = row(activity, 5);
        assertTrue(shown(video, R.id.receiver_video_view));
        assertTrue(shown(video, R.id.receiver_play_video_button));

        View audio = row(activity, 6);
        assertTrue(shown(audio, R.id.sender_audio_player_layout));
        assertTrue(shown(audio, R.id.seekBarSender));
        // Before anything plays, the audio status label shows the message time.
        assertEquals("9:15 AM", text(audio, R.id.sender_audio_player_status));
    }

    @Test
    public void dayHeadersShowTodayOrTheDateOncePerDayOnBothSides()
    {
        // Two rows on the same old date: only the first gets a header, and it shows the date
        // itself.
        seed(message("m1", ME, FRIEND, "text", "old", "Jan 01, 2020"));
        seed(message("m2", ME, FRIEND, "text", "same day", "Jan 01, 2020"));
        // One received row on another past date, then two today; the first of today's shows TODAY
        // and the second none.
        String[] receivedDates = {"Mar 05, 2024", today(), today()};
        for (int i = 0; i < receivedDates.length; i++)
        {
            // ChatActivity writes an empty receiverDate.
            Map<String, Object> received = message("m" + (i + 3), FRIEND, ME, "text", "later", receivedDates[i]);
            received.put("receiverDate", "");
            seed(received);
        }

        ChatActivity activity = open();

        assertEquals("Jan 01, 2020", text(row(activity, 0), R.id.update_date_text));
        assertFalse(shown(row(activity, 1), R.id.update_date));
        assertTrue(shown(row(activity, 2), R.id.update_date));
        // The header shows date here, since receiverDate was left empty.
        assertEquals("Mar 05, 2024", text(row(activity, 2), R.id.update_date_text));
        assertTrue(shown(row(activity, 3), R.id.update_date));
        assertEquals("TODAY", text(row(activity, 3), R.id.update_date_text));
        assertFalse(shown(row(activity, 4), R.id.update_date));
    }

    @Test
    public void ownRowsTickSentDeliveredAndRead()
    {
        seed(message("m1", ME, FRIEND, "text", "hello", today()));
        ChatActivity activity = open();
        // Friend neither online nor in this chat: the plain sent tick.
        assertEquals(R.drawable.sent, tick(row(activity, 0)));

        // Online with another chat open: delivered.
        friendOnlineInAnotherChat();
        idle();
        assertEquals(R.drawable.seen_not_read, tick(row(activity, 0)));

        // Online with this chat open: read.
        ref("CurrentScreen/" + FRIEND + "/current").setValue(ME);
        // Forces a rebind so the row reads the new CurrentScreen value before the tick is checked.
        activity.userMessagesList.getAdapter().notifyItemChanged(0);
        idle();
        assertEquals(R.drawable.read, tick(row(activity, 0)));
    }

    @Test
    public void presenceFollowsTheScreen()
    {
        // Only visit_user_id is given; presence needs no other extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("visit_user_id", FRIEND);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        assertEquals(FRIEND, read("CurrentScreen/" + ME + "/current").getValue());
        assertEquals("online", read("Users/" + ME + "/userState/state").getValue());

        // pause() comes before stop() to keep the lifecycle order; onStop clears the current chat
        // and writes offline.
        controller.pause().stop();
        idle();
        // The value is removed, not set empty, so the path no longer exists.
        assertFalse(read("CurrentScreen/" + ME + "/current").exists());
        assertEquals("offline", read("Users/" + ME + "/userState/state").getValue());
    }

    @Test
    public void sendsTypedTextToBothCopiesAndIgnoresAnEmptyInput()
    {
        ChatActivity activity = open();
        EditText input = activity.findViewById(R.id.input_message);

        // Empty input writes nothing, so the Messages node does not exist at all.
        activity.findViewById(R.id.send_message_btn).performClick();
        idle();
        assertFalse(read("Messages").exists());

        input.setText("hello there");
        activity.findViewById(R.id.send_message_btn).performClick();
        idle();

        // Taking the first child works because this copy holds only the one sent message.
        DataSnapshot mine = read("Messages/" + ME + "/" + FRIEND).getChildren().iterator().next();
        DataSnapshot theirs = read("Messages/" + FRIEND + "/" + ME + "/" + mine.getKey());
        // Both copies hold the same body under the same push key.
        assertEquals(mine.getValue(), theirs.getValue());
        assertEquals("hello there", mine.child("message").getValue());
        assertEquals("text", mine.child("type").getValue());
        assertEquals(ME, mine.child("from").getValue());
        assertEquals(FRIEND, mine.child("to").getValue());
        // messageID is the push key itself.
        assertEquals(mine.getKey(), mine.child("messageID").getValue());
        assertEquals("sent", mine.child("readStatus").getValue());
        assertEquals(today(), mine.child("date").getValue());
        // No reply strip was set, so replyID is stored empty.
        assertEquals("", mine.child("replyID").getValue());
        assertEquals("", input.getText().toString());
        assertEquals("hello there", text(row(activity, 0), R.id.sender_message_text).trim());
    }

    @Test
    public void replyFillsTheStripAndTheQuoteBoxScrollsToTheQuotedRow()
    {
        seed(message("m1", ME, FRIEND, "text", "what time?", today()));
        ChatActivity activity = open();

        // Option 2 of an own text row's menu fills the reply strip with that message.
        pick(activity, 0, 2);
        assertEquals(View.VISIBLE, activity.replyBox.getVisibility());
        assertEquals("You", activity.chatNameTextReplyBox.getText().toString());
        // Three dots are added even to a quote shorter than the limit.
        assertEquals("what time?...", activity.textReplyBox.getText().toString());

        ((EditText) activity.findViewById(R.id.input_message)).setText("at nine");
        activity.findViewById(R.id.send_message_btn).performClick();
        idle();
        assertEquals("", activity.replyID);
        assertEquals(View.GONE, activity.replyBox.getVisibility());
        // The friend's copy holds only this new message, and it records the quoted message's key.
        assertEquals("m1", read("Messages/" + FRIEND + "/" + ME).getChildren().iterator().next().child("replyID").getValue());

        View reply = row(activity, 1);
        assertTrue(shown(reply, R.id.sender_reply_box));
        assertEquals("Frida", text(reply, R.id.sender_chat_name_text_reply_box));
        assertEquals("what time?...", text(reply, R.id.sender_text_reply_box));

        // Tapping the quote box scrolls to the quoted row and gives it the highlight background
        // asserted below.
        reply.findViewById(R.id.sender_reply_box).performClick();
        idle();
        assertEquals(0x33000000, ((ColorDrawable) row(activity, 0).getBackground()).getColor());
    }

    @Test
    public void aQuoteReadThatReturnsAfterItsRowWasReboundShowsNoQuoteBox()
    {
        // m00 is quoted by m01, and m02 to m11 pad the list so that 150 pixels hold only a few
        // rows.
        seed(message("m00", FRIEND, ME, "text", "what time?", today()));
        Map<String, Object> reply = message("m01", ME, FRIEND, "text", "at nine", today());
        reply.put("replyID", "m00");
        seed(reply);
        for (int i = 2; i < 12; i++)
        {
            seed(message("m" + (i < 10 ? "0" : "") + i, ME, FRIEND, "text", "line " + i, today()));
        }
        ChatActivity activity = open();
        RecyclerView list = activity.userMessagesList;
        // With no view cache, a row scrolled away goes straight to the recycle pool and its holder
        // is reused for the next row bound.
        list.setItemViewCacheSize(0);
        // Starting from row 11 keeps the reply row unbound until the later layouts.
        layOutFrom(list, 11);
        idle();

        // The reply row is bound, scrolled away, and its holder bound to a later row, all before
        // the quote's read returns.
        layOutFrom(list, 1);
        layOutFrom(list, 11);
        layOutFrom(list, 5);
        // Only now do the quote reads started by those bindings return.
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // None of the rows from 5 on is a reply, so any shown quote box would be left over
            // from m01.
            assertFalse(shown(list.getChildAt(i), R.id.sender_reply_box));
        }
    }

    @Test
    public void aReboundRowStopsHearingTheUsersOfItsFormerMessage() throws Exception
    {
        seed(message("m1", ME, FRIEND, "text", "mine", today()));
        seed(message("m2", FRIEND, ME, "text", "theirs", today()));
        ChatActivity activity = open();
        // Row 0's holder, for an own message, is rebound to row 1, the friend's message, without
        // any layout.
        MessageAdapter.MessageViewHolder holder = holder(activity, 0);
        activity.userMessagesList.getAdapter().bindViewHolder(holder, 1);
        idle();

        // The first event about the users of the former message: the friend comes online in
        // another chat.
        friendOnlineInAnotherChat();
        idle();
        // The second event: the signed-in user's picture switches to the read drawable, which the
        // assertion below can recognise.
        ref("Users/" + ME + "/image").setValue("android.resource://com.veltevik.collabo/" + R.drawable.read);
        // Ten rounds of idle and a 50 ms sleep, about half a second in all, give image loads done
        // off the main thread time to post back.
        for (int i = 0; i < 10; i++)
        {
            idle();
            Thread.sleep(50);
        }

        // Still sent; a holder still hearing the friend's presence would have turned it to
        // seen_not_read.
        assertEquals(R.drawable.sent, tick(holder.itemView));
        Bitmap picture = ((BitmapDrawable) holder.receiverProfileImage.getDrawable()).getBitmap();
        // Still the default picture, not the read drawable set above.
        assertEquals(R.drawable.profile_image, shadowOf(picture).getCreatedFromResId());
    }

    @Test
    public void quotesAreCutAtSeventyCharactersAndDocumentQuotesNameTheirType()
    {
        Map<String, Object> pdf = message("m1", FRIEND, ME, "pdf", "http://127.0.0.1:1/notes.pdf", today());
        Map<String, Object> replyToPdf = message("m3", ME, FRIEND, "text", "got it", today());
        replyToPdf.put("replyID", "m1");
        ref("Messages/" + ME + "/" + FRIEND + "/m1").setValue(pdf);
        seed(message("m2", ME, FRIEND, "text", LONG_TEXT, today()));
        seed(replyToPdf);

        ChatActivity activity = open();

        // Replying to the 100-character text cuts it to the first 67 characters plus three dots,
        // 70 in all.
        pick(activity, 1, 2);
        assertEquals(LONG_TEXT.substring(0, 67) + "...", activity.textReplyBox.getText().toString());
        // The quoted pdf sits in the replying row's copy, under the sender's key.
        assertEquals("FridaPDF FILE", text(row(activity, 2), R.id.sender_chat_name_text_reply_box));
    }

    @Test
    public void deleteForMeLeavesAMarkerInTheOwnCopyOnly()
    {
        seed(message("m1", ME, FRIEND, "text", "oops", today()));
        seed(message("m2", FRIEND, ME, "text", "their words", today()));
        ref("Messages/" + FRIEND + "/" + ME + "/m1").setValue(message("m1", ME, FRIEND, "text", "oops", today()));
        ChatActivity activity = open();

        // Option 0 on the friend's message deletes it for the signed-in user.
        pick(activity, 1, 0);
        // Then the own message m1, which also has a copy on the friend's side.
        pick(activity, 0, 0);

        // Two rows are dropped and two marker rows arrive through the listener, so the count stays
        // at 2.
        assertEquals(2, activity.userMessagesList.getAdapter().getItemCount());
        List<String> mine = texts("Messages/" + ME + "/" + FRIEND);
        assertEquals(2, mine.size());
        assertTrue(mine.get(0).equals("~You deleted this message") && mine.get(1).equals("~You deleted this message"));
        // Delete for me leaves the friend's copy untouched.
        assertEquals(1, texts("Messages/" + FRIEND + "/" + ME).size());
        assertEquals("oops", texts("Messages/" + FRIEND + "/" + ME).get(0));
    }

    @Test
    public void deleteForEveryoneRemovesBothCopiesAndMarksEach()
    {
        seed(message("m1", ME, FRIEND, "text", "oops", today()));
        ref("Messages/" + FRIEND + "/" + ME + "/m1").setValue(message("m1", ME, FRIEND, "text", "oops", today()));
        ChatActivity activity = open();

        // Option 1 of an own message's menu deletes it for everyone.
        pick(activity, 0, 1);

        // Each side gets its own wording of the marker.
        assertEquals("[~You deleted this message]", texts("Messages/" + ME + "/" + FRIEND).toString());
        assertEquals("[~This message was deleted]", texts("Messages/" + FRIEND + "/" + ME).toString());

        // The marker row is grey and italic, and its tick keeps its space unseen.
        View marker = row(activity, 0);
        TextView markerText = marker.findViewById(R.id.sender_message_text);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAsh), markerText.getCurrentTextColor());
        assertEquals(Typeface.ITALIC, markerText.getTypeface().getStyle());
        assertEquals(View.INVISIBLE, marker.findViewById(R.id.message_status).getVisibility());

        // Deleting the marker itself leaves no new one.
        pick(activity, 0, 0);
        assertNull(read("Messages/" + ME + "/" + FRIEND).getValue());
    }

    @Test
    public void aReceivedTextBoundIntoAMarkersHolderIsDrawnNormally()
    {
        // A received marker row, which is drawn grey and italic.
        seed(message("m1", FRIEND, ME, "text", "~This message was deleted", today()));
        seed(message("m2", FRIEND, ME, "text", "plain words", today()));
        ChatActivity activity = open();
        TextView text = row(activity, 0).findViewById(R.id.receiver_message_text);
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());

        MessageAdapter adapter = (MessageAdapter) activity.userMessagesList.getAdapter();
        // Rebinding the marker's holder to a plain message has to undo the marker styling.
        adapter.bindViewHolder((MessageAdapter.MessageViewHolder) activity.userMessagesList.findViewHolderForAdapterPosition(0), 1);

        assertEquals("plain words", text.getText().toString().trim());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(Typeface.NORMAL, text.getTypeface().getStyle());
    }

    @Test
    public void forwardOpensSelectFriendsWithTheMessage()
    {
        seed(message("m1", ME, FRIEND, "text", "pass it on", today()));
        Map<String, Object> ownAudio = message("m2", ME, FRIEND, "audio", "http://127.0.0.1:1/mine.mp3", today());
        ownAudio.put("name", "mine.mp3");
        Map<String, Object> receivedAudio = message("m3", FRIEND, ME, "audio", "http://127.0.0.1:1/theirs.mp3", today());
        receivedAudio.put("name", "theirs.mp3");
        seed(ownAudio);
        seed(receivedAudio);
        ChatActivity activity = open();

        // Option 3 of an own text row's menu forwards it.
        pick(activity, 0, 3);

        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFriendsActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals("m1", forward.getStringExtra("message_id"));
        assertEquals("pass it on", forward.getStringExtra("message"));
        assertEquals("text", forward.getStringExtra("message_type"));
        assertEquals(FRIEND, forward.getStringExtra("visit_user_id"));
        assertEquals("Frida", forward.getStringExtra("visit_user_name"));

        // The audio rows' status-text menus forward the audio's URL and name too.
        pick(row(activity, 1).findViewById(R.id.sender_audio_player_status), 3);
        forward = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/mine.mp3", forward.getStringExtra("message"));
        assertEquals("mine.mp3", forward.getStringExtra("message_name"));
        // A received audio's status menu has forward at index 2, one lower than on the sender's
        // side.
        pick(row(activity, 2).findViewById(R.id.receiver_audio_player_status), 2);
        forward = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/theirs.mp3", forward.getStringExtra("message"));
        assertEquals("theirs.mp3", forward.getStringExtra("message_name"));
    }

    @Test
    public void viewOpensTheViewerOfEachKind()
    {
        Map<String, Object> gif = message("m2", ME, FRIEND, "image", "http://127.0.0.1:1/dance.gif", today());
        gif.put("name", "dance.gif");
        seed(message("m1", ME, FRIEND, "image", "http://127.0.0.1:1/cat.jpg", today()));
        seed(gif);
        seed(message("m3", FRIEND, ME, "video", "http://127.0.0.1:1/clip.mp4", today()));
        seed(message("m4", FRIEND, ME, "docx", "http://127.0.0.1:1/plan.docx", today()));
        ChatActivity activity = open();

        // Option 0 views the item; a .jpg image goes to ImageViewerActivity with its URL.
        pick(activity, 0, 0);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/cat.jpg", image.getStringExtra("url"));

        // The same image type with a .gif name goes to the gif viewer.
        pick(activity, 1, 0);
        assertEquals(GifImageViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Videos open from the play button, not from a menu.
        row(activity, 2).findViewById(R.id.receiver_play_video_button).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/clip.mp4", video.getStringExtra("url"));

        // Other documents open through an ACTION_VIEW intent on their URL.
        pick(activity, 3, 0);
        Intent document = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertEquals("http://127.0.0.1:1/plan.docx", document.getDataString());
    }

    @Test
    public void audioPlaysPausesResumesSeeksAndStopsOnTheFirstRow()
    {
        String url = "http://127.0.0.1:1/voice.mp3";
        // Registers the URL with Robolectric's media player as 60000 ms long with no preparation
        // delay, so playing can begin.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        seed(message("m1", ME, FRIEND, "audio", url, today()));
        ChatActivity activity = open();
        View audio = row(activity, 0);
        View play = audio.findViewById(R.id.sender_audio_player_play);
        TextView status = audio.findViewById(R.id.sender_audio_player_status);
        MessageAdapter adapter = (MessageAdapter) activity.userMessagesList.getAdapter();

        play.performClick();
        // Lets preparation complete and playback begin.
        idle();
        assertEquals("Playing...", status.getText().toString());
        assertTrue(adapter.myPlayer.isPlaying());

        // The same button pauses a playing player and then resumes it.
        play.performClick();
        assertEquals("Paused!", status.getText().toString());
        assertFalse(adapter.myPlayer.isPlaying());

        play.performClick();
        assertEquals("Playing...", status.getText().toString());
        assertTrue(adapter.myPlayer.isPlaying());

        SeekBar seekBar = audio.findViewById(R.id.seekBarSender);
        // fromUser is true, as if the bar were dragged to 30000 ms, so the player is expected to
        // seek there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle();
        assertTrue(adapter.myPlayer.getCurrentPosition() >= 30000);

        audio.findViewById(R.id.sender_audio_player_stop).performClick();
        assertEquals("Stopped!", status.getText().toString());
        // Stop releases the player and clears the adapter's field.
        assertNull(adapter.myPlayer);

        audio.findViewById(R.id.sender_audio_player_stop).performClick();
        // A second stop finds no player and only shows a toast.
        assertEquals("No media yet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioArrivingWhileOnePlaysKeepsItsPlayerAndAnotherRowPlaysAfterAPause()
    {
        String first = "http://127.0.0.1:1/first.mp3";
        String second = "http://127.0.0.1:1/second.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
        seed(message("m1", ME, FRIEND, "audio", first, today()));
        ChatActivity activity = open();
        MessageAdapter adapter = (MessageAdapter) activity.userMessagesList.getAdapter();
        row(activity, 0).findViewById(R.id.sender_audio_player_play).performClick();
        idle();

        // Audio rows bound while the first plays leave its player in place, so pause reaches it.
        seed(message("m2", FRIEND, ME, "audio", "http://127.0.0.1:1/theirs.mp3", today()));
        seed(message("m3", ME, FRIEND, "audio", second, today()));
        idle();
        // Fetching row 2 makes sure the newest audio row is bound before the pause.
        row(activity, 2);
        // The player fails as a device's does when it is used in the wrong state.
        shadowOf(adapter.myPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pauses the first row's player, which is still the one held in myPlayer.
        row(activity, 0).findViewById(R.id.sender_audio_player_play).performClick();
        assertEquals("Paused!", text(row(activity, 0), R.id.sender_audio_player_status));

        // Playing another row after a pause has to give it a player whose source is the second
        // URL, as the last assertion checks.
        row(activity, 2).findViewById(R.id.sender_audio_player_play).performClick();
        idle();
        assertEquals("Playing...", text(row(activity, 2), R.id.sender_audio_player_status));
        assertTrue(adapter.myPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(second), shadowOf(adapter.myPlayer).getDataSource());
    }
}
