/*
 * A ReportCallback with no members of its own, used for ignored results.
 */
package ad.video;

public final class EmptyListener implements ReportCallback {
}
