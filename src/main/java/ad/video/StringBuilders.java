package ad.video;

public final class StringBuilders {
    /**
     * Starts a builder holding the given text; a null argument appends the four characters "null".
     */
    public static java.lang.StringBuilder builderOf(final java.lang.String ok) {
        return new StringBuilder().append(ok);
    }

}
