/*
 * A second serializable type that declares no fields or methods.
 */
package ad.video;

import java.io.Serializable;

public final class SlotExtra implements Serializable {
}
