package unnamed;

public final class TextStyle {
	public final String label;
	public final int code;
	public final int size;
	public static int backType = 2;
	public static int cancelType = 3;
	public static int okType = 4;
	public static int helpType = 5;
	public static int exitType = 7;
	public static int itemType = 8;

	public final String toString() {
		return label;
	}

	public static TextStyle create(String label, int code, int size) {
		return new TextStyle(label, code, size);
	}

	private TextStyle(String label, int code, int size) {
		this.label = label;
		this.code = code;
		this.size = size;
	}
}
