/*
 * Defers messages while the handler is paused. While paused, handleMessage keeps copies of the
 * messages that acceptMessage allows and drops the rest. resume sends the copies back through this
 * handler in the order they arrived, so handleMessage2 sees them once the pause is over.
 */
package app.store;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A Handler that holds its messages while its screen is paused and delivers them on resume.
 * Subclasses decide which messages to keep (acceptMessage) and handle them in handleMessage2.
 */
public abstract class BaseMessageHandler extends Handler {

    private final List<Message> queue = new ArrayList<Message>();
    private boolean paused;

    public abstract boolean acceptMessage(Message m);

    public abstract void handleMessage2(Message m);

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!queue.isEmpty()) {
            Message m = queue.remove(0);
            sendMessage(m);
        }
    }

    @Override
    public final void handleMessage(Message m) {
        if (paused) {
            if (acceptMessage(m)) {
                // A copy is kept because the looper recycles the original message once
                // handleMessage returns.
                Message copy = new Message();
                copy.copyFrom(m);
                queue.add(copy);
            }
        } else {
            handleMessage2(m);
        }
    }
}
