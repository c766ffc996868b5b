// Stand-in for the DAO cache plugin: the writes of one request, in order.
package com.garnedor.hussar.support.security.plugin.dao.cache.defer;

import java.util.ArrayList;
import java.util.List;

public class SecurityDaoDeferredQueue {

    private final List<SecurityDaoDeferredCommand> commands = new ArrayList<>();

    public void add(SecurityDaoDeferredCommand command) {
        commands.add(command);
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    /**
     * Takes every command out of the queue.
     */
    public List<SecurityDaoDeferredCommand> drain() {
        List<SecurityDaoDeferredCommand> drained = new ArrayList<>(commands);
        commands.clear();
        return drained;
    }
}
