// Stand-in for the Bukkit plug-in API, which no registry serves: only what FishPeople calls.
package org.bukkit.util.config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file of top-level keys; a missing file loads as empty.
 */
public class Configuration
{
    private final File file;
    private final Map<String, Object> root = new LinkedHashMap<>();

    public Configuration(File file)
    {
        this.file = file;
    }

    public void load()
    {
        root.clear();
        if (!file.exists()) return;
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8))
        {
            Map<String, Object> values = new Yaml().load(reader);
            if (values != null) root.putAll(values);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    public void save()
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8))
        {
            new Yaml(options).dump(root, writer);
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    public void setProperty(String path, Object value)
    {
        // In this stub every key sits at the top level, and a dotted path is stored as one key.
        // Bukkit's Configuration follows dots into nested maps.
        root.put(path, value);
    }

    public boolean getBoolean(String path, boolean def)
    {
        Object value = root.get(path);
        return value instanceof Boolean ? (Boolean)value : def;
    }

    public String getString(String path, String def)
    {
        Object value = root.get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def)
    {
        Object value = root.get(path);
        return value instanceof Number ? ((Number)value).intValue() : def;
    }

    public double getDouble(String path, double def)
    {
        Object value = root.get(path);
        return value instanceof Number ? ((Number)value).doubleValue() : def;
    }
}
