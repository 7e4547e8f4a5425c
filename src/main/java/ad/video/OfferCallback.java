package ad.video;

/**
 * OfferFetchTask's listener type; VideoAdController is the one implementation.
 */
public interface OfferCallback {
}
