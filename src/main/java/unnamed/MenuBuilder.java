package unnamed;

public interface MenuBuilder extends Renderer {
    Boolean TRUE_VALUE = new Boolean(true);
    Boolean FALSE_VALUE = new Boolean(false);

    void beginMenu();

    void showMenu();

    void addMenuItem(String label);

    void endMenu();

    void setMenuValue(TextStyle style, Integer value);

    void removeMenuItem(String label);

    void setMenuFlag(TextStyle style, Boolean value);
}
