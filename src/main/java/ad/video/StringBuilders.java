/*
 * Starts a StringBuilder holding the given text for chained appends.
 */
package ad.video;

public final class StringBuilders {
    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }

}
