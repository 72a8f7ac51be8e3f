/*
 * Immutable progress event of an import task, so each update needs a new instance; toString shows
 * 75 as percents=75%.
 */
package cz.cylelin.aevi.smartpos.bus;

/**
 * Progress of an import task in percents.
 */
public class ImportTaskProgress {

    public final int percents;

    public ImportTaskProgress(int percents) {
        this.percents = percents;
    }

    @Override
    public String toString() {
        return "ImportTaskProgress{" +
                "percents=" + percents + "%" +
                '}';
    }
}
