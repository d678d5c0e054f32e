/*
 * Immutable command description made through create: a label, a type code and a priority. The
 * static fields name the type codes, and toString returns the label.
 */
package unnamed;

public final class TextStyle {
	public final String label;
	public final int type;
	public final int priority;
	public static int backType = 2;
	public static int cancelType = 3;
	public static int okType = 4;
	public static int helpType = 5;
	public static int exitType = 7;
	public static int itemType = 8;

	public final String toString() {
		return label;
	}

	public static TextStyle create(String label, int type, int priority) {
		return new TextStyle(label, type, priority);
	}

	private TextStyle(String label, int type, int priority) {
		this.label = label;
		this.type = type;
		this.priority = priority;
	}
}
