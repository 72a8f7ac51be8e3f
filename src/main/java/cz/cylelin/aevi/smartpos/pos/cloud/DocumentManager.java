package cz.cylelin.aevi.smartpos.pos.cloud;

import cz.cylelin.aevi.smartpos.model.receipt.DocumentHeader;
import cz.cylelin.aevi.smartpos.provider.DocumentHeaderProvider;

import java.math.BigInteger;

/**
 * This class is responsible for providing the next document number
 * and fin balance number, based on the headers stored in the local database.
 */
public class DocumentManager {

    private final DocumentHeaderProvider documentHeaderProvider;

    public DocumentManager(DocumentHeaderProvider documentHeaderProvider) {
        this.documentHeaderProvider = documentHeaderProvider;
    }

    /**
     * @return next valid document number
     * @throws DatabaseException
     */
    public BigInteger nextDocumentNumber() throws DatabaseException {
        // The provider returns a shared emptyHeader when no documents exist; null here means the
        // query itself failed.
        DocumentHeader documentHeader = documentHeaderProvider.getLastDocumentHeader();
        if (documentHeader == null) {
            // we should not be here. We expect at least an empty header
            throw new DatabaseException("An error occurred when querying for next document number");
        } else if (documentHeader == DocumentHeaderProvider.emptyHeader) {
            // Numbering starts at 1 when no documents exist; otherwise it is the last number plus
            // one, e.g. 41 becomes 42.
            return BigInteger.ONE;
        } else {
            return documentHeader.getDocumentNumber().add(BigInteger.ONE);
        }
    }

    /**
     * @return next valid fin balance number
     * @throws DatabaseException
     */
    public BigInteger nextFinBalanceNumber() throws DatabaseException {
        DocumentHeader documentHeader = documentHeaderProvider.getLastFinBalanceHeader();
        if (documentHeader == null) {
            // we should not be here. We expect at least an empty header
            throw new DatabaseException("An error occurred when querying for next fin balance number");
        } else if (documentHeader == DocumentHeaderProvider.emptyHeader) {
            return BigInteger.ONE;
        } else {
            // Same rule as for document numbers, applied to the last fin balance header.
            return documentHeader.getFinBalanceNumber().add(BigInteger.ONE);
        }
    }
}
