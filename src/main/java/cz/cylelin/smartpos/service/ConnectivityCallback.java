package cz.cylelin.smartpos.service;

/**
 * Receives true when a host connection is available, false otherwise.
 */
interface ConnectivityCallback {
    void onResult(boolean result);
}
