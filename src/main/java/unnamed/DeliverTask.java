/*
 * Timer task that hands its byte array to the controller's deliver method when it runs.
 */
package unnamed;

import java.util.TimerTask;

public final class DeliverTask extends TimerTask {
    private final MailController controller;
    private final byte[] data;

    public final void run() {
        controller.deliver(data);
    }

    public DeliverTask(MailController controller, byte[] data) {
        this.controller = controller;
        this.data = data;
    }
}
