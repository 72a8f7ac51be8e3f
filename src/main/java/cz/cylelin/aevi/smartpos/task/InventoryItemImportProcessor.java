/*
 * Turns rows of an inventory CSV into ArticleItem objects for ImportTask and decides which archive
 * entries get extracted. parseArticle walks the header, maps each name to an ArticleItemCSVModel
 * column and lets applyColumn set the matching field. Along the way it looks up attached articles,
 * VAT rates and measurement units through the three providers and copies referenced images to the
 * pictures directory. A bad value raises ParseException, which ImportTask records per row, and
 * validate then checks the finished item. Extracted images are scaled in postProcessFile, and
 * isInside keeps both extracted entries and referenced images within the import folder.
 */
package cz.cylelin.aevi.smartpos.task;

import cz.cylelin.aevi.smartpos.core.Constants;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItem;
import cz.cylelin.aevi.smartpos.model.inventory.ArticleItemCSVModel;
import cz.cylelin.aevi.smartpos.model.inventory.MeasurementUnitItem;
import cz.cylelin.aevi.smartpos.model.inventory.VatItem;
import cz.cylelin.aevi.smartpos.provider.InventoryProvider;
import cz.cylelin.aevi.smartpos.provider.MeasurementUnitProvider;
import cz.cylelin.aevi.smartpos.provider.VatProvider;
import cz.cylelin.aevi.smartpos.task.ImportTask.ItemProcessor;
import cz.cylelin.aevi.smartpos.task.ImportTask.ParseException;
import cz.cylelin.aevi.smartpos.util.BitmapCompressException;
import cz.cylelin.aevi.smartpos.util.MediaStoreUtils;
import cz.cylelin.aevi.smartpos.util.StorageUtils;
import cz.cylelin.aevi.smartpos.util.StringUtils;
import cz.cylelin.smartpos.CurrencyEnum;
import cz.cylelin.smartpos.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * Imports <code>ArticleItem</code> from the CSV file.
 */
public class InventoryItemImportProcessor implements ItemProcessor {

    private static final String logTag = LogUtils.getTag(InventoryItemImportProcessor.class);

    private final InventoryProvider inventoryProvider;
    private final VatProvider vatProvider;
    private final MeasurementUnitProvider measurementUnitProvider;

    public InventoryItemImportProcessor(InventoryProvider inventoryProvider, VatProvider vatProvider, MeasurementUnitProvider measurementUnitProvider) {
        this.inventoryProvider = inventoryProvider;
        this.vatProvider = vatProvider;
        this.measurementUnitProvider = measurementUnitProvider;
    }

    /**
     * Runs after all columns are applied, so a row whose header lacks a NAME or PRICE column fails
     * here even though applyName or applyPrice never ran.
     */
    private void validate(ArticleItem item) throws ParseException {
        if (item == null) {
            throw new ParseException("Imported article item cannot be null!");
        } else if (item.getName() == null) {
            throw new ParseException("Name of imported article item must be filled in!");
        } else if (item.getPrice() == null) {
            throw new ParseException("Price of imported article item must be filled in!");
        }
    }

    /**
     * Converts an IllegalArgumentException from setUid into a ParseException that carries the bad
     * value.
     */
    private void applyUid(ArticleItem item, String uid) throws ParseException {
        try {
            item.setUid(uid);
        } catch (IllegalArgumentException e) {
            throw new ParseException("Wrong UID value '" + uid + "'", e);
        }
    }

    private void applyColumn(File rootFolder, ArticleItem item, ArticleItemCSVModel column, String value) throws ParseException {
        // A null column from columnOf is skipped, leaving that value unused.
        if (item == null || column == null) {
            return;
        }
        switch (column) {
            case ARTICLE_NUMBER:
                applyArticleNumber(item, value);
                break;
            case EAN:
                applyEan(item, value);
                break;
            case NAME:
                applyName(item, value);
                break;
            case PRICE:
                applyPrice(item, value);
                break;
            case CURRENCY:
                applyCurrency(item, value);
                break;
            case MODIFIED:
                // The stored modified time is the import time; the CSV value is ignored.
                item.setTimestamp(System.currentTimeMillis());
                break;
            case FAVORITE:
                // Only the exact lower-case text true sets the flag; anything else, including
                // TRUE, clears it.
                item.setFavorite(value.equals("true"));
                break;
            case IMAGE:
                applyImage(rootFolder, item, value);
                break;
            case VAT:
                applyVat(item, value);
                break;
            case MEASUREMENT_UNIT:
                applyMeasurementUnit(item, value);
                break;
            case ATTACHED_ARTICLE:
                applyAttachedArticle(item, value);
                break;
            case CREATED:
                applyCreated(item, value);
                break;
            case UID:
                applyUid(item, value);
                break;
            default:
                break;
        }
    }

