/*
 * Looks up the model class configured for the response's class, fetches that class's public static
 * CREATOR once by reflection, and applies createFromJson to every item in order. The result has
 * the same order and size as the response's items, and an empty response gives an empty list. A
 * configuration lookup is not wrapped by the catch, so how it fails is up to
 * AeviCloudConfiguration.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro;

import cz.cylelin.aevi.smartpos.pos.cloud.AeviCloudConfiguration;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.exceptions.NoCreatorFieldException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns the JSON items of a response into model items, with the CREATOR of the model class
 * configured for the response class.
 */
public class AeviCloudResponseProcessor
{
    /**
     * An item that cannot be read fails the whole response with an IllegalArgumentException.
     */
    public static Collection<ModelItem> process(AeviCloudResponse response)
    {
        final Class<? extends ModelItem> itemClass = AeviCloudConfiguration.getModelItemClassForResponse(response.getClass());
        final List<ModelItem> items = new ArrayList<>(response.getItems().size());
        try
        {
            final ModelItem.Creator<?> creator = getCreator(itemClass);
            for (JSONObject json : response.getItems())
            {
                // The creator's type is a wildcard, so each created object is cast back to
                // ModelItem.
                items.add((ModelItem) creator.createFromJson(json));
            }
        }
        catch (NoCreatorFieldException | ItemJsonException e)
        {
            throw new IllegalArgumentException("Could not process " + response.getClass().getSimpleName(), e);
        }
        return items;
    }

    private static ModelItem.Creator<?> getCreator(Class<? extends ModelItem> itemClass)
            throws NoCreatorFieldException
    {
        try
        {
            // getField finds public fields only, including inherited ones, and get(null) reads the
            // static value; a CREATOR of another type ends as ClassCastException and becomes
            // NoCreatorFieldException.
            return (ModelItem.Creator<?>) itemClass.getField("CREATOR").get(null);
        }
        catch (NoSuchFieldException | IllegalAccessException | ClassCastException e)
        {
            throw new NoCreatorFieldException(itemClass, e);
        }
    }
}
