/*
 * Tests the contact picker that forwards one chat message to several contacts. Each test signs in,
 * writes the user and two contacts, Alice and Bob, to the database, and points notification
 * sending at a local FcmSendServer. The activity is opened with a text message and the chat to go
 * back to. Taps on rows and on the select-all and forward buttons drive it. Results are checked in
 * the written messages, the dialog and next activity, the JSON bodies the local server received,
 * and toasts.
 */
package com.veltevik.collabo;

import static com.veltevik.collabo.TestSupport.FRIEND;
import static com.veltevik.collabo.TestSupport.ME;
import static com.veltevik.collabo.TestSupport.idle;
import static com.veltevik.collabo.TestSupport.read;
import static com.veltevik.collabo.TestSupport.ref;
import static com.veltevik.collabo.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fcm.FcmSendServer;

@RunWith(RobolectricTestRunner.class)
public class SelectFriendsActivityTest
{
    /**
     * Local server that records each notification request body; started in setUp and stopped in
     * tearDown.
     */
    private FcmSendServer fcm;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.signIn();
        fcm = new FcmSendServer();
        // Sends the activity's notification calls to the local server, so requests() shows exactly
        // what was sent for each receiver.
        System.setProperty("collabo.fcm.url", fcm.url());

        // The sender's own name, "Mona", is what the notification body is built from.
        ref("Users/" + ME).setValue(user("Mona", "here"));
        addContact("alice", "Alice", "Hiking", "tok-alice");
        addContact("bob", "Bob", "Busy", "tok-bob");
    }

    @After
    public void tearDown()
    {
        fcm.stop();
        // Clearing the property keeps a later test from posting to a server that has already
        // stopped.
        System.clearProperty("collabo.fcm.url");
    }

    /**
     * Writes the contact's profile with a device token, then the Contacts entry that puts it in
     * the signed-in user's list.
     */
    private static void addContact(String id, String name, String status, String token)
    {
        Map<String, Object> contact = user(name, status);
        contact.put("device_token", token);
        ref("Users/" + id).setValue(contact);
        ref("Contacts/" + ME + "/" + id).setValue(Collections.singletonMap("Contact", "Saved"));
    }

    private static SelectFriendsActivity open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFriendsActivity.class);
        // A text message with id "m1", which the written copies must carry as forwardID.
        intent.putExtra("message", "hello all");
        intent.putExtra("message_name", "");
        intent.putExtra("message_id", "m1");
        intent.putExtra("message_type", "text");
        // The chat that forwarding reopens, checked on the started ChatActivity intent.
        intent.putExtra("visit_user_id", FRIEND);
        intent.putExtra("visit_user_name", "Frida");
        intent.putExtra("visit_user_image", "");
        // setup() creates, starts and resumes the activity; idle() then lets the database
        // listeners deliver the contacts before rows are read.
        SelectFriendsActivity activity = Robolectric.buildActivity(SelectFriendsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View row(SelectFriendsActivity activity, int position)
    {
        // TestSupport.row lays the list out 30000 pixels tall, so each contact's row is bound
        // before it is fetched.
        return TestSupport.row((RecyclerView) activity.findViewById(R.id.select_friends_recycler_list), position);
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String counter(SelectFriendsActivity activity)
    {
        // The counter is looked up from the decor view, so it is found wherever it sits in the
        // window.
        return text(activity.getWindow().getDecorView(), R.id.numbersSelectedView);
    }

    /** Runs the main looper until the condition holds, while the HTTP calls run on their threads. */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception
    {
        // Gives up after 200 rounds of about 25 ms each without failing, so the assertion after
        // the call reports any timeout.
        for (int i = 0; i < 200 && !condition.call(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private void forwardTo(SelectFriendsActivity activity, int... positions)
    {
        for (int position : positions)
        {
            // Each tap toggles that row's selection; the forward click then acts on every selected
            // contact.
            row(activity, position).performClick();
        }
        activity.findViewById(R.id.forwardBtn).performClick();
        idle();
    }

    @Test
    public void listsEachContactWithNameAndStatus()
    {
        SelectFriendsActivity activity = open();

        assertEquals("Alice", text(row(activity, 0), R.id.user_profile_name));
        assertEquals("Hiking", text(row(activity, 0), R.id.user_status));
        assertEquals("Bob", text(row(activity, 1), R.id.user_profile_name));
        assertEquals("Busy", text(row(activity, 1), R.id.user_status));
    }

    @Test
    public void searchCollapsesTheRowsThatDoNotMatch()
    {
        SelectFriendsActivity activity = open();

        ((EditText) activity.findViewById(R.id.select_search_user_text)).setText("ALI");
        idle();

        assertEquals("Alice", text(row(activity, 0), R.id.user_profile_name));
        assertTrue(row(activity, 0).getLayoutParams().height != 0);
        // A row that does not match keeps its position but gets height 0 and a hidden name,
        // instead of being removed from the adapter.
        assertEquals(0, row(activity, 1).getLayoutParams().height);
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.user_profile_name).getVisibility());

        // Clearing the search shows every contact again.
        ((EditText) activity.findViewById(R.id.select_search_user_text)).setText("");
        idle();
        assertTrue(row(activity, 1).getLayoutParams().height != 0);
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.user_profile_name).getVisibility());
        assertEquals("Bob", text(row(activity, 1), R.id.user_profile_name));

        // A collapsed row whose contact comes to match is shown again at full size.
        ((EditText) activity.findViewById(R.id.select_search_user_text)).setText("ali");
        idle();
        // Bob's new name matches "ali" while that search is active, so the change must bring his
        // collapsed row back at full size.
        ref("Users/bob/name").setValue("Bob Alison");
        idle();
        assertTrue(row(activity, 1).getLayoutParams().height != 0);
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.user_profile_name).getVisibility());
        assertEquals("Bob Alison", text(row(activity, 1), R.id.user_profile_name));
    }

    @Test
    public void aSelectedRowStaysSelectedWhenItsContactChangesOrTheSearchRebindsIt()
    {
        SelectFriendsActivity activity = open();

        row(activity, 0).performClick();
        // Changing the selected contact's status rebinds its row; the selection background must
        // survive that rebind.
        ref("Users/alice/status").setValue("Away");
        idle();
        assertEquals("Away", text(row(activity, 0), R.id.user_status));
        assertEquals(0x33000000, ((ColorDrawable) row(activity, 0).getBackground()).getColor());

        ((EditText) activity.findViewById(R.id.select_search_user_text)).setText("a");
        idle();
        assertEquals(0x33000000, ((ColorDrawable) row(activity, 0).getBackground()).getColor());
    }

    @Test
    public void aScrolledRowShowsOnlyItsOwnContact()
    {
        // 22 keys in adapter order: positions 0 and 1 are alice and bob, position p from 2 on is
        // "c" + (p + 8).
        List<String> keys = new ArrayList<String>(Arrays.asList("alice", "bob"));
        for (int i = 10; i < 30; i++)
        {
            addContact("c" + i, "Contact " + i, "", "tok-" + i);
            keys.add("c" + i);
        }
        SelectFriendsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.select_friends_recycler_list);
        for (int position = 0; position < keys.size(); position += 2)
        {
            list.scrollToPosition(position);
            // A list only 200 pixels tall holds few rows, so scrolling down in steps of two
            // recycles the holders of earlier rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 200);
            idle();
        }

        // The rows recycled on the way down now show later contacts: renaming the contacts they
        // showed before leaves them alone.
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            shown.add(list.getChildAdapterPosition(list.getChildAt(i)));
        }
        for (int position = 0; position < keys.size(); position++)
        {
            if (!shown.contains(position))
            {
                // Renames only contacts whose rows are not on screen; a recycled row still tied to
                // its earlier contact would then show "Renamed".
                ref("Users/" + keys.get(position) + "/name").setValue("Renamed");
            }
        }
        idle();
        // The first visible position is past 10, so every visible row has been recycled and lies
        // in the "c" range.
        assertTrue(shown.size() > 0 && shown.get(0) > 10);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Position p shows "Contact " + (p + 8); for example position 12 is key c20, named
            // "Contact 20".
            assertEquals("Contact " + (shown.get(i) + 8), text(list.getChildAt(i), R.id.user_profile_name));
        }
    }

    @Test
    public void tapsAndSelectAllMoveTheCounter()
    {
        SelectFriendsActivity activity = open();

        row(activity, 0).performClick();
        row(activity, 1).performClick();
        assertEquals("2", counter(activity));
        row(activity, 0).performClick();
        assertEquals("1", counter(activity));
        row(activity, 1).performClick();
        // Deselecting the last contact hides the counter rather than showing zero.
        assertEquals(View.GONE, activity.findViewById(R.id.numbersSelectedView).getVisibility());

        // The select-all button selects both contacts and shows the counter and the selected bar.
        activity.findViewById(R.id.checkedBtn).performClick();
        idle();
        assertEquals("2", counter(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.numbersSelectedView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedView).getVisibility());

        // A tap clears "All"; ticking it again selects every contact.
        row(activity, 0).performClick();
        assertEquals("1", counter(activity));
        activity.findViewById(R.id.checkedBtn).performClick();
        idle();
        assertEquals("2", counter(activity));

        // Clicking select-all while every contact is selected clears them all: the counter reads
        // "0" and is hidden with the bar.
        activity.findViewById(R.id.checkedBtn).performClick();
        idle();
        assertEquals("0", counter(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.numbersSelectedView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.selectedView).getVisibility());
    }

    @Test
    public void forwardWritesBothCopiesForEachContactThenReopensTheChat()
    {
        // Only Alice has a time and date, so her copies carry them as receiverTime and
        // receiverDate and Bob's carry empty strings.
        ref("Users/alice/Time").setValue("4:05 PM");
        ref("Users/alice/Date").setValue("Jan 02, 2026");
        ref("Users/alice/TimeZone").setValue("Europe/Oslo");
        SelectFriendsActivity activity = open();

        forwardTo(activity, 0, 1);

        for (String contact : new String[] {"alice", "bob"})
        {
            // The sender's copy under Messages/me/contact; its push key must also be the key of
            // the receiver's copy and its messageID.
            DataSnapshot mine = read("Messages/" + ME + "/" + contact).getChildren().iterator().next();
            assertEquals(mine.getValue(), read("Messages/" + contact + "/" + ME + "/" + mine.getKey()).getValue());
            assertEquals("hello all", mine.child("message").getValue());
            assertEquals("text", mine.child("type").getValue());
            assertEquals(ME, mine.child("from").getValue());
            assertEquals(contact, mine.child("to").getValue());
            assertEquals("m1", mine.child("forwardID").getValue());
            assertEquals(mine.getKey(), mine.child("messageID").getValue());
            assertEquals(contact.equals("alice") ? "4:05 PM" : "", mine.child("receiverTime").getValue());
            assertEquals(contact.equals("alice") ? "Jan 02, 2026" : "", mine.child("receiverDate").getValue());
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog reports the number of contacts forwarded to, here 2.
        assertEquals("Message Sent to 2 recipients successfully", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(FRIEND, chat.getStringExtra("visit_user_id"));
        assertEquals("Frida", chat.getStringExtra("visit_user_name"));

        // The forward read the users once: a later change of the sender's time stays.
        ref("Users/" + ME + "/Time").setValue("1:00 AM");
        idle();
        assertEquals("1:00 AM", read("Users/" + ME + "/Time").getValue());
    }

    @Test
    public void notifiesEachReceiversDeviceAndStoresTheOwnToken() throws Exception
    {
        SelectFriendsActivity activity = open();

        forwardTo(activity, 0, 1);
        // Waits for both requests, then sleeps so that any extra request would arrive and make the
        // count wrong.
        waitUntil(() -> fcm.requests().size() >= 2);
        Thread.sleep(300);

        assertEquals(2, fcm.requests().size());
        Map<String, JsonObject> byReceiver = new HashMap<String, JsonObject>();
        for (String body : fcm.requests())
        {
            JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            // Keyed by the device token in "to", so each receiver's data block can be checked.
            byReceiver.put(request.get("to").getAsString(), request.getAsJsonObject("data"));
        }
        assertEquals("bob", byReceiver.get("tok-bob").get("receiver").getAsString());
        JsonObject data = byReceiver.get("tok-alice");
        assertEquals(ME, data.get("sender").getAsString());
        assertEquals("alice", data.get("receiver").getAsString());
        // The body is the sender's name followed by the message in single quotes.
        assertEquals("Mona 'hello all'", data.get("body").getAsString());
        assertTrue(data.get("title").getAsString().startsWith("Chat Message "));
        assertEquals("chat", data.get("type").getAsString());
        assertEquals(R.mipmap.ic_launcher, data.get("icon").getAsInt());
        // The forward also stores this device's installation token under the sender's profile.
        assertEquals(FirebaseInstallations.getInstance().getToken(false).getResult().getToken(), read("Users/" + ME + "/device_token").getValue());
    }

    @Test
    public void aReceiverWithoutATokenIsNotNotifiedOnAnotherOnesDevice() throws Exception
    {
        // Bob has no token; two requests are still awaited, and a request may have no "to" field,
        // hence the has check.
        ref("Users/bob/device_token").setValue(null);
        SelectFriendsActivity activity = open();

        forwardTo(activity, 0, 1);
        waitUntil(() -> fcm.requests().size() >= 2);
        Thread.sleep(300);

        int toAlice = 0;
        for (String body : fcm.requests())
        {
            JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            // Only requests addressed to Alice's token are counted; exactly one means Bob's
            // notification did not go to her device.
            toAlice += request.has("to") && request.get("to").getAsString().equals("tok-alice") ? 1 : 0;
        }
        assertEquals(1, toAlice);
    }

    @Test
    public void noNotificationToAReceiverWithThisChatOpen() throws Exception
    {
        // Alice's current screen is the chat with me, so she must get no notification while Bob
        // still does.
        ref("CurrentScreen/alice/current").setValue(ME);
        SelectFriendsActivity activity = open();

        forwardTo(activity, 0, 1);
        waitUntil(() -> !fcm.requests().isEmpty());
        // The longer wait and idle give a late request to Alice time to arrive before the count is
        // checked.
        Thread.sleep(500);
        idle();

        assertEquals(1, fcm.requests().size());
        assertEquals("tok-bob", new JsonParser().parse(fcm.requests().get(0)).getAsJsonObject().get("to").getAsString());
    }

    @Test
    public void aRefusedNotificationShowsFailed() throws Exception
    {
        // An empty token leads to a refused request, which the activity reports with a "Failed"
        // toast.
        ref("Users/alice/device_token").setValue("");
        SelectFriendsActivity activity = open();

        forwardTo(activity, 0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCallShowsItsMessage() throws Exception
    {
        // With the server stopped, the call fails to connect, and the toast shows the error text,
        // which names the loopback address.
        fcm.stop();
        SelectFriendsActivity activity = open();

        forwardTo(activity, 0);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }
}
