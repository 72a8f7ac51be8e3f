/*
 * Pairs the failed request with the exception that stopped it. SynchronizationManager builds one
 * from any exception thrown while creating the parser, sending the request or parsing the answer,
 * and posts it on the bus.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

/**
 * Bus event: the request could not be sent, the cloud refused it (the error then carries the
 * cloud's message) or its answer could not be parsed.
 */
public class AeviCloudRequestFailed
{
    private final AeviCloudRequest request;
    private final Exception error;

    public AeviCloudRequestFailed(AeviCloudRequest request, Exception error)
    {
        this.request = request;
        this.error = error;
    }

    public AeviCloudRequest getRequest()
    {
        return request;
    }

    public Exception getError()
    {
        return error;
    }
}
