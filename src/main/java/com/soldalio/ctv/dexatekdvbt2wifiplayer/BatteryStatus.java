/*
 * Holds a battery percentage and an on/off flag; a new instance starts at 0 and disabled, and the
 * percentage setter clamps its input.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public class BatteryStatus {
    private int percent;
    private boolean enabled;

    BatteryStatus() {
        this.percent = 0;
        this.enabled = false;
    }

    public int getPercent() {
        return this.percent;
    }

    /**
     * Out-of-range input is clamped, so -5 is stored as 0 and 150 as 100, and getPercent stays
     * within 0 to 100.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        if (this.percent < 0) {
            this.percent = 0;
        }
        if (this.percent > 100) {
            this.percent = 100;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
