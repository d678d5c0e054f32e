/*
 * Fetches a URL with MailController.fetchWithRedirects, passing fixed arguments, and reads the
 * response body through to its end. The stream and the response are closed in the finally block
 * even if reading fails, and any IOException is dropped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;

public final class FetchTask extends TimerTask {
	private final MailController owner;
	private final String url;

	public FetchTask(MailController owner, String url) {
		this.owner = owner;
		this.url   = url;
	}

	public final void run() {
		try {
			DataInputStream in;
			HttpResponse response = MailController.fetchWithRedirects(owner.getChannel(), url, null, null, false, 1, 500, 10);
			in = response.openInputStream();
			try {
				StringBuffer sb = new StringBuffer();
				for (int ch; -1 != (ch = in.read());) {
					sb.append((char) ch);
				}
				sb.toString();
			} finally {
				in.close();
				response.close();
			}
		} catch (IOException e) {
		}
	}

}
