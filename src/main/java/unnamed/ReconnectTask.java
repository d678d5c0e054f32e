/*
 * Timer task that autosaves the draft, holding the session's display lock, but only while the
 * compose screen is the one shown.
 */
package unnamed;

import java.util.TimerTask;

public final class ReconnectTask extends TimerTask {
    private final MailController controller;

    public final void run() {
        // Screens are compared by identity; on any other screen a run does nothing.
        if (controller.getShownScreen() == controller.getComposeScreen()) {
            synchronized(controller.session.getDisplayLock()) {
                controller.autosaveDraft();
            }
        }
    }

    public ReconnectTask(MailController controller) {
        this.controller = controller;
    }
}
