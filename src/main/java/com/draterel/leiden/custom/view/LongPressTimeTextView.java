/*
 * Repeats a caller-supplied action while the text box is held down, and swaps its background
 * between a pressed and a normal drawable. A press runs the action at once and queues a Handler
 * message that runs it again after 300 ms. Each handled message runs the action and queues the
 * next one 500 ms later. This goes on until release or cancel removes the queued message.
 */
package com.draterel.leiden.custom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.draterel.leiden.R;

public class LongPressTimeTextView extends AppCompatTextView {
    private String TAG = "LongPressTimeTextView";
    private LongPressOperation longPressOperation;
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that builds the
     * view. The callback ignores msg.what, and it stops re-queuing once the action is null.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (longPressOperation != null) {
                longPressOperation.Operation();
                handler.sendEmptyMessageDelayed(1, 500);
                return true;
            }
            return false;
        }
    });

    public void setLongPressOperation(LongPressOperation longPressOperation) {
        this.longPressOperation = longPressOperation;
    }

    private Context context;

    public LongPressTimeTextView(@NonNull Context context) {
        this(context, null);
    }

    public LongPressTimeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongPressTimeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setBackgroundResource(R.drawable.edit_tv_border);
        setTextColor(context.getResources().getColor(R.color.title));
        // Being clickable makes the inherited onTouchEvent return true on ACTION_DOWN, which is
        // what lets the later ACTION_UP or ACTION_CANCEL reach this method and stop the repeat.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (longPressOperation != null) {
                    handler.removeMessages(1);
                }
                setBackgroundResource(R.drawable.edit_tv_border);
                break;

            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.edit_tv_select);
                if (longPressOperation != null) {
                    longPressOperation.Operation();
                    // Held for 1.4 s, the action runs at 0, 300, 800 and 1300 ms, four times in
                    // all.
                    handler.sendEmptyMessageDelayed(1, 300);
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface LongPressOperation {
        void Operation();
    }
}
