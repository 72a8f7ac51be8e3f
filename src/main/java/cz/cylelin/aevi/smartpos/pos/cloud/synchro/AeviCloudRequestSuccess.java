/*
 * Pairs the request with its parsed response. SynchronizationManager posts it on the bus after the
 * parser returns, and subscribers can turn its items into model objects with
 * AeviCloudResponseProcessor.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

/**
 * Bus event: the cloud answered the request and its body was parsed into the response.
 */
public class AeviCloudRequestSuccess
{
    private final AeviCloudRequest request;
    private final AeviCloudResponse response;

    public AeviCloudRequestSuccess(AeviCloudRequest request, AeviCloudResponse response)
    {
        this.request = request;
        this.response = response;
    }

    public AeviCloudRequest getRequest()
    {
        return request;
    }

    public AeviCloudResponse getResponse()
    {
        return response;
    }
}
