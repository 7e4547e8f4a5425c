/*
 * Serializable holder for an ad response: a session id plus raw lists of slots, slot groups and
 * errors, where each Slot pairs a creative with extra data and each SlotGroup holds items beside
 * one slot.
 */
package ad.video;

import java.io.Serializable;
import java.util.ArrayList;

public final class AdBundle implements Serializable {

    public static final class Slot implements Serializable {
        public SlotCreative creative;
        public SlotExtra extraData;
    }

    public static final class SlotGroup implements Serializable {
        public ArrayList items = new ArrayList();
        public Slot slot;
    }

    public String sessionId;
    /**
     * These lists are untyped and start empty, so readers cast each element to the type they
     * expect.
     */
    public ArrayList slots = new ArrayList();
    public ArrayList slotGroups = new ArrayList();
    public ArrayList errors = new ArrayList();
}
