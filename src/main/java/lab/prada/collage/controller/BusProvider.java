package lab.prada.collage.controller;

import com.squareup.otto.Bus;

/**
 * Holds the one Otto bus of the app.
 */
public class BusProvider {
    /**
     * One instance for the process; new Bus() makes Otto require calls on the main thread.
     */
    private static final Bus BUS = new Bus();

    public static Bus getBus() {
        return BUS;
    }
}
