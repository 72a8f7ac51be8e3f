/*
 * Keeps a static registry that links the cloud API's pieces: JSON object names to model classes,
 * model classes to the request that uploads them, request classes to the parser for their
 * response, and response classes to the model they yield. The four maps are filled in the static
 * initializer, and the private register methods are called nowhere else, so after class loading
 * they are only read. The lookups chain together: a model class gives its request class, and that
 * request class gives its parser class. Each getter throws IllegalArgumentException, naming the
 * missing key, instead of returning null.
 */
package cz.cylelin.aevi.smartpos.pos.cloud;

import cz.cylelin.aevi.smartpos.model.AllTimestamps;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleGroupItem;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.model.receipt.CancelDocument;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentItem;
import cz.cylelin.aevi.smartpos.model.receipt.DocumentPayment;
import cz.cylelin.aevi.smartpos.model.shop.ShopItem;
import cz.cylelin.aevi.smartpos.pos.cloud.model.CloudLogin;
import cz.cylelin.aevi.smartpos.pos.cloud.model.RequestOkResult;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.AeviCloudResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.SaveRequestParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.GetAllTimeStampsRequestParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.GetArticleGroupsResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.GetArticlesResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.GetMeasurementUnitResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.GetShopRequestParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.GetVatItemsResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.parser.LoginResponseParser;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.CancelDocumentRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetAllTimeStampsRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetArticleGroupsRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetArticlesRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetMeasurementUnitRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetShopRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.GetVatItemsRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.LoginRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.SaveArticleRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.SaveDocumentHeaderRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.SaveShopItemRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.request.SaveVatItemRequest;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.AllTimestampsResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetArticleGroupsResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetArticlesResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetMeasurementUnitResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetShopResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.GetVatItemsResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.LoginResponse;
import cz.cylelin.aevi.smartpos.pos.cloud.synchro.response.SaveOkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for performing entity configuration operations
 * for JSON parsing and cloud API configuration.
 */
public class AeviCloudConfiguration {

    /**
     * Keys are simple class names, so two models with the same simple name in different packages
     * would share one key, and the later registration would win.
     */
    private static final Map<String, Class<? extends ModelItem>> modelItemsByName = new HashMap<>();
    /**
     * Only five models have an upload request; ArticleGroupItem, MeasurementUnitItem, DocumentItem
     * and DocumentPayment are named but have none, so getRequestClass throws for them, while
     * CancelDocument has a request but no JSON name.
     */
    private static final Map<Class<? extends ModelItem>, Class<? extends AeviCloudRequest>> requestsByModel = new HashMap<>();
    /**
     * Seven login and fetch requests each have their own parser, and all five save and cancel
     * requests share SaveRequestParser.
     */
    private static final Map<Class<? extends AeviCloudRequest>, Class<? extends AeviCloudResponseParser>> parsersByRequest = new HashMap<>();
    /**
     * Each fetch response maps to the item type it carries; the save response maps to
     * RequestOkResult.
     */
    private static final Map<Class<? extends AeviCloudResponse>, Class<? extends ModelItem>> modelsByResponse = new HashMap<>();

    static {
        // Each step fills its own map, so their order does not matter; all of them finish during
        // class initialization, before any getter can run.
        registerModelItemNames();
        registerRequests();
        registerParsers();
        registerResponseModels();
    }

    /**
     * For example, VatItem gives SaveVatItemRequest, and ArticleGroupItem throws because it has no
     * request.
     */
    public static Class<? extends AeviCloudRequest> getRequestClass(Class<? extends ModelItem> modelItemClass) {
        Class<? extends AeviCloudRequest> requestClass = requestsByModel.get(modelItemClass);
        if (requestClass == null) {
            throw new IllegalArgumentException("No AeviCloudRequest for '" + modelItemClass + "' configured");
        }
        return requestClass;
    }

    /**
     * The match is exact and case-sensitive against the simple class name, for example
     * "ArticleItem".
     */
    public static Class<? extends ModelItem> getModelItemClass(String jsonObjectName) {
        Class<? extends ModelItem> modelItemClass = AeviCloudConfiguration.modelItemsByName.get(jsonObjectName);
        if (modelItemClass == null) {
            throw new IllegalArgumentException("No ModelItem for '" + jsonObjectName + "' configured");
        }
        return modelItemClass;
    }

    /**
     * For example, SaveVatItemRequest and CancelDocumentRequest both give SaveRequestParser.
     */
    public static Class<? extends AeviCloudResponseParser> getParserClass(Class<? extends AeviCloudRequest> requestClass) {
        Class<? extends AeviCloudResponseParser> parserClass = AeviCloudConfiguration.parsersByRequest.get(requestClass);
        if (parserClass == null) {
            throw new IllegalArgumentException("No AeviCloudResponseParser for '" + requestClass + "' configured");
        }
        return parserClass;
    }

