package app.ui2;

// Short pause before an undone playlist item is put back.
public final class DelayRunnable implements Runnable {
    public static final DelayRunnable INSTANCE = new DelayRunnable();

    @Override
    public final void run() {
        try {
            // 150 ms. An interrupt ends the pause early and the following task still runs.
            Thread.sleep(150L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
