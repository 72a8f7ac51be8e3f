package cz.cylelin.aevi.smartpos.provider;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.smartpos.util.LogUtils;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.List;

/**
 * Stores document headers. If the DAO cannot be created, dao stays null and every call then throws
 * NullPointerException.
 */
public class DocumentHeaderProvider implements Provider<DocumentHeader, String> {
    private static final String TAG = LogUtils.getTag(DocumentHeaderProvider.class);

    /**
     * Shared sentinel meaning "no header yet"; compare by identity and never modify or persist it.
     */
    public static final DocumentHeader emptyHeader = new DocumentHeader();

    Dao<DocumentHeader, String> dao;

    public DocumentHeaderProvider(final Context context) {
        try {
            dao = new DatabaseManager().getDatabaseHelper(context).getDocumentHeaderDao();
        } catch (SQLException e) {
            LogUtils.error(TAG, "Unable to create VatProvider instance", e);
        }
    }

    private String buildMaxNumberStatement(final String columnName) throws SQLException {
        final QueryBuilder<DocumentHeader, String> headerQueryBuilder = dao.queryBuilder();
        // The cast makes MAX compare numerically, so "10" ranks above "9", which text ordering
        // would not do.
        headerQueryBuilder.selectRaw("MAX( CAST(" + columnName + " AS INTEGER))");
        return headerQueryBuilder.prepareStatementString();
    }

    private BigInteger queryFirstBigInteger(final String queryString) throws SQLException {
        final GenericRawResults<String[]> maxHeaderQueryResults = dao.queryRaw(queryString);
        final String[] maxNumberResultArray = maxHeaderQueryResults.getFirstResult();
        // Returns null when there are no rows or MAX yields NULL on an empty table; a non-numeric
        // value throws NumberFormatException.
        return maxNumberResultArray == null ? null : maxNumberResultArray[0] == null ? null : new BigInteger(
                maxNumberResultArray[0]);
    }

    /**
     * Inserts header to the database.
     * @param header header to insert
     * @return number of rows affected, {@code 0} in case of failure
     */
    public int insertHeader(final DocumentHeader header) {
        int result = 0;
        try {
            result = dao.create(header);
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to create " + header, e);
        }

        return result;
    }

    /**
     * @param header header to change
     * @return number of rows changed
     */
    public int updateHeader(final DocumentHeader header) {
        int result = 0;
        try {
            result = dao.update(header);
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to update DocumentHeader " + header, e);
        }
        return result;
    }

    /**
     * @param header header to delete
     * @return number of rows deleted
     */
    public int deleteHeader(final DocumentHeader header) {
        int result = 0;
        try {
            result = dao.delete(header);
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to delete DocumentHeader " + header, e);
        }
        return result;
    }

    /**
     * @return {@link DocumentHeader} with highest document number value, {@link #emptyHeader} if there is no such
     * header, {@code null} if the query failed.
     */
    public DocumentHeader getLastDocumentHeader() {
        DocumentHeader result = null;
        try {
            // Three outcomes: the sentinel when no header has a number, null on a database error,
            // otherwise the matching header.
            final BigInteger maxNumber = queryFirstBigInteger(buildMaxNumberStatement("document_number"));
            if (maxNumber == null) {
                result = DocumentHeaderProvider.emptyHeader;
            } else {
                final List<DocumentHeader> maxList = dao.queryForEq("document_number",
                        maxNumber);
                // An empty result here means the stored text differs from the numeric form, for
                // example "007" versus 7, so the sentinel is returned.
                result = maxList.isEmpty() ? DocumentHeaderProvider.emptyHeader : maxList.get(0);
            }
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to get DocumentHeader with maximal number", e);
        }
        return result;
    }

    /**
     * @return {@link DocumentHeader} with highest fin balance number value, {@link #emptyHeader} if there is no such
     * header, {@code null} if the query failed.
     */
    public DocumentHeader getLastFinBalanceHeader() {
        DocumentHeader result = null;
        try {
            final BigInteger maxNumber =
                    queryFirstBigInteger(buildMaxNumberStatement("fin_balance_number"));
            if (maxNumber == null) {
                result = DocumentHeaderProvider.emptyHeader;
            } else {
                final List<DocumentHeader> maxList = dao.queryForEq("fin_balance_number",
                        maxNumber);
                result = maxList.isEmpty() ? DocumentHeaderProvider.emptyHeader : maxList.get(0);
            }
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to get DocumentHeader with maximal finance balance number", e);
        }
        return result;
    }

    /**
     * @param code code of the header to query
     * @return {@link DocumentHeader} for given code, {@code null} if no such header exists
     */
    public DocumentHeader getHeaderByCode(final String code) {
        DocumentHeader header = null;
        try {
            header = dao.queryForId(code);
        } catch (final SQLException e) {
            LogUtils.error(TAG, "Unable to query DocumentHeader for code=" + code, e);
        }
        return header;
    }

    @Override
    public int delete(final DocumentHeader object) {
        return deleteHeader(object);
    }

    @Override
    public int create(final DocumentHeader object) {
        return insertHeader(object);
    }
}
