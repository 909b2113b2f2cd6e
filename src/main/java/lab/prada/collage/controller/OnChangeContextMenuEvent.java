/*
 * Bus event carrying a scrap controller, whether its context menu should be enabled, and the
 * gesture behind the change.
 */
package lab.prada.collage.controller;

public class OnChangeContextMenuEvent {
    public final ScrapController controller;
    public final boolean enable;
    public final GestureType type;

    public OnChangeContextMenuEvent(ScrapController controller,
                                    boolean enable) {
        // Callers that pass no gesture get GestureType.Unknown.
        this(controller, enable, GestureType.Unknown);
    }

    public OnChangeContextMenuEvent(ScrapController controller,
                                    boolean enable, GestureType type) {
        this.controller = controller;
        this.enable = enable;
        this.type = type;
    }


    public enum GestureType {
        Tap,
        LongPress,
        DoubleTap,
        Unknown
    }
}
