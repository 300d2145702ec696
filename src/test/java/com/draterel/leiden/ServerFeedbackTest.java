/*
 * Walks from MainActivity through Settings to FeedbackActivity, building each screen from the
 * intent its predecessor started. It commits once with no text and once with text. main, toast,
 * data, log and waitUntil come from ServerTestBase. The server writes what it receives to
 * feedback.txt under data.
 */
package com.draterel.leiden;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draterel.leiden.activity.FeedbackActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.activity.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Feedback from Settings: an empty text is refused, a text reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerFeedbackTest extends ServerTestBase {
    @Test
    public void feedbackReachesServer() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.iv_set).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.ll_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();

        feedback.findViewById(R.id.tv_commit).performClick();
        // An empty commit only toasts and leaves the screen open.
        assertEquals(feedback.getString(R.string.please_input_content), toast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("标签打印很清楚");
        feedback.findViewById(R.id.tv_commit).performClick();
        File stored = new File(data, "feedback.txt");
        waitUntil(stored::exists);
        // The text sits between newlines, so the stored file holds it as a line of its own.
        assertTrue(Files.readString(stored.toPath()).contains("\n标签打印很清楚\n"));
        // Counting the pieces of the split, minus one, gives exactly one feedback POST.
        assertEquals(1, log().split("POST /feedback/commit").length - 1);
        // The screen finishes only after a delay, so the main looper is moved 4 seconds ahead.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(feedback.isFinishing());
    }
}
