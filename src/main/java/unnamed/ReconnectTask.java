package unnamed;

import java.util.TimerTask;

public final class ReconnectTask extends TimerTask {
    private final MailController controller;

    public final void run() {
        if (controller.getState() == controller.getTargetState()) {
            synchronized(controller.session.getDisplayLock()) {
                controller.reconnect();
            }
        }
    }

    public ReconnectTask(MailController controller) {
        this.controller = controller;
    }
}
