package unnamed;

public final class TextStyle {
	public final String label;
	public final int code;
	public final int size;
	public static int styleSmall = 2;
	public static int styleMedium = 3;
	public static int styleLarge = 4;
	public static int styleHuge = 5;
	public static int styleBold = 7;
	public static int styleItalic = 8;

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
