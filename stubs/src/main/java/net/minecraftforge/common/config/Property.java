/** Stand-in for Forge 1.7.10: a plain host class so the mod's code can build and run. */
package net.minecraftforge.common.config;

public class Property {
    final char type;
    final String[] values;
    final String[] defaults;
    final boolean isList;
    final String comment;

    Property(char type, String[] values, String[] defaults, boolean isList, String comment) {
        this.type = type; this.values = values; this.defaults = defaults; this.isList = isList; this.comment = comment;
    }

    public boolean getBoolean() { return Boolean.parseBoolean(values[0]); }

    public int getInt() {
        try { return Integer.parseInt(values[0]); } catch (NumberFormatException e) { return Integer.parseInt(defaults[0]); }
    }

    public double getDouble() {
        try { return Double.parseDouble(values[0]); } catch (NumberFormatException e) { return Double.parseDouble(defaults[0]); }
    }

    public double[] getDoubleList() {
        double[] out = new double[values.length];
        try {
            for (int i = 0; i < values.length; i++) out[i] = Double.parseDouble(values[i]);
        } catch (NumberFormatException e) {
            out = new double[defaults.length];
            for (int i = 0; i < defaults.length; i++) out[i] = Double.parseDouble(defaults[i]);
        }
        return out;
    }
}
