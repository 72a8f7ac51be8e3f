/*
 * Mutable progress event of a delete task holding a percentage, which toString renders with a
 * percent sign, so 40 shows as percents=40%.
 */
package cz.cylelin.aevi.smartpos.bus;

/**
 * Progress of a delete task in percents. The task reuses one instance and updates the value.
 */
public class DeleteTaskProgress {

    public int percents;

    public DeleteTaskProgress(int percents) {
        this.percents = percents;
    }

    @Override
    public String toString() {
        return "DeleteTaskProgress{" +
                "percents=" + percents + "%" +
                '}';
    }
}
