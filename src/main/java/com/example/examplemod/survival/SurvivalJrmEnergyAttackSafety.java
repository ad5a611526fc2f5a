/*
 * Checks a formula string held in a static field of the JRMCore config class, which is found by
 * reflection, and evaluates that formula for projectile entities. ensureSafePowerFormula runs at
 * each server tick start and before every power readout. It resolves the config fields once and
 * accepts a formula that passes a trial evaluation with sample values. It caches the accepted
 * string, so an unchanged formula skips the check. safeGetPower reads damage, speed and density
 * through getters or fields found on the first projectile class it sees, and evaluates the live
 * formula with a small left-to-right evaluator. If that fails it tries the default string, then
 * the same formula computed directly.
 */
package com.example.examplemod.survival;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.entity.Entity;

/**
 * Keeps JRMCore's live {@code KiAttackPowerFormula} parseable and computes energy attack power
 * without throwing.
 *
 * <p>When the live formula cannot be parsed, both the live and the {@code c}-prefixed config field
 * are reset to {@link #DEFAULT_KI_ATTACK_POWER_FORMULA}. Power readouts replace non-positive
 * damage/speed/density values with 1 before evaluating the formula with saturating arithmetic.
 */
public final class SurvivalJrmEnergyAttackSafety {
    /** Fallback formula written back when the live one cannot be parsed. */
    public static final String DEFAULT_KI_ATTACK_POWER_FORMULA =
            "(Damage/2)+(Speed*2)+(Density*10)+(1)";

    /**
     * The class is looked up by name with Class.forName. If it is absent, ensureFields records the
     * failure once and never retries.
     */
    private static final String CONFIG_CLASS = "JinRyuu.JRMCore.JRMCoreConfig";
    private static final String LIVE_FIELD = "KiAttackPowerFormula";
    private static final String CONFIG_FIELD = "cKiAttackPowerFormula";

    /**
     * Written only by ensureFields, under the class lock. Being volatile, a thread that reads true
     * also sees the two Field values stored before it.
     */
    private static volatile boolean fieldsScanned;
    private static volatile Field liveFormulaField;
    private static volatile Field cachedFormulaField;
    /**
     * Holds the last string that passed isParserSafe or was written back. An exact match lets
     * ensureSafePowerFormula return without reparsing, which keeps the per-tick call cheap.
     */
    private static volatile String lastKnownSafeFormula;

    /**
     * These members are resolved once, from the class of the first projectile given to
     * safeGetPower, and later projectiles reuse them. Reading through a member of another class
     * throws, which read and invoke turn into null, so the value falls back to 1.
     */
    private static volatile boolean energyMembersScanned;
    private static volatile Field energyDamageField;
    private static volatile Field energySpeedField;
    private static volatile Field energyDensityField;
    private static volatile Method energyGetDamage;
    private static volatile Method energyGetSpeed;
    private static volatile Method energyGetDensity;

    /**
     * Set by both repair paths and never cleared; exposed through hasRepairedFormula.
     */
    private static boolean repairedAtLeastOnce;
    /**
     * Counts the safeGetPower calls in which at least one write-back succeeded, not the number of
     * values written.
     */
    private static int repairedProjectileValues;

    private SurvivalJrmEnergyAttackSafety() {
    }

    /**
     * Each call after the first normally ends at the lastKnownSafeFormula equality check.
     */
    public static void onServerTickStart() {
        ensureSafePowerFormula();
    }

