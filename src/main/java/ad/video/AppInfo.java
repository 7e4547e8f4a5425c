package ad.video;

import java.io.Serializable;

/**
 * The advertised app; only the icon, name and description are shown.
 */
public final class AppInfo implements Serializable {
    public final String icon;
    public final String description;
    public final String name;

    public AppInfo(String packageName, String icon, String description, String name, double rate,
                   double storeRating, String installs, String size, String appType) {
        this.icon = icon;
        this.description = description;
        this.name = name;
    }
}
