/*
 * A serializable type that declares no fields or methods.
 */
package ad.video;

import java.io.Serializable;

public final class SlotCreative implements Serializable {
}