    private void applyImage(File rootFolder, ArticleItem item, String imageName) throws ParseException {
        /*
            Empty String is valid image path - none
         */
        if (!StringUtils.isEmpty(imageName)) {
            // The name is resolved against the import folder; a name such as ../a.png that points
            // outside is rejected below.
            String imagePath = rootFolder.getPath() + File.separator + imageName;
            File resourceImageFile = new File(imagePath);
            if (!isInside(rootFolder, resourceImageFile)) {
                throw new ParseException("Image '" + imageName + "' is not inside the import folder.");
            }
            // The copy keeps only the file's own name, so images with the same name in different
            // subfolders map to the same destination path.
            File destFile = new File(MediaStoreUtils.getPicturesDirectory(), resourceImageFile.getName());
            try {
                StorageUtils.copyFile(resourceImageFile, destFile);
                item.setImagePath(destFile.getPath());
            } catch (IOException e) {
                throw new ParseException("An error occurred when copying file '" + resourceImageFile + "' to '" + destFile + "'.");
            }
        }
    }

    private void applyEan(ArticleItem item, String ean) {
        /*
            Empty string is valid value of EAN
         */
        item.setEan(StringUtils.nullIfEmpty(ean));
    }

    private void applyArticleNumber(ArticleItem item, String articleNumber) {
        /*
            Empty string is valid value of article number
         */
        item.setAnr(StringUtils.nullIfEmpty(articleNumber));
    }

    /**
     * The value is read as a base-10 long, so an empty or non-numeric value is rejected.
     */
    private void applyCreated(ArticleItem item, String created) throws ParseException {
        Long time = null;
        try {
            time = Long.parseLong(created);
        } catch (NumberFormatException e) {
            throw new ParseException("Wrong format of created timestamp!");
        }
        item.setCreatedTimestamp(time);
    }

    private void applyPrice(ArticleItem item, String priceAsString) throws ParseException {
        BigDecimal price;
        try {
            price = new BigDecimal(priceAsString);
            // compareTo returns -1, 0 or 1, so any value not greater than zero, such as 0.00 or
            // -5, is rejected; this ParseException is not a NumberFormatException and passes
            // through the catch below unchanged.
            if (price.compareTo(BigDecimal.ZERO) != 1) {
                throw new ParseException("Price cannot be zero or negative!");
            } else if (price.compareTo(Constants.maxAmount) > 0) {
                throw new ParseException("Maximum price for article item is: " + Constants.maxAmount.toString()
                        + " , entered price: " + price.toString());
            }
        } catch (NumberFormatException e) {
            throw new ParseException("Cannot parse price value '" + priceAsString + "' to number");
        }
        item.setPrice(price);
    }

    private void applyCurrency(ArticleItem item, String currencyAsString) throws ParseException {
        try {
            // The text must equal the name of a CurrencyEnum constant exactly, case included; only
            // the original string is stored.
            CurrencyEnum.valueOf(currencyAsString);
        } catch (IllegalArgumentException e) {
            throw new ParseException("Wrong format of currency: " + currencyAsString);
        }
        item.setCurrency(currencyAsString);
    }

    private void applyName(ArticleItem item, String value) throws ParseException {
        if (StringUtils.isEmpty(value)) {
            throw new ParseException("Name of article cannot be empty!");
        }
        item.setName(value);
    }

    private void applyAttachedArticle(ArticleItem item, String rawValue) throws ParseException {
        /*
            Null or empty string means no attached article.
        */
        if (!StringUtils.isEmpty(rawValue)) {
            // The value is treated as the id of an article already in the inventory; nothing is
            // created here when it is missing.
            ArticleItem attachedItem = inventoryProvider.getItemById(rawValue);
            if (attachedItem == null) {
                throw new ParseException("No attached article was found for UID: " + rawValue
                        + ". Attached articles must be imported in order before the origin articles.");
            }
            item.setAttachedArticle(attachedItem);
        }

    }

