package unnamed;

import java.io.IOException;

public interface StreamSource {
    public int count();
    public HttpResponse openChild(String name, boolean flag) throws IOException;
}
