/*
 * Names each analytics event the app reports, one static method per user action or lifecycle
 * moment, each passing a fixed event name and the caller's Context to LogEventUtils.sendEvent.
 * Most events carry no parameters; two attach a single key-value pair taken from the caller.
 */
package lab.prada.collage.consts;

import android.content.Context;

public class EventConsts {
    /**
     * The value is sent under the key "facing" as a one-pair parameter map, so Flurry and Firebase
     * both receive it as an event parameter.
     */
    public static void SwitchCamera(Context cxt, String val) {
        LogEventUtils.sendEvent(cxt, "Switch Camera", "facing", val);
    }

    /**
     * With only a name argument, Java picks the two-argument sendEvent over the varargs overload,
     * so the event is logged with no parameter map at all.
     */
    public static void TakePhoto(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Take Photo");
    }

    public static void ClickPhotoPicker(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Click photo picker");
    }

    public static void ClickEditNext(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Click Edit Next");
    }

    public static void ClickNext(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Click Next");
    }

    public static void ClickBack(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Click Back");
    }

    public static void ClickShare(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Click Share");
    }

    /**
     * The effect's value is attached under the key "name", the same one-pair map shape
     * SwitchCamera uses.
     */
    public static void SelectEffect(Context cxt, String val) {
        LogEventUtils.sendEvent(cxt, "Select effect", "name", val);
    }

    public static void ShareToInstagram(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Share to Instagram");
    }

    public static void ShareToOtherApps(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Share to Other Apps");
    }

    public static void ShareToFacebook(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Share to Facebook");
    }

    public static void SaveToLibrary(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Save to library");
    }

    public static void BecomeActive(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Become Active");
    }
    public static void BecomeLaunch(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Become Launch");
    }

    public static void BecomeLaunchFirstTime(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Become Launch First Time");
    }

    public static void AddPhotoFromLibrary(Context cxt) {
        LogEventUtils.sendEvent(cxt, "Add Photo From Library");
    }
}
