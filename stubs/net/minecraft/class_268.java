// Stand-in for Minecraft's Team (class_268).
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    public final Set<String> members = new LinkedHashSet<>();
    public class_2561 prefix = class_2561.method_43470("");

    public void method_1138(class_2561 prefix) {
        // Stores null; Minecraft substitutes empty text.
        this.prefix = prefix;
    }

    public Collection<String> method_1204() {
        return members;
    }
}
