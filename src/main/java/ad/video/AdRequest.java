/*
 * Holds the values an ad request is built from. The nested Builder is filled field by field and
 * passed to the constructor, which copies each value into a final field, and RequestBody reads
 * those fields into the JSON that the request posts.
 */
package ad.video;

public final class AdRequest {
    public static final class Builder {
        public String appId;
        public String channel;
        public String placementId;
        public int versionCode;
        public String versionName;
        public boolean debug;
        public int adType;
    }

    public final String appId;
    public final String channel;
    public final String placementId;
    public final int versionCode;
    public final String versionName;
    public final boolean debug;
    public final int adType;

    /**
     * Copies the builder's values as they are, with no checks, so any field left unset in the
     * builder stays null, zero or false here.
     */
    public AdRequest(Builder builder) {
        this.appId = builder.appId;
        this.channel = builder.channel;
        this.placementId = builder.placementId;
        this.versionCode = builder.versionCode;
        this.versionName = builder.versionName;
        this.debug = builder.debug;
        this.adType = builder.adType;
    }
}
