package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the game's NBT compound. Missing keys read as empty, zero or false, as in the game. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** A single immutable value: boolean, int, float, double, string or UUID. */
    private record Value(Object value) implements Tag {
        @Override
        public int getId() {
            return value instanceof Boolean ? 1 : value instanceof Integer ? 3 : value instanceof Float ? 5
                    : value instanceof Double ? 6 : value instanceof String ? 8 : 11;
        }

        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String getAsString() {
            return String.valueOf(value);
        }
    }

    @Override
    public int getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        // Gives the map's toString form, not the game's SNBT text.
        return tags.toString();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** Any number (ids 1 to 6) is of type 99, as in the game. */
    public boolean contains(String key, int type) {
        int id = tags.containsKey(key) ? tags.get(key).getId() : 0;
        return id == type || type == TAG_ANY_NUMERIC && id >= 1 && id <= 6;
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void putString(String key, String value) {
        tags.put(key, new Value(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new Value(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new Value(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new Value(value));
    }

    public void putUUID(String key, UUID value) {
        tags.put(key, new Value(value));
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public String getString(String key) {
        return read(key, String.class, "");
    }

    public boolean getBoolean(String key) {
        return read(key, Boolean.class, false);
    }

    public int getInt(String key) {
        return read(key, Integer.class, 0);
    }

    public float getFloat(String key) {
        return read(key, Float.class, 0F);
    }

    public double getDouble(String key) {
        return read(key, Double.class, 0D);
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof Value value && value.value() instanceof UUID;
    }

    public UUID getUUID(String key) {
        // A missing or non-UUID key gives null here, whereas the game's getUUID throws.
        return read(key, UUID.class, null);
    }

    private <T> T read(String key, Class<T> type, T missing) {
        // Only an exact type matches, so getInt on a stored double gives 0, whereas the game
        // converts any number.
        return tags.get(key) instanceof Value value && type.isInstance(value.value()) ? type.cast(value.value()) : missing;
    }
}
