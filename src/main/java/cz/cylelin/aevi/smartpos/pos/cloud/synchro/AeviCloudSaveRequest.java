/*
 * Builds the request in the constructor. If the request class cannot be instantiated, or has no
 * requestId field, the constructor fails at once with an IllegalArgumentException, before the
 * event ever reaches the bus.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import cz.cylelin.aevi.smartpos.pos.cloud.AeviCloudConfiguration;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;

import java.lang.reflect.Field;

/**
 * Bus event asking SynchronizationManager to upload a model item. The save request configured
 * for the item's class has no constructor or setters, so its item field (the one whose type the
 * item has) and its requestId (the login's security token) are filled here.
 */
public class AeviCloudSaveRequest
{
    private final AeviCloudRequest request;

    public AeviCloudSaveRequest(ModelItem item, CloudLogin cloudLogin)
    {
        Class<? extends AeviCloudRequest> requestClass = AeviCloudConfiguration.getRequestClass(item.getClass());
        try
        {
            request = requestClass.getDeclaredConstructor().newInstance();
            // Every declared field whose type accepts the item receives it, so a field typed as a
            // supertype of the item is filled too; inherited fields are not searched.
            for (Field field : requestClass.getDeclaredFields())
            {
                if (field.getType().isInstance(item))
                {
                    field.setAccessible(true);
                    field.set(request, item);
                }
            }
            // getDeclaredField looks only in the request class itself, so a requestId declared in
            // a superclass is not found and construction fails.
            Field requestId = requestClass.getDeclaredField("requestId");
            requestId.setAccessible(true);
            requestId.set(request, cloudLogin.getSecurityToken());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException("Cannot create " + requestClass.getSimpleName() + " for " + item, e);
        }
    }

    public AeviCloudRequest getRequest()
    {
        return request;
    }
}
