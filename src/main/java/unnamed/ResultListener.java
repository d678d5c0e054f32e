package unnamed;

public interface ResultListener {
    void onFailure(DataConnection dataConnection, Exception exception);

    void onResult(DataConnection dataConnection, EncodedStream encodedStream);
}
