// Stand-in for MidnightLib's config: init reads config/<modid>.json into the class's static @Entry
// fields, and writes the file with the current values when it is missing.
package eu.midnightdust.lib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class MidnightConfig {
    /**
     * Entry here has no elements, unlike MidnightLib's, whose Entry takes options such as min, max
     * and category.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Entry { }

    public static void init(String modid, Class<? extends MidnightConfig> config) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Path file = Path.of("config", modid + ".json");
        try {
            JsonObject values = Files.exists(file) ? gson.fromJson(Files.readString(file), JsonObject.class) : new JsonObject();
            for (Field field : config.getFields()) {
                if (field.isAnnotationPresent(Entry.class)) {
                    if (values.has(field.getName())) {
                        field.set(null, gson.fromJson(values.get(field.getName()), field.getType()));
                    } else {
                        values.add(field.getName(), gson.toJsonTree(field.get(null)));
                    }
                }
            }
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, gson.toJson(values));
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }
}
