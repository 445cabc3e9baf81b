package manage;

/**
 * Receives the outcome of a ClientRest request; requestId is the tag given to createRequest.
 */
public interface InterfaceClientHttp {
    void clientAsyncDataReady(String requestId, byte[] data);

    void clientAsyncDataProgress(String requestId, int progress);

    void clientAsyncDataError(String requestId, String error, int statusCode);
}
