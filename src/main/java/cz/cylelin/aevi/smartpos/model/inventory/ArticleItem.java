/*
 * Holds one inventory article as an ORMLite row of the goods_items table and converts it between
 * database columns, Android parcels, cloud JSON objects and CSV rows. Reading from JSON or a
 * parcel looks up linked records through providers and the database helper, so those constructors
 * touch storage. The JSON side links an attached article by its article number, while the parcel
 * and CSV sides use its uid. Getters for group, VAT and unit substitute shared defaults when the
 * field is null, and writeToJson uses the group and VAT getters. setUid rejects anything but a
 * 36-character UUID; the JSON constructor, the public constructor and ORMLite (via useGetSet) go
 * through it.
 */
package cz.cylelin.aevi.smartpos.model.inventory;

import android.os.Parcel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.cylelin.aevi.smartpos.app.SmartPosApp;
import cz.cylelin.aevi.smartpos.helpers.CommonAttributePersistor;
import cz.cylelin.aevi.smartpos.model.DbColumnsBase;
import cz.cylelin.aevi.smartpos.pos.cloud.ItemJsonException;
import cz.cylelin.aevi.smartpos.pos.cloud.ModelItem;
import cz.cylelin.aevi.smartpos.provider.DatabaseHelper;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.MeasurementUnitProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ArticleItem.DbColumns.TABLE)
public class ArticleItem implements ModelItem, Comparable<ArticleItem>
{
    public static final String TAG = LogUtils.getTag(ArticleItem.class);

    /**
     * Primary key; useGetSet makes ORMLite load it through setUid, so a stored row with a
     * malformed uid throws there.
     */
    @DatabaseField(columnName = "uid", id = true, useGetSet = true)
    private String uid;

    @DatabaseField(columnName = DbColumns.ANR, index = true)
    private String anr;

    /**
     * Unique index: the database refuses a second row with the same EAN.
     */
    @DatabaseField(columnName = DbColumns.EAN, index = true, unique = true)
    private String ean;

    /**
     * Set through setArticleGroup(String) when read from JSON; foreignAutoRefresh loads the full
     * group row whenever the article is queried.
     */
    @DatabaseField(columnName = DbColumns.AG_CODE, foreign = true, foreignAutoRefresh = true, useGetSet = true)
    private ArticleGroupItem articleGroup;

