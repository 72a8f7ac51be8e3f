/*
 * Defines the article CSV columns, each with its header text, in the order headers and rows are
 * written, and maps header text back to a column.
 */
package cz.cylelin.aevi.smartpos.model.inventory;

import java.util.HashMap;
import java.util.Map;

public enum ArticleItemCSVModel
{
    NAME("name"),
    CURRENCY("currency"),
    PRICE("price"),
    IMAGE("image"),
    VAT("vat"),
    MEASUREMENT_UNIT("measurement unit"),
    FAVORITE("favorite"),
    ARTICLE_NUMBER("article_number"),
    EAN("ean"),
    ATTACHED_ARTICLE("attached_article"),
    UID("uid"),
    CREATED("created"),
    MODIFIED("modified");

    /**
     * Filled once when the enum loads; lookups are exact and case-sensitive.
     */
    private static final Map<String, ArticleItemCSVModel> NAMES_TO_ITEMS = new HashMap<>(ArticleItemCSVModel
            .values().length);
    static
    {
        for (ArticleItemCSVModel currColumn : ArticleItemCSVModel.values())
        {
            NAMES_TO_ITEMS.put(currColumn.getName(), currColumn);
        }
    }

    /**
     * Returns null for any text not listed, such as "Name" or "measurement_unit".
     */
    public static ArticleItemCSVModel columnOf(String headerColumnToKnown)
    {
        return NAMES_TO_ITEMS.get(headerColumnToKnown);
    }


    ArticleItemCSVModel(String name)
    {
        this.name = name;
    }

    private String name;

    public String getName()
    {
        return name;
    }

    /**
     * Header texts follow declaration order, so index 5 is "measurement unit".
     */
    public static String[] stringValues()
    {
        String[] result = new String[ArticleItemCSVModel.values().length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = ArticleItemCSVModel.values()[i].getName();
        }

        return result;
    }
}
