/*
 * Callback that receives either a failure or an encoded result for a service request.
 */
package unnamed;

public interface ResultListener {
    void onFailure(ServiceRequest dataConnection, Exception exception);

    void onResult(ServiceRequest dataConnection, EncodedStream encodedStream);
}