    /**
     * Replaces an unparseable live formula with the known-good default, also writing the default
     * into {@code cKiAttackPowerFormula} when that field exists.
     *
     * @return false only when the JRMCore config fields are unavailable or access fails
     */
    public static boolean ensureSafePowerFormula() {
        try {
            if (!ensureFields()) {
                return false;
            }
            // The field is static, so it is read with a null target. A null value stays null, and
            // isParserSafe rejects null, which sends it to the reset below.
            String current = stringValue(liveFormulaField.get(null));
            if (current != null && current.equals(lastKnownSafeFormula)) {
                return true;
            }
            if (isParserSafe(current)) {
                lastKnownSafeFormula = current;
                return true;
            }
            // The live field is written first. The write to the c-prefixed field is best-effort in
            // its own try, so a failure there neither undoes the live write nor changes the
            // result.
            liveFormulaField.set(null, DEFAULT_KI_ATTACK_POWER_FORMULA);
            if (cachedFormulaField != null) {
                try {
                    cachedFormulaField.set(null, DEFAULT_KI_ATTACK_POWER_FORMULA);
                } catch (Throwable ignored) {
                }
            }
            repairedAtLeastOnce = true;
            lastKnownSafeFormula = DEFAULT_KI_ATTACK_POWER_FORMULA;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Computes a projectile's attack power from the live formula. Non-positive damage, speed or
     * density values are first replaced with 1 (also on the projectile where possible), so the
     * formula never sees zero/negative values.
     */
    public static long safeGetPower(Entity proj) {
        if (proj == null) {
            return 1L;
        }
        try {
            // The repair runs before the formula is read, so currentFormula below normally returns
            // a string that already passed isParserSafe.
            ensureSafePowerFormula();
            ensureEnergyMembers(proj.getClass());
            long damage = readDamage(proj);
            long speed = readSpeed(proj);
            long density = readDensity(proj);

            // Example: damage 0, speed 3 and density -1 are computed as 1, 3 and 1. A 1 is written
            // back to the damage and density fields where possible, and the counter rises by one
            // for the whole call.
            boolean repaired = false;
            if (damage <= 0) {
                damage = 1L;
                // Damage is written as a double and speed and density as a byte. Field.set fails
                // unless the field's type can take that value by widening; then writeNumberField
                // returns false and only the local value is changed.
                repaired |= writeNumberField(energyDamageField, proj, 1.0D);
            }
            if (speed <= 0) {
                speed = 1L;
                repaired |= writeNumberField(energySpeedField, proj, (byte) 1);
            }
            if (density <= 0) {
                density = 1L;
                repaired |= writeNumberField(energyDensityField, proj, (byte) 1);
            }
            if (repaired) {
                repairedProjectileValues++;
            }

            String formula = currentFormula();
            Long evaluated = evaluateFormula(formula, damage, speed, density);
            // A formula that passed the trial can still fail with the real values, for example a
            // term that divides by zero only for them. The default is then written back and
            // evaluated instead.
            if (evaluated == null) {
                forceDefaultFormula();
                evaluated = evaluateFormula(DEFAULT_KI_ATTACK_POWER_FORMULA, damage, speed, density);
            }
            // Last resort: the default formula computed directly. Damage 100, speed 2 and density
            // 3 give 50 + 4 + 30 + 1 = 85, and the saturating helpers clamp huge inputs instead of
            // wrapping them.
            if (evaluated == null) {
                return saturatingAdd(
                        saturatingAdd(damage / 2L, saturatingMultiply(speed, 2L)),
                        saturatingAdd(saturatingMultiply(density, 10L), 1L));
            }
            return evaluated;
        } catch (Throwable ignored) {
            return 1L;
        }
    }

    public static int getRepairedProjectileValueCount() {
        return repairedProjectileValues;
    }

    /**
     * If the config fields are unavailable or cannot be read, the default string is evaluated
     * instead.
     */
    private static String currentFormula() {
        try {
            if (!ensureFields()) {
                return DEFAULT_KI_ATTACK_POWER_FORMULA;
            }
            return stringValue(liveFormulaField.get(null));
        } catch (Throwable ignored) {
            return DEFAULT_KI_ATTACK_POWER_FORMULA;
        }
    }

    /**
     * Runs the same write sequence as the repair branch of ensureSafePowerFormula, but without the
     * parse check. Failures are swallowed because the caller evaluates the default string directly
     * anyway.
     */
    private static void forceDefaultFormula() {
        try {
            if (!ensureFields()) {
                return;
            }
            liveFormulaField.set(null, DEFAULT_KI_ATTACK_POWER_FORMULA);
            if (cachedFormulaField != null) {
                try {
                    cachedFormulaField.set(null, DEFAULT_KI_ATTACK_POWER_FORMULA);
                } catch (Throwable ignored) {
                }
            }
            repairedAtLeastOnce = true;
            lastKnownSafeFormula = DEFAULT_KI_ATTACK_POWER_FORMULA;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses double-checked locking on the volatile flag. A null class returns without marking the
     * scan done, so a later call with a real class still scans.
     */
    private static void ensureEnergyMembers(Class<?> projClass) {
        if (energyMembersScanned || projClass == null) {
            return;
        }
        synchronized (SurvivalJrmEnergyAttackSafety.class) {
            if (energyMembersScanned) {
                return;
            }
            energyDamageField = findField(projClass, "damage");
            energySpeedField = findField(projClass, "speed");
            energyDensityField = findField(projClass, "density");
            energyGetDamage = findNoArg(projClass, "getDamage");
            // Getters are tried before the matching fields in the read methods below.
            energyGetSpeed = findNoArg(projClass, "getSpe");
            energyGetDensity = findNoArg(projClass, "getDen");
            energyMembersScanned = true;
        }
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared match,
     * made accessible. Unlike getField, this also finds private inherited fields. Returns null
     * when no class in the chain declares the name.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> cursor = type;
        while (cursor != null) {
            try {
                Field field = cursor.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        return null;
    }

    private static Method findNoArg(Class<?> type, String name) {
        Class<?> cursor = type;
        while (cursor != null) {
            try {
                Method method = cursor.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        return null;
    }

    /**
     * The getter result wins. A missing or failing getter, or one that returns a non-Number, falls
     * back to the field, and with neither available the value is 1.
     */
    private static long readDamage(Entity proj) {
        Object value = invoke(energyGetDamage, proj);
        if (value instanceof Number) {
            return positiveLong((Number) value);
        }
        value = read(energyDamageField, proj);
        return value instanceof Number ? positiveLong((Number) value) : 1L;
    }

    /** A positive damage below 1 counts as 1, so it is not taken for a non-positive one and overwritten. */
    private static long positiveLong(Number value) {
        long whole = value.longValue();
        // Examples: 0.4 has longValue 0 and a positive double, so it becomes 1. 2.9 becomes 2.
        // -0.4 becomes 0, which the caller then replaces.
        return whole == 0L && value.doubleValue() > 0.0D ? 1L : whole;
    }

    /**
     * Unlike damage, this truncates directly, so a speed of 0.5 reads as 0 and is replaced with 1
     * and written back.
     */
    private static long readSpeed(Entity proj) {
        Object value = invoke(energyGetSpeed, proj);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        value = read(energySpeedField, proj);
        return value instanceof Number ? ((Number) value).longValue() : 1L;
    }

    private static long readDensity(Entity proj) {
        Object value = invoke(energyGetDensity, proj);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        value = read(energyDensityField, proj);
        return value instanceof Number ? ((Number) value).longValue() : 1L;
    }

    private static Object invoke(Method method, Object target) {
        if (method == null || target == null) {
            return null;
        }
        try {
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object read(Field field, Object target) {
        if (field == null || target == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns whether the write happened, so safeGetPower counts only successful write-backs.
     */
    private static boolean writeNumberField(Field field, Object target, Object value) {
        if (field == null || target == null || value == null) {
            return false;
        }
        try {
            field.set(target, value);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Every "(" is dropped and the text is split at each ")", so the formula is a left-to-right
     * chain of terms with no precedence between terms. Example: the default with 100, 2 and 3
     * normalizes to "100/2)+2*2)+3*10)+1)", giving 50, then 54, 84 and 85.
     */
    private static Long evaluateFormula(String formula, long damage, long speed, long density) {
        if (formula == null || formula.trim().length() == 0) {
            return null;
        }
        try {
            String normal = formula
                    .toLowerCase(Locale.ROOT)
                    .replace(" ", "")
                    .replace("\t", "")
                    .replace("\r", "")
                    .replace("\n", "")
                    .replace("(", "")
                    .replace("damage", String.valueOf(damage))
                    .replace("speed", String.valueOf(speed))
                    .replace("density", String.valueOf(density));
            // String.split drops trailing empty strings, so the final ")" adds no empty term.
            String[] terms = normal.split("\\)");
            if (terms == null || terms.length == 0) {
                return null;
            }
            long result = 0L;
            boolean first = true;
            for (int i = 0; i < terms.length; i++) {
                String raw = terms[i];
                // Empty terms come from adjacent ")" characters and are skipped rather than
                // rejected.
                if (raw == null || raw.length() == 0) {
                    continue;
                }
                char operator = '+';
                String body = raw;
                // Every term after the first must begin with its joining operator; "+2*2" gives
                // '+' and body "2*2".
                if (i > 0) {
                    operator = raw.charAt(0);
                    if (!isOperator(operator)) {
                        return null;
                    }
                    body = raw.substring(1);
                }
                if (body.length() == 0) {
                    return null;
                }
                Long value = evaluateTerm(body);
                if (value == null) {
                    return null;
                }
                // The first non-empty term seeds the result and any operator it carries is
                // discarded, since there is no left operand.
                if (first) {
                    result = value.longValue();
                    first = false;
                    continue;
                }
                if ((operator == '/' || operator == '%') && value.longValue() == 0L) {
                    return null;
                }
                result = safeApply(operator, result, value.longValue());
            }
            // If first is still true, every term was empty.
            return first ? null : Long.valueOf(result);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Handles at most one operator. The search starts at index 1 so a leading minus is a sign:
     * "-5" is -5 and "10-3" is 7. "2*3+1" fails because "3+1" is not a number.
     */
    private static Long evaluateTerm(String term) {
        if (term == null || term.length() == 0) {
            return null;
        }
        int operatorIndex = -1;
        char operator = 0;
        for (int i = 1; i < term.length(); i++) {
            char ch = term.charAt(i);
            if (isOperator(ch)) {
                operatorIndex = i;
                operator = ch;
                break;
            }
        }
        try {
            if (operatorIndex < 0) {
                return Long.parseLong(term);
            }
            String leftRaw = term.substring(0, operatorIndex);
            String rightRaw = term.substring(operatorIndex + 1);
            if (leftRaw.length() == 0 || rightRaw.length() == 0) {
                return null;
            }
            long left = Long.parseLong(leftRaw);
            long right = Long.parseLong(rightRaw);
            if ((operator == '/' || operator == '%') && right == 0L) {
                return null;
            }
            return Long.valueOf(safeApply(operator, left, right));
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static long safeApply(char operator, long left, long right) {
        if (operator == '+') {
            return saturatingAdd(left, right);
        }
        if (operator == '-') {
            // Negating Long.MIN_VALUE wraps back to itself, so MAX_VALUE is used instead and the
            // sum clamps rather than wraps.
            return saturatingAdd(left, right == Long.MIN_VALUE ? Long.MAX_VALUE : -right);
        }
        if (operator == '*') {
            return saturatingMultiply(left, right);
        }
        if (operator == '/') {
            return right == 0L ? 0L : left / right;
        }
        if (operator == '%') {
            return right == 0L ? 0L : left % right;
        }
        return right;
    }

    private static long saturatingAdd(long a, long b) {
        long r = a + b;
        // An overflow occurred only when a and b share a sign that r lacks; both XORs then carry
        // the sign bit. For example, MAX_VALUE + 1 wraps to MIN_VALUE and is clamped to MAX_VALUE.
        if (((a ^ r) & (b ^ r)) < 0L) {
            return a < 0L ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return r;
    }

    private static long saturatingMultiply(long a, long b) {
        if (a == 0L || b == 0L) {
            return 0L;
        }
        // MIN_VALUE * -1 wraps to MIN_VALUE, and MIN_VALUE / -1 is also MIN_VALUE, so the division
        // check below would miss this overflow.
        if (a == Long.MIN_VALUE && b == -1L) {
            return Long.MAX_VALUE;
        }
        if (b == Long.MIN_VALUE && a == -1L) {
            return Long.MAX_VALUE;
        }
        long r = a * b;
        // If dividing the product by b does not give back a, the product wrapped. The sign of a ^
        // b gives the sign of the true product, which picks the bound to clamp to.
        if (r / b != a) {
            return (a ^ b) < 0L ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return r;
    }

    /**
     * getField finds only public fields. The outcome, success or failure, is recorded once, so a
     * missing config class is never looked up again.
     */
    private static boolean ensureFields() {
        if (fieldsScanned) {
            return liveFormulaField != null;
        }
        synchronized (SurvivalJrmEnergyAttackSafety.class) {
            if (fieldsScanned) {
                return liveFormulaField != null;
            }
            try {
                Class<?> config = Class.forName(CONFIG_CLASS);
                liveFormulaField = config.getField(LIVE_FIELD);
                try {
                    cachedFormulaField = config.getField(CONFIG_FIELD);
                } catch (Throwable ignored) {
                    cachedFormulaField = null;
                }
            } catch (Throwable ignored) {
                liveFormulaField = null;
                cachedFormulaField = null;
            }
            fieldsScanned = true;
            return liveFormulaField != null;
        }
    }

    public static boolean hasRepairedFormula() {
        return repairedAtLeastOnce;
    }

    /**
     * Trial-evaluates with the fixed samples damage 100, speed 2 and density 3, under stricter
     * rules than evaluateFormula. An empty first term is rejected, and each later term needs an
     * operator plus at least one character. A body must split at its operator into exactly two
     * numbers, so "2*3*4" is rejected. Only zero divisors are checked; overflow is not.
     */
    static boolean isParserSafe(String formula) {
        if (formula == null || formula.trim().length() == 0) {
            return false;
        }
        String normal = formula
                .toLowerCase(Locale.ROOT)
                .replace(" ", "")
                .replace("\t", "")
                .replace("\r", "")
                .replace("\n", "")
                .replace("(", "")
                .replace("damage", "100")
                .replace("speed", "2")
                .replace("density", "3");
        String[] terms = normal.split("\\)");
        if (terms == null || terms.length == 0) {
            return false;
        }
        long result = 0L;
        for (int i = 0; i < terms.length; i++) {
            String raw = terms[i];
            if (raw == null) {
                return false;
            }
            String body;
            if (i == 0) {
                body = raw;
            } else {
                if (raw.length() < 2) {
                    return false;
                }
                char operator = raw.charAt(0);
                if (!isOperator(operator)) {
                    return false;
                }
                body = raw.substring(1);
            }
            if (body.length() == 0) {
                return false;
            }
            long value;
            // The operator is chosen by fixed priority (+, -, *, /, %), not by position. "-5"
            // therefore splits into "" and "5" and is rejected here.
            char contained = containedOperator(body);
            try {
                if (contained == 0) {
                    value = Long.parseLong(body);
                } else {
                    String[] pieces = body.split(Pattern.quote(String.valueOf(contained)));
                    if (pieces.length != 2 || pieces[0].length() == 0 || pieces[1].length() == 0) {
                        return false;
                    }
                    long a = Long.parseLong(pieces[0]);
                    long b = Long.parseLong(pieces[1]);
                    if ((contained == '/' || contained == '%') && b == 0L) {
                        return false;
                    }
                    value = apply(contained, a, b);
                }
            } catch (Throwable ignored) {
                return false;
            }
            if (i == 0) {
                result = value;
            } else {
                char operator = raw.charAt(0);
                // A later term that evaluates to zero after '/' or '%' rejects the formula.
                if ((operator == '/' || operator == '%') && value == 0L) {
                    return false;
                }
                result = apply(operator, result, value);
            }
        }
        return true;
    }

    private static char containedOperator(String body) {
        if (body.indexOf('+') >= 0) {
            return '+';
        }
        if (body.indexOf('-') >= 0) {
            return '-';
        }
        if (body.indexOf('*') >= 0) {
            return '*';
        }
        if (body.indexOf('/') >= 0) {
            return '/';
        }
        if (body.indexOf('%') >= 0) {
            return '%';
        }
        return 0;
    }

    private static boolean isOperator(char ch) {
        return ch == '+'
                || ch == '-'
                || ch == '*'
                || ch == '/'
                || ch == '%';
    }

    /**
     * Plain wrapping arithmetic. It is called only from isParserSafe, after zero divisors have
     * been rejected.
     */
    private static long apply(char operator, long left, long right) {
        if (operator == '+') {
            return left + right;
        }
        if (operator == '-') {
            return left - right;
        }
        if (operator == '*') {
            return left * right;
        }
        if (operator == '/') {
            return left / right;
        }
        if (operator == '%') {
            return left % right;
        }
        return right;
    }

    /**
     * Null stays null instead of becoming "null", so a missing value reads as unparseable.
     */
    private static String stringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
