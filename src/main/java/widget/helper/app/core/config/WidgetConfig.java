package widget.helper.app.core.config;

import com.cytaria.all.accounting.util.MmkvUtil;

/**
 * The home-screen widget's settings: the percentage it shows now (MMKV "widgetCurrent", 0 before
 * the first draw) and the base value a fresh start and an "optimise" run come down to.
 */
public class WidgetConfig {
    /**
     * Created eagerly when the class loads; all callers share it.
     */
    private static final WidgetConfig INSTANCE = new WidgetConfig();

    /**
     * A fixed 30 that is never stored in MMKV.
     */
    private final int baseValue = 30;

    public static WidgetConfig getInstance() {
        return INSTANCE;
    }

    public int getCurrent() {
        // Read on every call, so it reflects the latest write.
        return MmkvUtil.getInt("widgetCurrent", 0);
    }

    public int getBaseValue() {
        return baseValue;
    }
}
