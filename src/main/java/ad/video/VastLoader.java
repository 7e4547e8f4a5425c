/*
 * Turns an Offer's VAST content into a result delivered through AdCallback. loadVast parses
 * offer.vastContent with a completion callback that calls parseVast. parseVast runs VastProcessor
 * and reports success or a coded failure.
 */
package ad.video;

import android.content.Context;

public final class VastLoader {

    public static void loadVast(Context context, Offer offer, String requestId, AdCallback callback){

        try {
            if (offer == null) {
                // A missing offer is reported as no fill with code 1002, before any parsing.
                callback.onResult(false, null, "error:No fill, null response!", 1002);
                return;
            }

           VastDocument vastDocument = new VastDocument();
            vastDocument.parse(offer.vastContent, () -> parseVast(vastDocument, callback, context, offer, requestId));
        }catch (Exception e) {
            // An exception thrown while starting the parse is reported with its own message and
            // code 1006.
            callback.onResult(false, null, e.getMessage(), 1006);
        }

    }

    /**
     * Success reports code -1 with an empty message; a processor error reports the processor's
     * errorCode with its result, which holds the error URLs.
     */
    public static void parseVast(VastDocument vastDocument, AdCallback callback, Context context ,Offer offer, String requestId){
        // A null root means the XML produced no document, so processing is skipped.
        if (vastDocument.root == null) {
            callback.onResult(false, null, "Parse Vast xml error -1", 1006);
            return;
        }

        VastProcessor vastProcessor = new VastProcessor(context);
        try {
            vastProcessor.process(vastDocument, offer, requestId);
            if (vastProcessor.error != null) {
                callback.onResult(false, vastProcessor.result, "Parse Vast xml error -2", vastProcessor.errorCode);
            } else {
                callback.onResult(true, vastProcessor.result, "", -1);
            }
        }catch (Exception e){
            // Unlike the processor-error path, a thrown exception reports a null result and the
            // fixed code 1006.
            callback.onResult(false, null, "Parse Vast xml error -3", 1006);
        }
    }

}
