/*
 * Holds the caller's request unchanged. SynchronizationManager executes it and puts this same
 * request instance into the success or failure event, so subscribers can recognise their answer by
 * comparing references.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

/**
 * Bus event asking SynchronizationManager to execute a request built by the caller; the answer
 * is an AeviCloudRequestSuccess or AeviCloudRequestFailed carrying the same request.
 */
public class AeviCloudGetRequest
{
    private final AeviCloudRequest request;

    public AeviCloudGetRequest(AeviCloudRequest request)
    {
        this.request = request;
    }

    public AeviCloudRequest getRequest()
    {
        return request;
    }
}
