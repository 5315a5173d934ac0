// Stand-in for Minecraft's PersistentStateManager (class_26).
package net.minecraft;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private final Path directory;
    private final Map<class_10741<?>, class_18> states = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    /** The same instance for a type all run long: read from its file on first use when there is one, else new. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        return (T) states.computeIfAbsent(type, key -> {
            Path file = file(type);
            if (!Files.exists(file)) return type.constructor().get();
            try {
                return type.codec().decoder.apply(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes each state marked dirty through its type's codec. */
    @SuppressWarnings("unchecked")
    public void save() throws IOException {
        for (Map.Entry<class_10741<?>, class_18> entry : states.entrySet()) {
            if (!entry.getValue().dirty) continue;
            class_10741<class_18> type = (class_10741<class_18>) entry.getKey();
            Files.createDirectories(directory);
            Files.writeString(file(type), new GsonBuilder().setPrettyPrinting().create().toJson(type.codec().encoder.apply(entry.getValue())));
            entry.getValue().dirty = false;
        }
    }

    private Path file(class_10741<?> type) {
        return directory.resolve(type.id() + ".json");
    }
}
