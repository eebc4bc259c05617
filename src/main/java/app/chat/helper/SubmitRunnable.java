/*
 * When run, hands its task to the owner ChatHelper's cached executor instead of running it inline.
 */
package app.chat.helper;

public class SubmitRunnable implements Runnable {
    public final Runnable task;
    public final ChatHelper owner;

    public SubmitRunnable(ChatHelper owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        owner.executor.submit(task);
    }
}