    private void applyMeasurementUnit(ArticleItem item, String rawValue) throws ParseException {
        MeasurementUnitItem measurementUnitItem = null;

        /*
            Empty string value means PCS value
         */
        if (StringUtils.isEmpty(rawValue)) {
            item.setMeasurementUnit(MeasurementUnitItem.DEFAULT_PIECES_UNIT);
        } else {
            try {
                // A numeric value selects a unit by index, so 2 calls getUnitByIndex(2); a
                // non-numeric value falls to the text lookup in the catch.
                int index = Integer.parseInt(rawValue);
                measurementUnitItem = measurementUnitProvider.getUnitByIndex(index);
            } catch (NumberFormatException e) {
                /*
                    Not a number: try to find the unit item by its text name
                 */
                String textName = MeasurementUnitItem.csvValueToDbValue(rawValue);
                LogUtils.warn(logTag, "Value '" + rawValue + "' is not a number. Trying find text-based unit. Name '" + textName + "'");
                // An empty converted name skips the lookup and ends in the ParseException below.
                measurementUnitItem = StringUtils.isEmpty(textName) ? null : measurementUnitProvider.getUnitByText(textName);
            }

            if (measurementUnitItem == null) {
                throw new ParseException("No measurement item founded by value: " + rawValue);
            } else {
                item.setMeasurementUnit(measurementUnitItem);
            }
        }
    }

    private void applyVat(ArticleItem item, String rawVat) throws ParseException {
        VatItem vatItem = null;

        /*
            Empty string value means: NO VAT
         */
        if (StringUtils.isEmpty(rawVat)) {
            item.setVatItem(VatItem.NO_VAT_ITEM);
        } else {
            try {
                // The rate is parsed as a BigDecimal, for example 21 or 15.5, and matched against
                // the stored VAT items.
                vatItem = vatProvider.getByValue(new BigDecimal(rawVat));
            } catch (NumberFormatException e) {
                throw new ParseException(e.getMessage() + ". Unable to parse vat rate from value: " + rawVat);
            }

            if (vatItem == null) {
                throw new ParseException("No vat item found for value: " + rawVat);
            } else {
                item.setVatItem(vatItem);
            }
        }

    }

    @Override
    public File resolveFile(File outputDir, String fileName) {
        File file = fileName.contains(".csv") ? new File(outputDir, fileName) : new File(outputDir.getPath(), fileName);
        return isInside(outputDir, file) ? file : null;
    }

    private static boolean isInside(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Requiring the base plus a trailing separator stops /data/imp2/x from counting as
            // inside /data/imp and makes the base folder itself not count; canonical paths resolve
            // .. and symbolic links first, and any I/O failure counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Object parseItem(File parentDir, String[] header, String[] currLine) throws ParseException {
        return parseArticle(parentDir, header, currLine);
    }

    @Override
    public boolean hasHeader() {
        // Always true, so ImportTask hands the first CSV row to parseArticle as the header, which
        // lets the columns appear in any order.
        return true;
    }

    @Override
    public boolean isCsv(File outputFile) {
        // Matches .csv anywhere in the name, so items.csv.bak also counts.
        return outputFile.getName().contains(".csv");
    }

    public ArticleItem parseArticle(File rootFolder, String[] header, String[] currLine) throws ParseException {
        // A null return is not an error: ImportTask neither counts nor records such a row.
        if (currLine == null || header == null || header.length == 0) {
            return null;
        }

        ArticleItem item = new ArticleItem();
        for (int colIndex = 0; colIndex < header.length; ++colIndex) {
            String headerName = header[colIndex];
            ArticleItemCSVModel column = ArticleItemCSVModel.columnOf(headerName);
            // Values are matched to headers by position.
            String value = currLine[colIndex];

            applyColumn(rootFolder, item, column, value);
        }

        // Applied after the column loop, so these defaults replace whatever the row's columns set.
        if (currLine.length == 4) {
            /*
                Rows with only 4 columns have no measurement unit and no modification
                timestamp: use the "pieces" unit and the created timestamp
            */
            item.setMeasurementUnit(MeasurementUnitItem.DEFAULT_PIECES_UNIT);
            item.setTimestamp(item.getCreatedTimestamp());
        }

        validate(item);

        return item;
    }

    @Override
    public void postProcessFile(File outputFile) {
        // Non-image files pass through untouched; a failed scaling is only logged, and the
        // extracted file is still used.
        if (MediaStoreUtils.isImageFile(outputFile)) {
            try {
                MediaStoreUtils.scaleImageFile(outputFile);
            } catch (BitmapCompressException e) {
                LogUtils.warn(logTag, "An error occurred when scaling down " + outputFile + ". The bitmap will be " +
                        "bigger than needed. " + e.getMessage());
                // Ignore result. The image will just be at full resolution.
            } catch (IOException e) {
                LogUtils.errorMessage(logTag, "An error occurred when copying bitmap file. The bitmap will not be visible");
            }
        }
    }

    @Override
    public void onImportFileReady(File csvImportFile) {
        // no-op
    }
}
