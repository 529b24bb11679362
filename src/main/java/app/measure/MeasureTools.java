package app.measure;

/**
 * Switch for the lifecycle measurements that LifecycleHooks logs. Off in this build.
 */
public final class MeasureTools {

    private MeasureTools() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
