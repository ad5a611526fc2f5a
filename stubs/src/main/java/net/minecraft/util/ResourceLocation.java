/** Stand-in for Minecraft 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraft.util;

public class ResourceLocation {
    private final String domain, path;

    public ResourceLocation(String domain, String path) { this.domain = domain.toLowerCase(); this.path = path; }

    public ResourceLocation(String location) {
        int i = location.indexOf(':');
        this.domain = i < 0 ? "minecraft" : location.substring(0, i).toLowerCase();
        this.path = i < 0 ? location : location.substring(i + 1);
    }

    @Override public String toString() { return domain + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation && toString().equals(o.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
