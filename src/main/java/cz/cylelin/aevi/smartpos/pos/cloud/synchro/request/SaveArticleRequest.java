/*
 * Request whose body is the JSON written by an ArticleItem. It authenticates with requestId and
 * targets the "SaveArticle" path.
 */
package cz.cylelin.aevi.smartpos.pos.cloud.synchro.request;

import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;

import org.json.JSONObject;

public class SaveArticleRequest
        extends AeviCloudRequest
{
    private ArticleItem article;

    private String requestId;

    @Override
    protected JSONObject buildRequestBody()
            throws ItemJsonException
    {
        final JSONObject json = new JSONObject();
        // article must be non-null here. Any ItemJsonException from writeToJson propagates to the
        // caller.
        article.writeToJson(json);
        return json;
    }

    @Override
    protected String getSecurityToken()
    {
        return requestId;
    }

    @Override
    public String getPath()
    {
        return "SaveArticle";
    }
}
