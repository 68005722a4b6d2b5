/* Stand-in for Minecraft (not available here): World: its entities by id. */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    private final Map<Integer, class_1297> entities = new HashMap<>();

    public void addEntity(class_1297 entity) {
        entities.put(entity.id, entity);
    }

    public class_1297 getEntityById(int id) {
        return entities.get(id);
    }
}
