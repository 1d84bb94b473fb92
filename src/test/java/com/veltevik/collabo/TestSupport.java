package com.veltevik.collabo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared steps of the tests: each starts from a new application, so from an empty database, with
 * the user "me" signed in.
 */
final class TestSupport
{
    static final String ME = "me";
    static final String FRIEND = "friend";

    private TestSupport()
    {
    }

    static void signIn()
    {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.getInstance().signInWithUid(ME);
    }

    static DatabaseReference ref(String path)
    {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Lays the list out tall enough for every row, then gives the row at position. */
    static View row(RecyclerView list, int position)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The value at path, as a listener hears it. */
    static DataSnapshot read(String path)
    {
        final DataSnapshot[] result = new DataSnapshot[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error)
            {
            }
        });
        idle();
        return result[0];
    }

    /** Runs the main looper's due work, and what that work posts, for a while. */
    static void idle()
    {
        for (int i = 0; i < 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static String today()
    {
        return new SimpleDateFormat("MMM dd, yyyy").format(new Date());
    }

    static Map<String, Object> message(String id, String from, String to, String type, String text, String date)
    {
        Map<String, Object> message = new HashMap<String, Object>();
        message.put("messageID", id);
        message.put("from", from);
        message.put("to", to);
        message.put("type", type);
        message.put("message", text);
        message.put("name", "");
        message.put("time", "9:15 AM");
        message.put("date", date);
        message.put("receiverTime", "");
        message.put("receiverDate", date);
        message.put("readStatus", "sent");
        message.put("replyID", "");
        return message;
    }

    /** Puts the message in the signed-in user's copy of the chat with FRIEND. */
    static void seed(Map<String, Object> message)
    {
        ref("Messages/" + ME + "/" + FRIEND + "/" + message.get("messageID")).setValue(message);
    }

    static Map<String, Object> user(String name, String status)
    {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("name", name);
        user.put("status", status);
        return user;
    }
}
