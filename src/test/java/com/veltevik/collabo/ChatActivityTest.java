package com.veltevik.collabo;

import static com.veltevik.collabo.TestSupport.FRIEND;
import static com.veltevik.collabo.TestSupport.ME;
import static com.veltevik.collabo.TestSupport.idle;
import static com.veltevik.collabo.TestSupport.message;
import static com.veltevik.collabo.TestSupport.seed;
import static com.veltevik.collabo.TestSupport.today;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest
{
    @Before
    public void setUp()
    {
        TestSupport.signIn();
    }

    private ChatActivity open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("visit_user_id", FRIEND);
        intent.putExtra("visit_user_name", "Frida");
        intent.putExtra("visit_user_image", "");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static View row(ChatActivity activity, int position)
    {
        RecyclerView list = activity.userMessagesList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void listsTheSignedInUsersCopyOldestFirst()
    {
        seed(message("m1", ME, FRIEND, "text", "first", today()));
        seed(message("m2", FRIEND, ME, "text", "second", today()));

        ChatActivity activity = open();

        assertEquals(2, activity.userMessagesList.getAdapter().getItemCount());
        assertEquals("first", text(row(activity, 0), R.id.sender_message_text));
        assertEquals("second", text(row(activity, 1), R.id.receiver_message_text));
    }
}
