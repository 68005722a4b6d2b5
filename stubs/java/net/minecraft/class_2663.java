/* Stand-in for Minecraft (not available here): EntityStatusS2CPacket: an entity's id and a status. */
package net.minecraft;

public class class_2663 {
    private final int entityId;
    private final byte status;

    public class_2663(class_1297 entity, byte status) {
        this.entityId = entity.id;
        this.status = status;
    }

    public byte method_11470() {
        return status;
    }

    public class_1297 method_11469(class_1937 world) {
        return world.getEntityById(entityId);
    }
}
