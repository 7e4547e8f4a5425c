package ad.video.sdk;

/**
 * What AdChoiceView binds; ChoiceHolder is the one implementation.
 */
public interface ChoiceCallback {
}
