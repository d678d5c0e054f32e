package unnamed;

public interface StreamSource {
    public boolean isClosed();
    public boolean setBlocking(boolean blocking);
    public int count();
    public HttpResponse openChild(String name, boolean flag);
}
