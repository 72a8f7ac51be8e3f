package cz.cylelin.aevi.smartpos.payment.card;

/**
 * The signature picture could not be written to a file.
 */
class CouldNotSaveSignature extends Exception {
}