    /**
     * For example, GetShopResponse gives ShopItem, and LoginResponse gives CloudLogin.
     */
    public static Class<? extends ModelItem> getModelItemClassForResponse(Class<? extends AeviCloudResponse> responseClass) {
        Class<? extends ModelItem> modelItemClass = AeviCloudConfiguration.modelsByResponse.get(responseClass);
        if (modelItemClass == null) {
            throw new IllegalArgumentException("No ModelItem for '" + responseClass + "' configured");
        }
        return modelItemClass;
    }

    private static void registerModelItemNames() {
        // These eight classes can be looked up by JSON name; any other name makes
        // getModelItemClass throw.
        registerModelItems(
            ArticleGroupItem.class,
            ArticleItem.class,
            MeasurementUnitItem.class,
            VatItem.class,
            DocumentHeader.class,
            DocumentItem.class,
            DocumentPayment.class,
            ShopItem.class
        );
    }

    private static void registerRequests() {
        AeviCloudConfiguration.requestsByModel.put(ArticleItem.class, SaveArticleRequest.class);
        AeviCloudConfiguration.requestsByModel.put(VatItem.class, SaveVatItemRequest.class);
        AeviCloudConfiguration.requestsByModel.put(ShopItem.class, SaveShopItemRequest.class);
        AeviCloudConfiguration.requestsByModel.put(DocumentHeader.class, SaveDocumentHeaderRequest.class);
        AeviCloudConfiguration.requestsByModel.put(CancelDocument.class, CancelDocumentRequest.class);
    }

    private static void registerParsers() {
        AeviCloudConfiguration.parsersByRequest.put(LoginRequest.class, LoginResponseParser.class);
        AeviCloudConfiguration.parsersByRequest.put(GetArticlesRequest.class, GetArticlesResponseParser.class);
        AeviCloudConfiguration.parsersByRequest.put(GetArticleGroupsRequest.class, GetArticleGroupsResponseParser.class);
        AeviCloudConfiguration.parsersByRequest.put(GetVatItemsRequest.class, GetVatItemsResponseParser.class);
        AeviCloudConfiguration.parsersByRequest.put(GetMeasurementUnitRequest.class, GetMeasurementUnitResponseParser.class);
        AeviCloudConfiguration.parsersByRequest.put(GetShopRequest.class, GetShopRequestParser.class);
        AeviCloudConfiguration.parsersByRequest.put(GetAllTimeStampsRequest.class, GetAllTimeStampsRequestParser.class);

        AeviCloudConfiguration.parsersByRequest.put(SaveShopItemRequest.class, SaveRequestParser.class);
        AeviCloudConfiguration.parsersByRequest.put(SaveArticleRequest.class, SaveRequestParser.class);
        AeviCloudConfiguration.parsersByRequest.put(SaveVatItemRequest.class, SaveRequestParser.class);
        AeviCloudConfiguration.parsersByRequest.put(SaveDocumentHeaderRequest.class, SaveRequestParser.class);
        AeviCloudConfiguration.parsersByRequest.put(CancelDocumentRequest.class, SaveRequestParser.class);
    }

    private static void registerModelItems(Class<? extends ModelItem>... modelItemClasses) {
        for (Class<? extends ModelItem> modelItemClass : modelItemClasses) {
            // The simple name, without the package, serves as the JSON object name.
            AeviCloudConfiguration.modelItemsByName.put(modelItemClass.getSimpleName(), modelItemClass);
        }
    }

    private static void registerResponseModels() {
        // Only these eight response types resolve; any other response class makes
        // getModelItemClassForResponse throw.
        AeviCloudConfiguration.modelsByResponse.put(AllTimestampsResponse.class, AllTimestamps.class);
        AeviCloudConfiguration.modelsByResponse.put(GetArticleGroupsResponse.class, ArticleGroupItem.class);
        AeviCloudConfiguration.modelsByResponse.put(GetArticlesResponse.class, ArticleItem.class);
        AeviCloudConfiguration.modelsByResponse.put(GetMeasurementUnitResponse.class, MeasurementUnitItem.class);
        AeviCloudConfiguration.modelsByResponse.put(GetShopResponse.class, ShopItem.class);
        AeviCloudConfiguration.modelsByResponse.put(GetVatItemsResponse.class, VatItem.class);
        AeviCloudConfiguration.modelsByResponse.put(LoginResponse.class, CloudLogin.class);
        AeviCloudConfiguration.modelsByResponse.put(SaveOkResponse.class, RequestOkResult.class);
    }
}