    /**
     * Self-reference to another article; maxForeignAutoRefreshLevel limits ORMLite to eagerly
     * loading three links of a chain of attached articles.
     */
    @DatabaseField(columnName = DbColumns.ATTACHED_ARTICLE, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ArticleItem attachedArticle;

    /**
     * Holds the name column and backs both getName/setName and getText/setText.
     */
    @DatabaseField(columnName = DbColumns.NAME, index = true)
    private String text;

    @DatabaseField(columnName = DbColumns.PRICE)
    private BigDecimal price;

    @DatabaseField(columnName = DbColumns.SIZE)
    private String size;

    @DatabaseField(columnName = DbColumns.COLOUR)
    private String colour;

    @DatabaseField(columnName = DbColumns.VAT_INDEX, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private VatItem vatItem;

    @DatabaseField(columnName = DbColumns.MU_INDEX, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private MeasurementUnitItem measurementUnit;

    /**
     * Null means unset. Parcels carry null as -1, and the JSON constructor first sets the current
     * time, then replaces it with TST.
     */
    @DatabaseField(columnName = "timestamp")
    private Long timestamp;

    @DatabaseField(columnName = DbColumns.IMAGE_PATH)
    private String imagePath;

    @DatabaseField(columnName = DbColumns.CURRENCY)
    private String currency;

    @DatabaseField(columnName = DbColumns.FAVORITE)
    private boolean isFavorite;

    /**
     * Set by the public constructor and used by compareTo for ordering; it is not part of equals,
     * hashCode or JSON.
     */
    @DatabaseField(columnName = DbColumns.CREATED_TIME, index = true)
    private long createdTimestamp;

    /**
     * Stored as a serialized Java object; useGetSet routes ORMLite through getCommonAttributes and
     * setCommonAttributes, which both turn null into an empty map.
     */
    @DatabaseField(columnName = "common_attributes", dataType = DataType.SERIALIZABLE, useGetSet = true)
    private HashMap<String, String> commonAttributes;

    /**
     * Builds an article from a cloud JSON record. UID, AGCode, Text, RP, VATIndex, MUIndex and TST
     * are required, and a missing one raises JSONException, rewrapped as ItemJsonException. A
     * malformed UID throws IllegalArgumentException from setUid and an unparsable RP throws
     * NumberFormatException; the catch intercepts neither. createdTimestamp is not set here and
     * stays 0.
     */
    private ArticleItem(JSONObject object) throws ItemJsonException
    {
        timestamp = System.currentTimeMillis();
        try
        {
            setUid(object.getString("UID"));
            setAnr(object.isNull("ANR") ? null : object.getString("ANR"));
            setEan(object.isNull("EAN") ? null : object.getString("EAN"));
            // Finds the group by this code, or creates and saves a new one, so parsing can insert
            // a row.
            setArticleGroup(object.getString("AGCode"));

            // optString gives an empty string when the key is absent, and then no lookup happens;
            // the value is an article number, matched by getItemByAnr.
            String attachedArticleId = object.optString("AttachedArticle");
            if (!StringUtils.isEmpty(attachedArticleId))
            {
                setAttachedArticle(new InventoryProvider(SmartPosApp.getAppContext()).getItemByAnr(attachedArticleId));
            }

            setText(object.getString("Text"));
            String price = object.getString("RP");
            // BigDecimal keeps the scale of the text, so "12.50" has scale 2 and is not equal
            // under equals to "12.5".
            setPrice(new BigDecimal(price));
            setSize(object.isNull("Size") ? null : object.getString("Size"));
            setColour(object.isNull("Colour") ? null : object.getString("Colour"));
            int vatIndex = object.getInt("VATIndex");
            // The index selects a VAT row; if the provider returns null, getVatItem later falls
            // back to NO_VAT_ITEM.
            setVatItem(new VatProvider(SmartPosApp.getAppContext()).getByIndex(vatIndex));
            int muIndex = object.getInt("MUIndex");
            setMeasurementUnit(new MeasurementUnitProvider(SmartPosApp.getAppContext()).getUnitByIndex(muIndex));
            setTimestamp(object.getLong("TST"));

            // Attributes is optional; getCommonAttributes creates the map before it is filled.
            JSONArray commonAttributesJson = object.optJSONArray("Attributes");
            if (commonAttributesJson != null)
            {
                CommonAttributePersistor.readFromJson(getCommonAttributes(), commonAttributesJson);
            }
        }
        catch (JSONException e)
        {
            throw new ItemJsonException("Could not initialize new Article item from json object" + object, e);
        }
    }

    /**
     * Turns one CSV column into this article's cell text; a null column gives an empty string.
     * Name, currency, uid, article number and EAN cells are null when their field is null. A
     * column without a case, such as MODIFIED, falls to the default and gives an empty string.
     */
    private String getColumnValueForExport(ArticleItemCSVModel column)
    {
        String value = null;
        if (column == null)
        {
            value = "";
        }
        else
        {
            switch (column)
            {
                case NAME:
                    value = getName();
                    break;
                case CURRENCY:
                    value = getCurrency();
                    break;
                case PRICE:
                    value = StringUtils.toStringOrNull(getPrice(), true);
                    break;
                case IMAGE:
                    // Only the file name is exported, so a/b/cup.png becomes cup.png.
                    value = getImagePath() != null ? new File(getImagePath()).getName() : "";
                    break;
                case UID:
                    value = getUid();
                    break;
                case CREATED:
                    value = Long.toString(getCreatedTimestamp());
                    break;
                case FAVORITE:
                    value = isFavorite() ? "true" : "false";
                    break;
                case VAT:
                    // getVatItem never returns null, so an article without VAT exports the value
                    // of NO_VAT_ITEM.
                    value = getVatItem().getValue().toString();
                    break;
                case ARTICLE_NUMBER:
                    value = getAnr();
                    break;
                case MEASUREMENT_UNIT:
                    // getMeasurementUnit substitutes DEFAULT_PIECES_UNIT, so an article without a
                    // unit exports that unit's CSV name.
                    value = getMeasurementUnit() != null ? getMeasurementUnit().getCsvNameText() : null;
                    break;
                case EAN:
                    value = getEan();
                    break;
                case ATTACHED_ARTICLE:
                    // Exports the attached article's uid, whereas JSON sends its article number.
                    value = getAttachedArticle() != null ? getAttachedArticle().getUid() : null;
                    break;
                default:
                    value = "";
            }
        }
        return value;
    }

    /**
     * Header texts come in enum declaration order, the same order toCSVString fills cells, so
     * headers and cells line up.
     */
    public static String[] getCsvHeaders()
    {
        return ArticleItemCSVModel.stringValues();
    }

    /**
     * Looks the group up by primary key; on a miss, it creates one whose code is the given value
     * and saves it. On SQLException the error is only logged and the field keeps its previous
     * value, which is null in the JSON constructor.
     */
    private void setArticleGroup(String articleGroupUid)
    {
        try
        {
            Dao<ArticleGroupItem, String> articleGroupItemPersister = new DatabaseHelper(SmartPosApp.getAppContext()).getArticleGroupItemDao();
            ArticleGroupItem articleGroupItem = articleGroupItemPersister.queryForId(articleGroupUid);
            if (articleGroupItem == null)
            {
                articleGroupItem = new ArticleGroupItem();
                articleGroupItem.setCode(articleGroupUid);
                articleGroupItemPersister.create(articleGroupItem);
            }
            setArticleGroup(articleGroupItem);
        }
        catch (SQLException e)
        {
            LogUtils.error(TAG, "Cannot save ArticleGroupItem with code " + articleGroupUid, e);
        }
    }


    /**
     * Creates a new article with a random UUID, which always passes setUid, and stamps the
     * creation time; timestamp stays null.
     */
    public ArticleItem()
    {
        super();
        createdTimestamp = System.currentTimeMillis();
        setUid(UUID.randomUUID().toString());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change on one side must be
     * mirrored on the other. The uid is assigned directly, without setUid. The attached article
     * arrives as a uid and is fetched again through InventoryProvider, so reading a parcel queries
     * storage.
     */
    private ArticleItem(Parcel in)
    {
        super();
        uid = in.readString();
        anr = in.readString();
        ean = in.readString();
        articleGroup = in.readParcelable(ArticleGroupItem.class.getClassLoader());
        String attachedArticleUid = in.readString();
        // An empty string means no attached article.
        if (!StringUtils.isEmpty(attachedArticleUid))
        {
            attachedArticle = new InventoryProvider(SmartPosApp.getAppContext()).getItemById(attachedArticleUid);
        }
        text = in.readString();
        String priceString = in.readString();
        // An empty string means a null price.
        if (!StringUtils.isEmpty(priceString))
        {
            price = new BigDecimal(priceString);
        }
        size = in.readString();
        colour = in.readString();
        vatItem = in.readParcelable(VatItem.class.getClassLoader());
        measurementUnit = in.readParcelable(MeasurementUnitItem.class.getClassLoader());
        timestamp = in.readLong();
        // -1 is the marker for a null timestamp, so a real value of -1 comes back as null.
        if (timestamp.equals(-1L))
        {
            timestamp = null;
        }
        imagePath = in.readString();
        currency = in.readString();
        isFavorite = in.readByte() > 0;
        createdTimestamp = in.readLong();
        // This count and the entries after it come from CommonAttributePersistor.writeToParcel,
        // the writer's last step; for zero or fewer entries nothing more is read and the map is
        // set to empty.
        int commonAttributesCount = in.readInt();
        if (commonAttributesCount > 0)
        {
            CommonAttributePersistor.readFromParcel(getCommonAttributes(), in, commonAttributesCount);
        }
        else
        {
            commonAttributes = new HashMap<>();
        }
    }

    /**
     * Lets parcels and cloud JSON produce articles through the private constructors.
     */
    public static final ModelItem.Creator<ArticleItem> CREATOR = new ModelItem.Creator<ArticleItem>()
    {
        @Override
        public ArticleItem createFromParcel(Parcel in)
        {
            return new ArticleItem(in);
        }

        @Override
        public ArticleItem[] newArray(int size)
        {
            return new ArticleItem[size];
        }

        @Override
        public ArticleItem createFromJson(JSONObject json) throws ItemJsonException
        {
            return new ArticleItem(json);
        }
    };


    /**
     * Writes the fields the JSON constructor reads, under the same keys, so the article can be
     * read back. Nullable texts go out as JSONObject.NULL so that the reader's isNull checks turn
     * them back into null.
     */
    public void writeToJson(JSONObject jsonObject) throws ItemJsonException
    {
        try
        {
            jsonObject.put("UID", uid);
            jsonObject.put("ANR", anr == null ? JSONObject.NULL : anr);
            jsonObject.put("EAN", ean == null ? JSONObject.NULL : ean);
            // getArticleGroup replaces a null group with EMPTY_GROUP and stores it, so this call
            // can change the article.
            jsonObject.put("AGCode", getArticleGroup().getCode());
            if (attachedArticle != null)
            {
                // Sent as an article number, which the JSON constructor resolves with
                // getItemByAnr; org.json's put drops the key when the number is null.
                jsonObject.put("AttachedArticle", attachedArticle.getAnr());
            }
            jsonObject.put("Text", text);
            // The price is sent as its exact decimal value. The reader parses whatever
            // representation comes back.
            jsonObject.put("RP", price);
            jsonObject.put("Size", size == null ? JSONObject.NULL : size);
            jsonObject.put("Colour", colour == null ? JSONObject.NULL : colour);
            // Taken from the getter, so a missing VAT item is written as NO_VAT_ITEM's index.
            jsonObject.put("VATIndex", getVatItem().getIndex());
            // A missing unit is sent as index 0.
            jsonObject.put("MUIndex", measurementUnit == null ? 0 : measurementUnit.getIndex().intValue());
            // When timestamp is null, org.json's put removes the TST key instead of writing a null
            // value.
            jsonObject.put("TST", timestamp);
            if (getCommonAttributes() != null)
            {
                CommonAttributePersistor.writeToJson(getCommonAttributes(), jsonObject);
            }
        }
        catch (JSONException e)
        {
            throw new ItemJsonException("Could not write " + this + " to json object", e);
        }
    }

    /**
     * Compares every persisted field except isFavorite and createdTimestamp, and treats a null
     * attribute map and an empty one as equal. BigDecimal.equals also compares scale, so prices
     * 1.5 and 1.50 make two articles unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ArticleItem that = (ArticleItem) o;

        return !(anr != null ? !anr.equals(that.anr) : that.anr != null)
                && !(articleGroup != null ? !articleGroup.equals(that.articleGroup) : that.articleGroup != null)
                && !(attachedArticle != null ? !attachedArticle.equals(that.attachedArticle) : that.attachedArticle != null)
                && !(colour != null ? !colour.equals(that.colour) : that.colour != null)
                && !(currency != null ? !currency.equals(that.currency) : that.currency != null)
                && !(ean != null ? !ean.equals(that.ean) : that.ean != null)
                && !(imagePath != null ? !imagePath.equals(that.imagePath) : that.imagePath != null)
                && !(measurementUnit != null ? !measurementUnit.equals(that.measurementUnit) : that.measurementUnit != null)
                && !(price != null ? !price.equals(that.price) : that.price != null)
                && !(size != null ? !size.equals(that.size) : that.size != null)
                && !(text != null ? !text.equals(that.text) : that.text != null)
                && !(timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
                && !(uid != null ? !uid.equals(that.uid) : that.uid != null)
                && !(vatItem != null ? !vatItem.equals(that.vatItem) : that.vatItem != null)
                && !(commonAttributes != null && !commonAttributes.isEmpty()
                ? !commonAttributes.equals(that.commonAttributes)
                : that.commonAttributes != null && !that.commonAttributes.isEmpty());
    }

    /**
     * Hashes the same fields that equals compares, and hashes an empty attribute map as 0 like a
     * null one, so equal articles get equal hashes.
     */
    @Override
    public int hashCode()
    {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (anr != null ? anr.hashCode() : 0);
        result = 31 * result + (ean != null ? ean.hashCode() : 0);
        result = 31 * result + (articleGroup != null ? articleGroup.hashCode() : 0);
        result = 31 * result + (attachedArticle != null ? attachedArticle.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (colour != null ? colour.hashCode() : 0);
        result = 31 * result + (vatItem != null ? vatItem.hashCode() : 0);
        result = 31 * result + (measurementUnit != null ? measurementUnit.hashCode() : 0);
        result = 31 * result + (commonAttributes != null && !commonAttributes.isEmpty() ? commonAttributes.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
        return result;
    }

    /**
     * @return the anr
     */
    public String getAnr()
    {
        return anr;
    }

    /**
     * @return the articleGroup
     */
    public ArticleGroupItem getArticleGroup()
    {
        // Stores EMPTY_GROUP in the field on first use, so afterwards parcels, equals and hashCode
        // see the default group rather than null.
        if (articleGroup == null)
        {
            articleGroup = ArticleGroupItem.EMPTY_GROUP;
        }
        return articleGroup;
    }

    /**
     * @return the attachedArticle
     */
    public ArticleItem getAttachedArticle()
    {
        return attachedArticle;
    }

    /**
     * @return the colour
     */
    public String getColour()
    {
        return colour;
    }

    /**
     * @return the commonAttributes
     */
    public HashMap<String, String> getCommonAttributes()
    {
        // Creates the map on first access, so callers can always add to the result.
        if (commonAttributes == null)
        {
            commonAttributes = new HashMap<>();
        }
        return commonAttributes;
    }

    /**
     * @return the currency
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * @return the ean
     */
    public String getEan()
    {
        return ean;
    }

    /**
     * @return the imagePath
     */
    public String getImagePath()
    {
        return imagePath;
    }

    /**
     * @return the measurementUnit
     */
    public MeasurementUnitItem getMeasurementUnit()
    {
        // Returns the shared default without storing it, so the field stays null and writeToParcel
        // still writes null.
        return measurementUnit == null ? MeasurementUnitItem.DEFAULT_PIECES_UNIT : measurementUnit;
    }

    public String getName()
    {
        return text;
    }

    /**
     * @return the price
     */
    public BigDecimal getPrice()
    {
        return price;
    }

    /**
     * @return the size
     */
    public String getSize()
    {
        return size;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * @return the timestamp
     */
    public Long getTimestamp()
    {
        return timestamp;
    }

    /**
     * @return the uid
     */
    public String getUid()
    {
        return uid;
    }

    /**
     * @return the vatItem
     */
    public VatItem getVatItem()
    {
        // Returns NO_VAT_ITEM without storing it; the field itself stays null.
        return vatItem == null ? VatItem.NO_VAT_ITEM : vatItem;
    }

    /**
     * @param anr the anr to set
     */
    public void setAnr(String anr)
    {
        this.anr = anr;
    }

    /**
     * @param splashItem the articleGroup to set
     */
    public void setArticleGroup(ArticleGroupItem splashItem)
    {
        articleGroup = splashItem;
    }

    /**
     * @param attachedArticle the attachedArticle to set
     */
    public void setAttachedArticle(ArticleItem attachedArticle)
    {
        this.attachedArticle = attachedArticle;
    }

    /**
     * @param colour the colour to set
     */
    public void setColour(String colour)
    {
        this.colour = colour;
    }

    /**
     * @param commonAttributes the commonAttributes to set
     */
    public void setCommonAttributes(HashMap<String, String> commonAttributes)
    {
        this.commonAttributes = commonAttributes == null ? new HashMap<String, String>() : commonAttributes;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    /**
     * @param ean the ean to set
     */
    public void setEan(String ean)
    {
        this.ean = ean;
    }

    /**
     * @param imagePath the imagePath to set
     */
    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    /**
     * @param muIndex the measurementUnit to set
     */
    public void setMeasurementUnit(MeasurementUnitItem muIndex)
    {
        measurementUnit = muIndex;
    }

    public void setName(String text)
    {
        this.text = text;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(BigDecimal price)
    {
        this.price = price;
    }

    /**
     * @param size the size to set
     */
    public void setSize(String size)
    {
        this.size = size;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * @param uuid the uid to set
     */
    public void setUid(String uuid)
    {
        // A null uid is accepted as is. Any other value must have 36 characters, the length of a
        // hyphenated UUID, and UUID.fromString then throws IllegalArgumentException if that text
        // does not parse.
        if (uuid != null)
        {
            if (uuid.length() != 36)
            {
                throw new IllegalArgumentException("uid '" + uuid + "' is not valid length. Has " + uuid
                        .length() + " characters; must have 36");
            }
            //test validity of uuid
            UUID.fromString(uuid);
        }
        uid = uuid;
    }

    /**
     * @param unit the unit to set
     */
    public void setUnit(MeasurementUnitItem unit)
    {
        // Sets the same field as setMeasurementUnit.
        this.measurementUnit = unit;
    }

    /**
     * @param vatItem the vatItem to set
     */
    public void setVatItem(VatItem vatItem)
    {
        this.vatItem = vatItem;
    }

    @Override
    public String toString()
    {
        return "ArticleItem{" +
                ", uid='" + uid + '\'' +
                ", anr='" + anr + '\'' +
                ", ean='" + ean + '\'' +
                ", articleGroup=" + articleGroup +
                ", attachedArticle=" + attachedArticle +
                ", text='" + text + '\'' +
                ", price=" + price +
                ", size='" + size + '\'' +
                ", colour='" + colour + '\'' +
                ", vatItem=" + vatItem +
                ", measurementUnit=" + measurementUnit +
                ", currency='" + currency + '\'' +
                ", favorite='" + isFavorite + '\'' +
                ", timestamp=" + timestamp +
                ", commonAttributeHolder=" + commonAttributes +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order is a contract with the parcel constructor. Group, VAT item and unit are written
     * raw through their own Parcelable code, so a null VAT item or unit travels as null rather
     * than as its default. The attached article is written as its uid only, or as an empty string
     * when there is none.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uid);
        out.writeString(anr);
        out.writeString(ean);
        out.writeParcelable(articleGroup, flags);
        if (attachedArticle == null)
        {
            out.writeString("");
        }
        else
        {
            out.writeString(attachedArticle.getUid());
        }
        out.writeString(text);
        // Price travels as text, which keeps its scale; an empty string stands for null.
        out.writeString(price == null ? "" : price.toString());
        out.writeString(size);
        out.writeString(colour);
        out.writeParcelable(vatItem, flags);
        out.writeParcelable(measurementUnit, flags);
        // -1 encodes a null timestamp.
        out.writeLong(timestamp == null ? -1L : timestamp);
        out.writeString(imagePath);
        out.writeString(currency);
        out.writeByte((byte) (isFavorite ? 1 : 0));
        out.writeLong(createdTimestamp);
        CommonAttributePersistor.writeToParcel(getCommonAttributes(), out);
    }

    /**
     * @return the isFavorite
     */
    public boolean isFavorite()
    {
        return isFavorite;
    }

    /**
     * @param isFavorite the isFavorite to set
     */
    public void setFavorite(boolean isFavorite)
    {
        this.isFavorite = isFavorite;
    }

    @Override
    public int compareTo(ArticleItem another) //favorites first, then by creation time
    {
        // Favorites sort first: if only the other article is a favorite the difference is 1 and
        // this one sorts after it, and if only this one is, -1. Ties fall back to older creation
        // time first, so 1000 sorts before 2000.
        int favoriteDiff = (another.isFavorite() ? 1 : 0) - (isFavorite() ? 1 : 0);
        return favoriteDiff == 0 ? Long.compare(getCreatedTimestamp(), another.getCreatedTimestamp()) : favoriteDiff;
    }

    public long getCreatedTimestamp()
    {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp)
    {
        this.createdTimestamp = createdTimestamp;
    }

    /**
     * Column names used in the annotations above; the uid, timestamp and common_attributes columns
     * are named inline instead.
     */
    public static class DbColumns extends DbColumnsBase
    {
        public static final String TABLE = "goods_items";

        public static final String SIZE = "size";
        public static final String COLOUR = "colour";
        public static final String VAT_INDEX = "vat_id";
        public static final String MU_INDEX = "unit";
        public static final String AG_CODE = "ag_code_id";
        public static final String PRICE = "price";
        public static final String IMAGE_PATH = "imagePath";
        public static final String CURRENCY = "currency";
        public static final String ANR = "anr";
        public static final String EAN = "ean";
        public static final String ATTACHED_ARTICLE = "attached_article_id";
        public static final String NAME = "name";
        public static final String FAVORITE = "favorite";
        public static final String CREATED_TIME = "created_timestamp";
    }

    /**
     * Builds one CSV row with one cell per enum constant in declaration order, matching
     * getCsvHeaders; a cell can be null where its field is null.
     */
    public String[] toCSVString()
    {
        List<String> result = new ArrayList<>();
        for (ArticleItemCSVModel column : ArticleItemCSVModel.values())
        {
            result.add(getColumnValueForExport(column));
        }
        return result.toArray(new String[result.size()]);
    }
}
